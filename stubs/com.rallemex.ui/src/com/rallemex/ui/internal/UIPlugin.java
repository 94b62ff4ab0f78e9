// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.ui.internal;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class UIPlugin extends AbstractUIPlugin
{
	private static UIPlugin plugin;

	public UIPlugin()
	{
		plugin = this;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		IPreferenceStore store = getPreferenceStore();
		// Task tags found in comments, with the marker priority of each
		store.setDefault("taskTags", "TODO,FIXME");
		store.setDefault("taskPriorities", "NORMAL,HIGH");
		store.setDefault("taskCaseSensitive", true);
	}

	public static UIPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Returns the active page of the active workbench window, or null.
	 */
	public static IWorkbenchPage getActivePage()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}
}
