// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.ui.tasks;

import com.rallemex.ui.internal.UIPlugin;

import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The task tags, their priorities and the case rule, read from the preferences.
 */
public class Options
{
	public char[][] taskTags;
	public char[][] taskPriorities;
	public boolean isTaskCaseSensitive;

	public Options()
	{
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		taskTags = split(store.getString("taskTags"));
		taskPriorities = split(store.getString("taskPriorities"));
		isTaskCaseSensitive = store.getBoolean("taskCaseSensitive");
	}

	private static char[][] split(String list)
	{
		StringTokenizer tokenizer = new StringTokenizer(list, ",");
		char[][] result = new char[tokenizer.countTokens()][];
		for (int i = 0; i < result.length; i++)
			result[i] = tokenizer.nextToken().trim().toCharArray();
		return result;
	}
}
