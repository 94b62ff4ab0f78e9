// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.ui.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Reads the characters of a document range; -1 stands for the end of the range.
 */
public class BufferedDocumentScanner
{
	private IDocument fDocument;
	private int fOffset;
	private int fEnd;

	public BufferedDocumentScanner(int bufferSize)
	{
	}

	public void setRange(IDocument document, int offset, int length)
	{
		fDocument = document;
		fOffset = offset;
		fEnd = offset + length;
	}

	public int read()
	{
		if (fOffset >= fEnd)
			return -1;
		return getChar(fOffset++);
	}

	public void unread()
	{
		--fOffset;
	}

	public int peekChar()
	{
		return fOffset < fEnd ? getChar(fOffset) : -1;
	}

	public int scanChar()
	{
		return read();
	}

	public boolean skipChar(char c)
	{
		if (peekChar() != c)
			return false;
		++fOffset;
		return true;
	}

	/**
	 * Consumes the string only when all of it is next in the range.
	 */
	public boolean skipString(String s)
	{
		int length = s.length();
		if (fOffset + length > fEnd)
			return false;
		for (int i = 0; i < length; i++)
		{
			if (getChar(fOffset + i) != s.charAt(i))
				return false;
		}
		fOffset += length;
		return true;
	}

	/**
	 * Returns the document offset of the next character.
	 */
	public int getOffset()
	{
		return fOffset;
	}

	/**
	 * Returns the character at a document offset, or -1 outside the document.
	 */
	public int getChar(int offset)
	{
		try
		{
			return fDocument.getChar(offset);
		}
		catch (BadLocationException x)
		{
			return -1;
		}
	}
}
