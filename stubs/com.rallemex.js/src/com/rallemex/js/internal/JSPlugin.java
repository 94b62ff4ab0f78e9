// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class JSPlugin extends AbstractUIPlugin
{
	/**
	 * The colour keys of the script scanners, with their default colour and style.
	 */
	public static final String[][] COLORS = {
		{"js_default", "0,0,0", "Code"}, {"js_keyword", "127,0,85", "Keywords"}, {"js_string", "42,0,255", "Strings"},
		{"js_sl_comment", "63,127,95", "Single line comments"}, {"js_ml_comment", "63,127,95", "Multi-line comments"},
		{"js_doc", "63,95,191", "JSDoc comments"}, {"js_doc_tag", "127,159,191", "JSDoc tags"}, {"js_regexp", "0,128,128", "Regular expressions"}};

	private static JSPlugin plugin;

	public JSPlugin()
	{
		plugin = this;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		IPreferenceStore store = getPreferenceStore();
		for (int i = 0; i < COLORS.length; i++)
			store.setDefault(COLORS[i][0] + "_color", COLORS[i][1]);
		store.setDefault("js_keyword_bold", true);
		store.setDefault("markOccurrences", true);
		store.setDefault("autoProposeChar", ".");
		store.setDefault("matchingBrackets", true);
		store.setDefault("matchingBracketsColor", "192,192,192");
		store.setDefault("js_closeBrackets", true);
		store.setDefault("js_closeStrings", true);
		store.setDefault("js_indent_char", "tab");
		store.setDefault("js_indent_size", 4);
	}

	public static JSPlugin getDefault()
	{
		return plugin;
	}
}
