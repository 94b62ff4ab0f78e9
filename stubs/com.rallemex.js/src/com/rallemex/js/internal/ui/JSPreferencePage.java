// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.ui;

import com.rallemex.js.internal.JSPlugin;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The script preference pages, on the store of the js plug-in; the data of the class attribute
 * names the page: jseditor, color, typing or profile.
 */
public class JSPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, IExecutableExtension
{
	private String fPage;

	public JSPreferencePage()
	{
		super(GRID);
		setPreferenceStore(JSPlugin.getDefault().getPreferenceStore());
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
	{
		fPage = (String)data;
	}

	public void init(IWorkbench workbench)
	{
	}

	protected void createFieldEditors()
	{
		Composite parent = getFieldEditorParent();
		if ("jseditor".equals(fPage))
		{
			addField(new BooleanFieldEditor("markOccurrences", "&Mark occurrences of the selected identifier", parent));
			addField(new StringFieldEditor("autoProposeChar", "&Auto activation characters:", parent));
			addField(new BooleanFieldEditor("matchingBrackets", "&Highlight matching brackets", parent));
			addField(new ColorFieldEditor("matchingBracketsColor", "Matching &brackets colour:", parent));
		}
		else if ("color".equals(fPage))
		{
			for (int i = 0; i < JSPlugin.COLORS.length; i++)
			{
				String key = JSPlugin.COLORS[i][0];
				addField(new ColorFieldEditor(key + "_color", JSPlugin.COLORS[i][2] + ":", parent));
				addField(new BooleanFieldEditor(key + "_bold", "Bold", parent));
				addField(new BooleanFieldEditor(key + "_italic", "Italic", parent));
			}
		}
		else if ("typing".equals(fPage))
		{
			addField(new BooleanFieldEditor("js_closeBrackets", "Close &brackets", parent));
			addField(new BooleanFieldEditor("js_closeStrings", "Close &strings", parent));
		}
		else
		{
			addField(new RadioGroupFieldEditor("js_indent_char", "&Indent with:", 2, new String[][] {{"Tab", "tab"}, {"Spaces", "space"}}, parent));
			addField(new IntegerFieldEditor("js_indent_size", "Indentation &size:", parent));
		}
	}
}
