// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * Selects the word, with the @ of a tag.
 */
public class JSDocDoubleClickStrategy implements ITextDoubleClickStrategy
{
	public void doubleClicked(ITextViewer viewer)
	{
		IRegion word = JSWordDetector.findWord(viewer.getDocument(), viewer.getSelectedRange().x);
		int start = word.getOffset();
		try
		{
			if (start > 0 && viewer.getDocument().getChar(start - 1) == '@')
				start--;
		}
		catch (BadLocationException x)
		{
		}
		viewer.setSelectedRange(start, word.getOffset() + word.getLength() - start);
	}
}
