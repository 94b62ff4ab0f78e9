// Example caller of the abstract MIME editor classes: an editor of *.xhtml files whose <script> elements hold script.
package com.rallemex.mime.example;

import com.rallemex.mime.editors.MIMETextEditor;
import com.rallemex.ui.text.TextTools;
import com.rallemex.xml.XMLModel;
import com.rallemex.xml.text.XMLTaskScanner;

import org.eclipse.ui.IEditorInput;

/**
 * Every ExampleEditor shares the one static TextTools below, made on the first call to
 * getTextTools.
 */
public class ExampleEditor extends MIMETextEditor
{
	private static TextTools textTools;

	public TextTools getTextTools()
	{
		// Lazy and unsynchronized: two first calls at once may each make an instance, and the last
		// one kept wins.
		if (textTools == null)
			textTools = new ExampleTextTools();
		return textTools;
	}

	protected XMLModel createModel(IEditorInput input)
	{
		return new ExampleModel(input);
	}

	protected XMLTaskScanner createTaskScanner()
	{
		return new ExampleTaskScanner();
	}
}
