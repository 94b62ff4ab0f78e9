/*
 * Plugin activator that keeps its single instance in a static field, set by the constructor and
 * cleared in stop. The static log helpers write through that instance's log, so they need a live
 * instance. getCombinedPreferenceStore lazily chains the XML, script, UI and editor preference
 * stores into one lookup.
 */
package com.rallemex.mime.internal;

import com.rallemex.js.internal.JSPlugin;
import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.xml.internal.XMLPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.osgi.framework.BundleContext;

public class MIMEPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.rallemex.mime";

	/**
	 * Null before construction and after stop; log dereferences it directly.
	 */
	private static MIMEPlugin plugin;
	
	/**
	 * The plugin's combined preference store
	 */
	private IPreferenceStore fCombinedPreferenceStore;
	
	/**
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);		
	}
	
	/**
	 * Convenience method for getting the plugin instance.
	 */
	public static MIMEPlugin getDefault() {
		return plugin;
	}

	public static void log(IStatus status) {
		plugin.getLog().log(status);
	}

	public static void logErrorMessage(String message) {
		// Logs an error status with code 0 and no exception.
		log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, null));
	}
	
	/**
	 * Constructs a new instance.
	 */
	public MIMEPlugin() {
		super();
		plugin = this;
	}
	
	/**
	 * @return the plugin's combined preference store.
	 */
	public IPreferenceStore getCombinedPreferenceStore() {
		if(fCombinedPreferenceStore == null) {
			IPreferenceStore editorStore = EditorsUI.getPreferenceStore();
			IPreferenceStore pluginStore = UIPlugin.getDefault().getPreferenceStore();
			IPreferenceStore jsStore = JSPlugin.getDefault().getPreferenceStore();
			IPreferenceStore xmlStore = XMLPlugin.getDefault().getPreferenceStore();
			// Lookups follow the array order, so a key set in the XML store wins over the script,
			// UI and editor stores. The chain is built once and then reused.
			fCombinedPreferenceStore = new ChainedPreferenceStore(
					new IPreferenceStore[] {xmlStore, jsStore, pluginStore, editorStore});
		}
		return fCombinedPreferenceStore;
	}
}
