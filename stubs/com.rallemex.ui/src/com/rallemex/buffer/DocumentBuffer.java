// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.buffer;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * A buffer over the text of a document.
 */
public class DocumentBuffer implements IBuffer
{
	private IDocument fDocument;

	public DocumentBuffer(Object owner, IDocument document)
	{
		fDocument = document;
	}

	public int getLength()
	{
		return fDocument.getLength();
	}

	public char get(int offset)
	{
		try
		{
			return fDocument.getChar(offset);
		}
		catch (BadLocationException x)
		{
			throw new IndexOutOfBoundsException(x.getMessage());
		}
	}

	public String get(int offset, int length)
	{
		try
		{
			return fDocument.get(offset, length);
		}
		catch (BadLocationException x)
		{
			throw new IndexOutOfBoundsException(x.getMessage());
		}
	}
}
