// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;

/**
 * Selects the content of a quoted partition when clicked just inside a quote, else the word.
 */
public class JSStringDoubleClickSelector implements ITextDoubleClickStrategy
{
	private String fPartitioning;

	public JSStringDoubleClickSelector(String partitioning)
	{
		fPartitioning = partitioning;
	}

	public void doubleClicked(ITextViewer viewer)
	{
		int offset = viewer.getSelectedRange().x;
		try
		{
			ITypedRegion string = TextUtilities.getPartition(viewer.getDocument(), fPartitioning, offset, false);
			int end = string.getOffset() + string.getLength() - 1;
			if (offset == string.getOffset() + 1 || offset == end)
			{
				viewer.setSelectedRange(string.getOffset() + 1, end - string.getOffset() - 1);
				return;
			}
		}
		catch (BadLocationException x)
		{
		}
		IRegion word = JSWordDetector.findWord(viewer.getDocument(), offset);
		viewer.setSelectedRange(word.getOffset(), word.getLength());
	}
}
