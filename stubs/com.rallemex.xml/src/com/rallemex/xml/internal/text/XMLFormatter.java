// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml.internal.text;

import com.rallemex.xml.INodeRegion;
import com.rallemex.xml.XMLDocument;
import com.rallemex.xml.XMLElement;
import com.rallemex.xml.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

/**
 * Puts the nodes of a model on lines of their own, indented by one tab a nesting level, and
 * leaves the text and CDATA sections between them alone. Edits are collected in document offsets
 * and applied at the end.
 */
public class XMLFormatter
{
	protected IDocument fDocument;
	protected List fEdits = new ArrayList();
	protected char[] fLineDelimiter;
	/**
	 * End of the line that the formatter is on.
	 */
	protected int fLineEnd;
	/**
	 * End of the range to format.
	 */
	protected int fStop;
	/**
	 * Number of characters in the buffer of the next edit.
	 */
	protected int fCount;
	private char[] fBuffer = new char[64];
	private int fOffset;

	public void format(IDocument document, XMLDocument root, int stop) throws BadLocationException
	{
		fDocument = document;
		fEdits.clear();
		fLineDelimiter = TextUtilities.getDefaultLineDelimiter(document).toCharArray();
		fStop = stop;
		fLineEnd = -1;
		if (root != null)
			formatChildren(root, 0);
		apply(document);
	}

	private void formatChildren(XMLNode node, int level) throws BadLocationException
	{
		XMLNode[] children = node.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i].getRegion().getStart() >= fStop)
				return;
			// CDATA sections stay where they are in the text
			if (children[i].getNodeType() == 4)
				continue;
			startLine(level, children[i].getRegion().getStart());
			if (children[i] instanceof XMLElement && !formatScript((XMLElement)children[i], level))
			{
				XMLElement element = (XMLElement)children[i];
				formatChildren(element, level + 1);
				// The end tag goes on a line of its own after markup children, or where it is
				// already at the start of a line; "<p>Hi</p>" stays on one line
				INodeRegion end = element.getEndTagRegion();
				if (end != null && end.getStart() < fStop && (hasMarkup(element) || isLineStart(end.getStart())))
					startLine(level, end.getStart());
			}
		}
	}

	private boolean hasMarkup(XMLNode node)
	{
		XMLNode[] children = node.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i].getNodeType() != 4)
				return true;
		}
		return false;
	}

	/**
	 * Formats the content of the element when it is script, and tells whether it did.
	 */
	protected boolean formatScript(XMLElement elem, int level) throws BadLocationException
	{
		return false;
	}

	private void startLine(int level, int offset) throws BadLocationException
	{
		// A node at the start of a line is only indented; else a line break goes before it and
		// the spaces before it are dropped
		if (isLineStart(offset))
		{
			reset(offset);
			indent(level);
		}
		else
		{
			lineBreak(level, skipSpaces(offset), offset);
		}
	}

	private boolean isLineStart(int offset) throws BadLocationException
	{
		int start = skipSpaces(offset);
		return start == 0 || fDocument.getChar(start - 1) == '\n' || fDocument.getChar(start - 1) == '\r';
	}

	/**
	 * Returns the start of the spaces and tabs before the offset.
	 */
	private int skipSpaces(int offset) throws BadLocationException
	{
		while (offset > 0 && (fDocument.getChar(offset - 1) == ' ' || fDocument.getChar(offset - 1) == '\t'))
			offset--;
		return offset;
	}

	/**
	 * Puts the formatter on the line of the offset.
	 */
	protected void reset(int offset) throws BadLocationException
	{
		IRegion line = fDocument.getLineInformationOfOffset(offset);
		fLineEnd = line.getOffset() + line.getLength();
		fOffset = offset;
		fCount = 0;
	}

	/**
	 * Indents the text from the offset of the last reset by level.
	 */
	protected void indent(int level) throws BadLocationException
	{
		fCount = 0;
		fillIndent(level);
		createEdit(skipSpaces(fOffset), fOffset);
	}

	protected void fillIndent(int level)
	{
		for (int i = 0; i < level; i++)
			append('\t');
	}

	private void append(char c)
	{
		// the buffer doubles when it is full
		if (fCount == fBuffer.length)
		{
			char[] buffer = new char[fCount * 2];
			System.arraycopy(fBuffer, 0, buffer, 0, fCount);
			fBuffer = buffer;
		}
		fBuffer[fCount++] = c;
	}

	/**
	 * Replaces the text from start to end by the buffer, where they differ.
	 */
	protected void createEdit(int start, int end) throws BadLocationException
	{
		String text = new String(fBuffer, 0, fCount);
		fCount = 0;
		// No edit where the text is already as formatted; an empty text deletes the range
		if (!text.equals(fDocument.get(start, end - start)))
			fEdits.add(new CodeEdit(start, end - start, text.length() == 0 ? null : text));
	}

	/**
	 * Starts a new line indented by level at the offset.
	 */
	protected void newLine(int level, int offset) throws BadLocationException
	{
		lineBreak(level, offset, offset);
	}

	private void lineBreak(int level, int start, int offset) throws BadLocationException
	{
		fCount = 0;
		for (int i = 0; i < fLineDelimiter.length; i++)
			append(fLineDelimiter[i]);
		fillIndent(level);
		createEdit(start, offset);
		reset(offset);
	}

	protected void apply(IDocument document) throws BadLocationException
	{
		MultiTextEdit edit = new MultiTextEdit();
		for (int i = 0; i < fEdits.size(); i++)
		{
			CodeEdit codeEdit = (CodeEdit)fEdits.get(i);
			edit.addChild(new ReplaceEdit(codeEdit.offset, codeEdit.length, codeEdit.text == null ? "" : codeEdit.text));
		}
		fEdits.clear();
		edit.apply(document);
	}
}
