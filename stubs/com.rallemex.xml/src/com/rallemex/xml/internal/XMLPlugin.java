// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml.internal;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class XMLPlugin extends AbstractUIPlugin
{
	private static XMLPlugin plugin;

	public XMLPlugin()
	{
		plugin = this;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		IPreferenceStore store = getPreferenceStore();
		// Colours of the XML partitions
		store.setDefault("xml_default_color", "0,0,0");
		store.setDefault("xml_proc_instr_color", "128,128,128");
		store.setDefault("xml_doctype_color", "128,128,128");
		store.setDefault("xml_comments_color", "63,95,191");
		store.setDefault("xml_cdata_color", "128,128,128");
		store.setDefault("xml_tags_color", "63,127,127");
		store.setDefault("xml_attr_value_color", "42,0,255");
	}

	public static XMLPlugin getDefault()
	{
		return plugin;
	}
}
