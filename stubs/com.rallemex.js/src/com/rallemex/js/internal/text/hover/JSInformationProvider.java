// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text.hover;

import com.rallemex.js.model.ILexerContext;
import com.rallemex.xml.editors.XMLEditor;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.information.IInformationProvider;

/**
 * Gives the declaration of the identifier at the caret, as the hover does.
 */
public class JSInformationProvider implements IInformationProvider
{
	private XMLEditor fEditor;
	private String fPartitioning;

	public JSInformationProvider(XMLEditor editor, String partitioning)
	{
		fEditor = editor;
		fPartitioning = partitioning;
	}

	private JSTextHover getHover()
	{
		ILexerContext context = (ILexerContext)fEditor.getAdapter(ILexerContext.class);
		return context == null ? null : new JSTextHover(context, fPartitioning);
	}

	public IRegion getSubject(ITextViewer textViewer, int offset)
	{
		JSTextHover hover = getHover();
		return hover == null ? null : hover.getHoverRegion(textViewer, offset);
	}

	public String getInformation(ITextViewer textViewer, IRegion subject)
	{
		JSTextHover hover = getHover();
		return hover == null ? null : hover.getHoverInfo(textViewer, subject);
	}
}
