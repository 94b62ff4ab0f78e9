// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text.hover;

import com.rallemex.js.editors.JSItem;
import com.rallemex.js.internal.text.Declarations;
import com.rallemex.js.internal.text.JSWordDetector;
import com.rallemex.js.model.ILexerContext;
import com.rallemex.xml.editors.XMLEditor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

/**
 * Links an identifier in script to its declaration in the scripts of the document.
 */
public class JSHyperlinkDetector implements IHyperlinkDetector
{
	private XMLEditor fEditor;
	private String fPartitioning;

	public JSHyperlinkDetector(XMLEditor editor, String partitioning)
	{
		fEditor = editor;
		fPartitioning = partitioning;
	}

	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks)
	{
		return detectHyperlinks(fEditor, textViewer.getDocument(), fPartitioning, region.getOffset());
	}

	public static IHyperlink[] detectHyperlinks(final XMLEditor editor, IDocument document, String partitioning, int offset)
	{
		ILexerContext context = (ILexerContext)editor.getAdapter(ILexerContext.class);
		try
		{
			final JSItem item = context == null ? null : Declarations.find(context, document, offset);
			if (item == null)
				return null;
			final IRegion word = JSWordDetector.findWord(document, offset);
			return new IHyperlink[] {new IHyperlink()
			{
				public IRegion getHyperlinkRegion()
				{
					return word;
				}

				public String getTypeLabel()
				{
					return null;
				}

				public String getHyperlinkText()
				{
					return "Open Declaration";
				}

				public void open()
				{
					editor.revealElement(item);
				}
			}};
		}
		catch (BadLocationException x)
		{
			return null;
		}
	}
}
