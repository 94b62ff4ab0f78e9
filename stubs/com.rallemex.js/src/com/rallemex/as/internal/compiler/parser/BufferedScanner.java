// Stand-in for the script scanner of the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.as.internal.compiler.parser;

import com.rallemex.as.core.compiler.InvalidInputException;

/**
 * Scanner of a script that lies at a source offset of its document; prepare() finds the task
 * tags of its comments.
 */
public class BufferedScanner extends Scanner
{
	public boolean recordLineSeparator = true;
	public int foundTaskCount;
	public char[][] foundTaskTags;
	public char[][] foundTaskMessages;
	public char[][] foundTaskPriorities;
	/**
	 * Start and exclusive end of each task, in the source.
	 */
	public int[][] foundTaskPositions;
	private char[][] fTaskTags;
	private char[][] fTaskPriorities;
	private boolean fCaseSensitive;
	private int fSourceOffset;

	public BufferedScanner(int sourceLevel)
	{
		this(sourceLevel, null, null, true);
	}

	public BufferedScanner(int level, char[][] taskTags, char[][] taskPriorities, boolean caseSensitive)
	{
		fTaskTags = taskTags;
		fTaskPriorities = taskPriorities;
		fCaseSensitive = caseSensitive;
	}

	public void setSourceOffset(int offset)
	{
		fSourceOffset = offset;
	}

	/**
	 * Returns the document offset of the source.
	 */
	public int getSourceOffset()
	{
		return fSourceOffset;
	}

	/**
	 * Scans the whole source, past what it cannot read, and leaves the scanner at its start.
	 */
	public void prepare()
	{
		foundTaskCount = 0;
		// A task takes at least one character, so there are no more tasks than characters;
		// without task tags the arrays stay empty and recordComment does nothing
		int length = fTaskTags == null ? 0 : source.length;
		foundTaskTags = new char[length][];
		foundTaskMessages = new char[length][];
		foundTaskPriorities = new char[length][];
		foundTaskPositions = new int[length][];
		for (;;)
		{
			try
			{
				if (getNextToken() == TokenNameEOF)
					break;
			}
			catch (InvalidInputException x)
			{
				// go on after what cannot be read; each error moves the scanner on
			}
		}
		// back to the start, for the callers that read the tokens
		setSource(source);
	}

	protected void recordComment(int start, int end)
	{
		if (foundTaskPositions == null || foundTaskPositions.length == 0)
			return;
		for (int i = start; i < end; i++)
		{
			for (int t = 0; t < fTaskTags.length; t++)
			{
				// A tag counts only as a whole word: "TODOS" holds no "TODO"
				char[] tag = fTaskTags[t];
				if (!matches(tag, i, end) || (i > start && Character.isJavaIdentifierPart(source[i - 1]))
					|| (i + tag.length < end && Character.isJavaIdentifierPart(source[i + tag.length])))
					continue;
				// The message is the rest of the line after the tag, trimmed
				int messageStart = i + tag.length;
				int messageEnd = messageStart;
				while (messageEnd < end && source[messageEnd] != '\n' && source[messageEnd] != '\r')
					messageEnd++;
				while (messageStart < messageEnd && Character.isWhitespace(source[messageStart]))
					messageStart++;
				while (messageEnd > messageStart && Character.isWhitespace(source[messageEnd - 1]))
					messageEnd--;
				foundTaskTags[foundTaskCount] = new String(source, i, tag.length).toCharArray();
				foundTaskMessages[foundTaskCount] = new String(source, messageStart, messageEnd - messageStart).toCharArray();
				foundTaskPriorities[foundTaskCount] = fTaskPriorities != null && t < fTaskPriorities.length ? fTaskPriorities[t] : null;
				foundTaskPositions[foundTaskCount++] = new int[] {i, Math.max(messageEnd, i + tag.length)};
				// One task a line: the search goes on after the message
				i = messageEnd;
				break;
			}
		}
	}

	private boolean matches(char[] tag, int position, int end)
	{
		if (tag.length == 0 || position + tag.length > end)
			return false;
		String text = new String(source, position, tag.length);
		return fCaseSensitive ? text.equals(new String(tag)) : text.equalsIgnoreCase(new String(tag));
	}
}
