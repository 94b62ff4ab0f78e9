// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.ui.text;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

/**
 * Sets up documents with the partitioner of a kind of document, and gives the colours and the
 * configuration of the viewer that shows hover source.
 */
public abstract class TextTools
{
	private IPreferenceStore fPreferenceStore;
	private SourceViewerConfiguration fHoverConfiguration;
	private IColorManager fColorManager = new IColorManager()
	{
		public Color getColor(RGB rgb)
		{
			return EditorsUI.getSharedTextColors().getColor(rgb);
		}
	};

	public TextTools(IPreferenceStore preferenceStore)
	{
		fPreferenceStore = preferenceStore;
	}

	public IColorManager getColorManager()
	{
		return fColorManager;
	}

	/**
	 * Connects a partitioner made of the partition scanner and the legal content types to the
	 * document, under the partitioning.
	 */
	public void setupDocument(IDocument document, String partitioning)
	{
		FastPartitioner partitioner = new FastPartitioner(createPartitionScanner(partitioning), getLegalContentTypes())
		{
			/**
			 * Partitions the whole document again, for a partition depends on all the text
			 * before it: "/" typed in code starts a regular expression until "*" follows.
			 */
			public IRegion documentChanged2(DocumentEvent event)
			{
				try
				{
					fDocument.removePositionCategory(getManagingPositionCategories()[0]);
				}
				catch (BadPositionCategoryException x)
				{
				}
				fDocument.addPositionCategory(getManagingPositionCategories()[0]);
				initialize();
				return new Region(0, fDocument.getLength());
			}
		};
		((IDocumentExtension3)document).setDocumentPartitioner(partitioning, partitioner);
		partitioner.connect(document);
	}

	public SourceViewerConfiguration getHoverSourceViewerConfiguration()
	{
		if (fHoverConfiguration == null)
			fHoverConfiguration = createHoverSourceViewerConfiguration();
		return fHoverConfiguration;
	}

	protected SourceViewerConfiguration createHoverSourceViewerConfiguration()
	{
		return new TextSourceViewerConfiguration(fPreferenceStore);
	}

	protected abstract String[] getLegalContentTypes();

	protected abstract IPartitionTokenScanner createPartitionScanner(String partitioning);
}
