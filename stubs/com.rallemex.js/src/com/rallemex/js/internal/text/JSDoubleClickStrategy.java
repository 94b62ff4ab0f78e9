// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * Selects the text between a bracket and its peer when clicked just after an opening bracket,
 * else the identifier.
 */
public class JSDoubleClickStrategy implements ITextDoubleClickStrategy
{
	private Partitioner fPartitioner;

	public JSDoubleClickStrategy(Partitioner partitioner)
	{
		fPartitioner = partitioner;
	}

	public void doubleClicked(ITextViewer viewer)
	{
		IDocument document = viewer.getDocument();
		int offset = viewer.getSelectedRange().x;
		try
		{
			IRegion pair = offset > 0 && "([{".indexOf(document.getChar(offset - 1)) >= 0 ? new JSPairMatcher(fPartitioner).match(document, offset) : null;
			if (pair != null)
			{
				viewer.setSelectedRange(pair.getOffset() + 1, pair.getLength() - 2);
				return;
			}
		}
		catch (BadLocationException x)
		{
		}
		IRegion word = JSWordDetector.findWord(document, offset);
		viewer.setSelectedRange(word.getOffset(), word.getLength());
	}
}
