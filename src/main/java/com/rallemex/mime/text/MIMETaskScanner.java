/*
 * Collects task-tag comments from the script inside XML elements that a subclass marks as script,
 * and reports each task at its position in the whole document. For each visited element, visit
 * works out the span of its script text, copies that span out of the document contents and hands
 * it to scan. scan runs a JS scanner over the copy, then shifts the positions it finds forward by
 * the span's offset.
 */
package com.rallemex.mime.text;

import com.rallemex.as.internal.compiler.parser.BufferedScanner;
import com.rallemex.js.model.Context;
import com.rallemex.ui.tasks.Options;
import com.rallemex.ui.tasks.Task;
import com.rallemex.xml.INodeRegion;
import com.rallemex.xml.XMLCDATA;
import com.rallemex.xml.XMLElement;
import com.rallemex.xml.XMLNode;
import com.rallemex.xml.text.XMLTaskScanner;

import java.util.List;

import org.w3c.dom.Node;

public abstract class MIMETaskScanner extends XMLTaskScanner
{
	protected boolean visit(XMLElement element, List tasks, char[] contents, Options options)
	{
		int offset = -1;
		int length = 0;
		boolean js = false;

		int count = element.getChildrenCount();
		// A childless script element's span runs from the end of its start tag to the start of its
		// end tag. A missing end tag leaves the length at zero, so nothing is scanned.
		if(count == 0)
		{
			js = isScript(element);
			if (js)
			{
				INodeRegion region = element.getStartTagRegion();
				if (region != null)
				{
					offset = region.getEnd();
					region = element.getEndTagRegion();
					if (region != null)
						length = region.getStart() - offset;
				}
			}
		}
		else if(count == 1)
		{
			XMLNode child = element.getChildren()[0];
			// Script is scanned only when a CDATA node is the single child.
			if (Node.CDATA_SECTION_NODE == child.getNodeType())
			{
				js = isScript(element);
				if (js)
				{
					INodeRegion region = child.getRegion();
					// Skips the 9 opening characters and, for a closed section, the 3 closing
					// ones. For example, a closed CDATA region from 100 to 120 gives offset 109
					// and length 8.
					offset = region.getStart() + 9; // length of "<![CDATA["
					length = region.getEnd() - offset;
					if (((XMLCDATA)child).isClosed())
						length = length - 3; // length of "]]>"
				}
			}
		}
		
		if (js)
		{
			if (offset != -1 && length > 0)
			{
				char[] script = new char[length];
				System.arraycopy(contents, offset, script, 0, length);
				scan(script, options, offset, tasks);
			}
			// Script elements return false after scanning; other elements return true only when
			// they have children.
			return false;
		}
		return count > 0;
	}

	protected void scan(char[] contents, Options options, int offset, List tasks) 
	{
		// setSource must come before prepare, which fills the foundTask arrays read below.
		BufferedScanner scanner = new BufferedScanner(getSourceLevel(), options.taskTags,
			options.taskPriorities, options.isTaskCaseSensitive);
		scanner.recordLineSeparator = false;
		scanner.setSource(contents);
		scanner.prepare();
		
		int length = scanner.foundTaskCount;
		if(length > 0) 
		{
			for(int i = 0; i < length; i++) 
			{
				StringBuffer message = new StringBuffer();
				message.append(scanner.foundTaskTags[i]);
				char[] description = scanner.foundTaskMessages[i];
				if (description != null && description.length > 0)
					message.append(' ').append(description);
				
				tasks.add(new Task(0, message.toString(), getPriority(
					scanner.foundTaskPriorities[i]),
					-1, scanner.foundTaskPositions[i][0] + offset,
					scanner.foundTaskPositions[i][1] + offset));
			}
		}
	}
	
	protected int getSourceLevel()
	{
		return Context.JS_1_6;
	}

	/**
	 * Decides which elements hold script; visit scans content only for those.
	 */
	protected abstract boolean isScript(XMLElement node);
}
