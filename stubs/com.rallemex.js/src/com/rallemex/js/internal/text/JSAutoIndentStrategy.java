// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;

/**
 * Enter keeps the indentation of the line, one tab more after an opening brace (and puts a
 * closing brace right after the caret on the next line); a closing brace typed on an empty line
 * takes the indentation of the line of its opening brace.
 */
public class JSAutoIndentStrategy implements IAutoEditStrategy
{
	private Partitioner fPartitioner;

	public JSAutoIndentStrategy(Partitioner partitioner)
	{
		fPartitioner = partitioner;
	}

	public void customizeDocumentCommand(IDocument document, DocumentCommand command)
	{
		try
		{
			IRegion line = document.getLineInformationOfOffset(command.offset);
			String before = document.get(line.getOffset(), command.offset - line.getOffset());
			// Enter: the command inserts a line delimiter and replaces nothing
			if (command.length == 0 && command.text != null && TextUtilities.equals(document.getLegalLineDelimiters(), command.text) >= 0)
			{
				String trimmed = before.trim();
				// A "{" in a string or a comment opens no block
				boolean brace = trimmed.endsWith("{") && fPartitioner.isCode(document, line.getOffset() + before.lastIndexOf('{'));
				String delimiter = command.text;
				command.text += getIndentation(before) + (brace ? "\t" : "");
				if (brace && command.offset < document.getLength() && document.getChar(command.offset) == '}')
				{
					// Between "{" and "}": the caret stays on the indented line and "}" goes to a
					// line of its own, at the indentation of the line of "{"
					command.caretOffset = command.offset + command.text.length();
					command.shiftsCaret = false;
					command.text += delimiter + getIndentation(before);
				}
			}
			else if ("}".equals(command.text) && before.trim().length() == 0)
			{
				// The search starts before the new "}", so the peer is the "{" that it closes
				int peer = new JSPairMatcher(fPartitioner).findPeer(document, command.offset - 1, '}', false);
				if (peer >= 0)
				{
					IRegion peerLine = document.getLineInformationOfOffset(peer);
					command.text = getIndentation(document.get(peerLine.getOffset(), peerLine.getLength())) + "}";
					// The white space before the caret is replaced too
					command.length += command.offset - line.getOffset();
					command.offset = line.getOffset();
				}
			}
		}
		catch (BadLocationException x)
		{
		}
	}

	static String getIndentation(String line)
	{
		int end = 0;
		while (end < line.length() && (line.charAt(end) == ' ' || line.charAt(end) == '\t'))
			end++;
		return line.substring(0, end);
	}
}
