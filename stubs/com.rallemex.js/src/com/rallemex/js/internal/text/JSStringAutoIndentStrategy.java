// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;

/**
 * Enter inside a string literal closes it and continues it on the next line after a "+".
 */
public class JSStringAutoIndentStrategy implements IAutoEditStrategy
{
	private String fPartitioning;

	public JSStringAutoIndentStrategy(String partitioning)
	{
		fPartitioning = partitioning;
	}

	public void customizeDocumentCommand(IDocument document, DocumentCommand command)
	{
		if (command.length != 0 || command.text == null || TextUtilities.equals(document.getLegalLineDelimiters(), command.text) < 0)
			return;
		try
		{
			ITypedRegion string = TextUtilities.getPartition(document, fPartitioning, command.offset, false);
			if (command.offset <= string.getOffset())
				return;
			String quote = document.get(string.getOffset(), 1);
			IRegion line = document.getLineInformationOfOffset(command.offset);
			command.text = quote + " +" + command.text + JSAutoIndentStrategy.getIndentation(document.get(line.getOffset(), line.getLength())) + quote;
		}
		catch (BadLocationException x)
		{
		}
	}
}
