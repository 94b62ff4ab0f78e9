// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text.hover;

import com.rallemex.js.editors.JSItem;
import com.rallemex.js.internal.text.Declarations;
import com.rallemex.js.internal.text.JSWordDetector;
import com.rallemex.js.model.ILexerContext;
import com.rallemex.ui.text.InformationControlCreator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;

/**
 * Shows the declaration of the identifier under the mouse, with its /** comment.
 */
public class JSTextHover implements ITextHover, ITextHoverExtension
{
	private ILexerContext fContext;

	public JSTextHover(ILexerContext context, String partitioning)
	{
		fContext = context;
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset)
	{
		return JSWordDetector.findWord(textViewer.getDocument(), offset);
	}

	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
	{
		try
		{
			JSItem item = Declarations.find(fContext, textViewer.getDocument(), hoverRegion.getOffset());
			return item == null ? null : Declarations.describe(textViewer.getDocument(), item);
		}
		catch (BadLocationException x)
		{
			return null;
		}
	}

	public IInformationControlCreator getHoverControlCreator()
	{
		return new InformationControlCreator();
	}
}
