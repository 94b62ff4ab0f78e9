// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ICharacterPairMatcher;

/**
 * Matches the bracket before an offset with its peer in the same script, passing over brackets
 * in comments and strings.
 */
public class JSPairMatcher implements ICharacterPairMatcher
{
	private static final String BRACKETS = "()[]{}";

	private Partitioner fPartitioner;
	private int fAnchor;

	public JSPairMatcher(Partitioner partitioner)
	{
		fPartitioner = partitioner;
	}

	public static boolean isBracket(char c)
	{
		return BRACKETS.indexOf(c) >= 0;
	}

	/**
	 * Returns the region from the bracket before the offset to its peer, both included.
	 */
	public IRegion match(IDocument document, int offset)
	{
		try
		{
			if (offset < 1 || !isBracket(document.getChar(offset - 1)) || !fPartitioner.isCode(document, offset - 1))
				return null;
			// Openers stand at even indices of BRACKETS, each followed by its closer
			int index = BRACKETS.indexOf(document.getChar(offset - 1));
			boolean forward = index % 2 == 0;
			// An opener is searched from the offset on, a closer from the character before it
			int peer = findPeer(document, forward ? offset : offset - 2, BRACKETS.charAt(index), forward);
			if (peer < 0)
				return null;
			fAnchor = forward ? LEFT : RIGHT;
			// Example: "(" at 10 with its peer at 15 gives the region from 10, 6 characters long
			return forward ? new Region(offset - 1, peer - offset + 2) : new Region(peer, offset - peer);
		}
		catch (BadLocationException x)
		{
			return null;
		}
	}

	/**
	 * Returns the offset of the peer of a bracket, looking from start on in the direction, in the
	 * code of the script around start, or -1.
	 */
	public int findPeer(IDocument document, int start, char bracket, boolean forward) throws BadLocationException
	{
		IRegion script = fPartitioner.getScriptRegion(document, start);
		if (script == null)
			return -1;
		char peer = BRACKETS.charAt(BRACKETS.indexOf(bracket) + (forward ? 1 : -1));
		// end is the first offset outside the script in the direction of the search
		int end = forward ? script.getOffset() + script.getLength() : script.getOffset() - 1;
		int depth = 1;
		for (int i = start; i != end && i >= 0; i += forward ? 1 : -1)
		{
			char c = document.getChar(i);
			if ((c != bracket && c != peer) || !fPartitioner.isCode(document, i))
				continue;
			// Another bracket of the same kind nests one level deeper; its peer closes one
			depth += c == bracket ? 1 : -1;
			if (depth == 0)
				return i;
		}
		return -1;
	}

	public int getAnchor()
	{
		return fAnchor;
	}

	public void clear()
	{
	}

	public void dispose()
	{
		fPartitioner = null;
	}
}
