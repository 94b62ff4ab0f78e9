// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.model;

import com.rallemex.js.internal.JSPlugin;
import com.rallemex.js.parser.ScriptManager;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorInput;

/**
 * The script context of an editor input: its source level and its global object.
 */
public class Context
{
	public static final int JS_1_6 = 6;

	private static Map contexts = new WeakHashMap();

	private int fSourceLevel = JS_1_6;
	private JSObject fGlobal;

	/**
	 * Returns the context of the input, the same one for the same input.
	 */
	public static synchronized Context getContext(IEditorInput input)
	{
		if (input == null)
			return null;
		Context context = (Context)contexts.get(input);
		if (context == null)
			contexts.put(input, context = new Context());
		return context;
	}

	/**
	 * Returns the formatter options: js_indent_char ("tab" or "space") and js_indent_size.
	 */
	public static Map getOptions(IEditorInput input)
	{
		IPreferenceStore store = JSPlugin.getDefault().getPreferenceStore();
		Map options = new HashMap();
		options.put("js_indent_char", store.getString("js_indent_char"));
		options.put("js_indent_size", store.getString("js_indent_size"));
		return options;
	}

	public boolean isInitialized()
	{
		return fGlobal != null;
	}

	/**
	 * Starts the global object from the standard objects of the source level.
	 */
	public void initialize()
	{
		fGlobal = new JSObject("global");
		JSObject standard = getManager().getGlobal();
		String[] names = standard.getMemberNames();
		for (int i = 0; i < names.length; i++)
			fGlobal.put(standard.get(names[i]));
	}

	public ScriptManager getManager()
	{
		return ScriptManager.getManager(fSourceLevel);
	}

	public int getSourceLevel()
	{
		return fSourceLevel;
	}

	public JSObject getGlobalForEdit()
	{
		if (!isInitialized())
			initialize();
		return fGlobal;
	}
}
