// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.ui.tasks;

/**
 * A task tag found in a document: start and end are document offsets, the end exclusive; a line
 * of -1 is not known yet.
 */
public class Task
{
	public String message;
	public int priority;
	public int line;
	public int start;
	public int end;

	public Task(int type, String message, int priority, int line, int start, int end)
	{
		this.message = message;
		this.priority = priority;
		this.line = line;
		this.start = start;
		this.end = end;
	}
}
