// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml.text;

import com.rallemex.ui.text.ConfigurableScanner;
import com.rallemex.ui.text.IColorManager;
import com.rallemex.ui.text.IResetable;
import com.rallemex.ui.text.contentassist.ContentAssistant;
import com.rallemex.xml.editors.XMLEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

/**
 * Configures the source viewer of an XML editor: colouring by the scanners that
 * initializeScanners puts in fScanners, indexed like getConfiguredContentTypes, and the content
 * assistant.
 */
public abstract class XMLSourceViewerConfiguration extends TextSourceViewerConfiguration
{
	private XMLEditor fEditor;
	private IColorManager fColorManager;
	private String fPartitioning;
	protected ContentAssistant fContentAssistant;
	protected CompletionListener fCompletionListener;
	protected ConfigurableScanner[] fScanners;

	public XMLSourceViewerConfiguration(XMLEditor editor, IColorManager colorManager, IPreferenceStore preferenceStore, String partitioning)
	{
		super(preferenceStore);
		fEditor = editor;
		fColorManager = colorManager;
		fPartitioning = partitioning;
		initializeScanners();
	}

	public XMLEditor getEditor()
	{
		return fEditor;
	}

	public IColorManager getColorManager()
	{
		return fColorManager;
	}

	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer)
	{
		return fPartitioning;
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
	{
		PresentationReconciler reconciler = new PresentationReconciler();
		reconciler.setDocumentPartitioning(fPartitioning);
		String[] types = getConfiguredContentTypes(sourceViewer);
		for (int i = 0; i < fScanners.length; i++)
		{
			DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(fScanners[i]);
			reconciler.setDamager(repairer, types[i]);
			reconciler.setRepairer(repairer, types[i]);
		}
		return reconciler;
	}

	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
	{
		fContentAssistant = new ContentAssistant();
		fContentAssistant.setDocumentPartitioning(fPartitioning);
		fContentAssistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		fCompletionListener = new CompletionListener();
		fContentAssistant.addCompletionListener(fCompletionListener);
		return fContentAssistant;
	}

	public boolean affectsTextPresentation(PropertyChangeEvent event)
	{
		for (int i = 0; i < fScanners.length; i++)
		{
			if (fScanners[i].affectsTextPresentation(event))
				return true;
		}
		return false;
	}

	/**
	 * Called when the editor's preferences change.
	 */
	public void changeConfiguration(PropertyChangeEvent event)
	{
		for (int i = 0; i < fScanners.length; i++)
			fScanners[i].changeConfiguration(event);
	}

	protected abstract void initializeScanners();

	/**
	 * Resets the IResetable processors added to it when a content assist session ends.
	 */
	protected static class CompletionListener implements ICompletionListener
	{
		private List fProcessors = new ArrayList();

		public void addProcessor(IContentAssistProcessor processor)
		{
			fProcessors.add(processor);
		}

		public void assistSessionEnded(ContentAssistEvent event)
		{
			for (int i = 0; i < fProcessors.size(); i++)
			{
				if (fProcessors.get(i) instanceof IResetable)
					((IResetable)fProcessors.get(i)).reset();
			}
		}

		public void assistSessionStarted(ContentAssistEvent event)
		{
		}

		public void selectionChanged(ICompletionProposal proposal, boolean smartToggle)
		{
		}
	}
}
