// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;

/**
 * Tells where the script around an offset lies, and whether a character is script code rather
 * than a comment, a string or markup. The partitioning of the last document asked about is kept
 * until the document changes.
 */
public class Partitioner
{
	private String fPartitioning;
	private List fContentTypes;
	private List fStopPartitions = Arrays.asList(new String[0]);
	private IDocument fDocument;
	private long fStamp;
	private ITypedRegion[] fPartitions;

	public Partitioner(String partitioning, String[] contentTypes)
	{
		fPartitioning = partitioning;
		fContentTypes = Arrays.asList(contentTypes);
	}

	public void setStopPartitions(String[] stopPartitions)
	{
		fStopPartitions = Arrays.asList(stopPartitions);
	}

	public void dispose()
	{
		fDocument = null;
		fPartitions = null;
	}

	private ITypedRegion[] getPartitions(IDocument document) throws BadLocationException
	{
		// Each change gives a new stamp, so the partitioning is computed once between two changes
		long stamp = ((IDocumentExtension4)document).getModificationStamp();
		if (document != fDocument || stamp != fStamp || fPartitions == null)
		{
			fPartitions = TextUtilities.computePartitioning(document, fPartitioning, 0, document.getLength(), false);
			fDocument = document;
			fStamp = stamp;
		}
		return fPartitions;
	}

	/**
	 * Returns the index of the partition that holds the character at the offset, or -1.
	 */
	private int indexOf(ITypedRegion[] partitions, int offset)
	{
		// Binary search: the partitions cover the document in order, without gaps
		int low = 0;
		int high = partitions.length - 1;
		while (low <= high)
		{
			int middle = (low + high) / 2;
			ITypedRegion partition = partitions[middle];
			if (offset < partition.getOffset())
				high = middle - 1;
			else if (offset >= partition.getOffset() + partition.getLength())
				low = middle + 1;
			else
				return middle;
		}
		return -1;
	}

	/**
	 * Tells whether the character at the offset is script code.
	 */
	public boolean isCode(IDocument document, int offset)
	{
		try
		{
			ITypedRegion[] partitions = getPartitions(document);
			int index = indexOf(partitions, offset);
			return index >= 0 && fContentTypes.contains(partitions[index].getType());
		}
		catch (BadLocationException x)
		{
			return false;
		}
	}

	/**
	 * Returns the range around the offset up to the stop partitions on both sides.
	 */
	public IRegion getScriptRegion(IDocument document, int offset)
	{
		try
		{
			ITypedRegion[] partitions = getPartitions(document);
			// At the end of the document the partition of its last character is taken
			int index = indexOf(partitions, Math.min(offset, document.getLength() - 1));
			if (index < 0 || fStopPartitions.contains(partitions[index].getType()))
				return null;
			// Spread to the neighbouring partitions on both sides until a stop partition, such as
			// a tag, or the end of the document
			int first = index;
			int last = index;
			while (first > 0 && !fStopPartitions.contains(partitions[first - 1].getType()))
				first--;
			while (last < partitions.length - 1 && !fStopPartitions.contains(partitions[last + 1].getType()))
				last++;
			int start = partitions[first].getOffset();
			return new Region(start, partitions[last].getOffset() + partitions[last].getLength() - start);
		}
		catch (BadLocationException x)
		{
			return null;
		}
	}
}
