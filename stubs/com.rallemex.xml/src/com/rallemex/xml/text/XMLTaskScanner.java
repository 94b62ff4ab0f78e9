// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml.text;

import com.rallemex.ui.tasks.Options;
import com.rallemex.xml.XMLDocument;
import com.rallemex.xml.XMLElement;
import com.rallemex.xml.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;

/**
 * Walks the elements of a model and collects the Task objects that visit finds.
 */
public abstract class XMLTaskScanner
{
	public List scan(XMLDocument document, char[] contents, Options options)
	{
		List tasks = new ArrayList();
		if (document != null)
			walk(document, tasks, contents, options);
		return tasks;
	}

	private void walk(XMLNode node, List tasks, char[] contents, Options options)
	{
		XMLNode[] children = node.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] instanceof XMLElement && visit((XMLElement)children[i], tasks, contents, options))
				walk(children[i], tasks, contents, options);
		}
	}

	/**
	 * Adds the tasks of the element to the list, and tells whether its children are to be visited.
	 */
	protected abstract boolean visit(XMLElement element, List tasks, char[] contents, Options options);

	protected int getPriority(char[] priority)
	{
		String name = priority == null ? "" : new String(priority);
		if ("HIGH".equals(name))
			return IMarker.PRIORITY_HIGH;
		if ("LOW".equals(name))
			return IMarker.PRIORITY_LOW;
		return IMarker.PRIORITY_NORMAL;
	}
}
