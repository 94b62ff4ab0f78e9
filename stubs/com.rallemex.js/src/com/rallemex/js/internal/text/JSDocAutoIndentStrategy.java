// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;

/**
 * Enter in a comment continues it with " * "; after the opening of a comment that is not closed
 * before the next stop partition, it also closes it.
 */
public class JSDocAutoIndentStrategy implements IAutoEditStrategy
{
	private String fPartitioning;
	private List fStopPartitions;

	public JSDocAutoIndentStrategy(String partitioning, String[] stopPartitions)
	{
		fPartitioning = partitioning;
		fStopPartitions = Arrays.asList(stopPartitions);
	}

	public void customizeDocumentCommand(IDocument document, DocumentCommand command)
	{
		if (command.length != 0 || command.text == null || TextUtilities.equals(document.getLegalLineDelimiters(), command.text) < 0)
			return;
		try
		{
			IRegion line = document.getLineInformationOfOffset(command.offset);
			String before = document.get(line.getOffset(), command.offset - line.getOffset());
			String indentation = JSAutoIndentStrategy.getIndentation(before);
			// On the line of "/*" the new "*" goes one column right, under its "*"; a later line
			// already starts with that column
			boolean opening = before.trim().startsWith("/*");
			String delimiter = command.text;
			command.text += indentation + (opening ? " * " : "* ");
			if (opening && !isClosed(document, command.offset))
			{
				// The caret stays on the new " * " line and " */" closes the comment on the next
				command.caretOffset = command.offset + command.text.length();
				command.shiftsCaret = false;
				command.text += delimiter + indentation + " */";
			}
		}
		catch (BadLocationException x)
		{
		}
	}

	private boolean isClosed(IDocument document, int offset) throws BadLocationException
	{
		// Closed when a "*/" follows before the first stop partition, where the script ends
		ITypedRegion[] partitions = TextUtilities.computePartitioning(document, fPartitioning, offset, document.getLength() - offset, false);
		int end = document.getLength();
		for (int i = 0; i < partitions.length; i++)
		{
			if (fStopPartitions.contains(partitions[i].getType()))
			{
				end = partitions[i].getOffset();
				break;
			}
		}
		return document.get(offset, end - offset).indexOf("*/") >= 0;
	}
}
