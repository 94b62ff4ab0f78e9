// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.ui.text;

import com.rallemex.ui.internal.UIPlugin;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Creates controls that show source, coloured by the hover configuration of the active editor's
 * text tools.
 */
public class InformationControlCreator implements IInformationControlCreator
{
	public IInformationControl createInformationControl(Shell parent)
	{
		IWorkbenchPage page = UIPlugin.getActivePage();
		IEditorPart editor = page == null ? null : page.getActiveEditor();
		TextTools tools = editor == null ? null : (TextTools)editor.getAdapter(TextTools.class);
		if (tools == null)
			return new DefaultInformationControl(parent);
		return new SourceInformationControl(parent, tools);
	}

	private static class SourceInformationControl extends AbstractInformationControl
	{
		private TextTools fTools;
		private SourceViewer fViewer;

		public SourceInformationControl(Shell parent, TextTools tools)
		{
			super(parent, false);
			fTools = tools;
			create();
		}

		protected void createContent(Composite parent)
		{
			fViewer = new SourceViewer(parent, null, SWT.READ_ONLY | SWT.MULTI);
			fViewer.getTextWidget().setFont(JFaceResources.getTextFont());
		}

		public void setInformation(String information)
		{
			IDocument document = new Document(information);
			fTools.setupDocument(document, IDocumentExtension3.DEFAULT_PARTITIONING);
			fViewer.unconfigure();
			fViewer.configure(fTools.getHoverSourceViewerConfiguration());
			fViewer.setDocument(document);
		}

		public boolean hasContents()
		{
			return fViewer.getDocument() != null && fViewer.getDocument().getLength() > 0;
		}

		public Point computeSizeHint()
		{
			return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		}
	}
}
