// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import com.rallemex.xml.editors.XMLEditor;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.link.ILinkedModeListener;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedModeUI.ExitFlags;
import org.eclipse.jface.text.link.LinkedModeUI.IExitPolicy;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.link.EditorLinkedModeUI;

/**
 * Inserts the closing bracket or quote when an opening one is typed in code, in linked mode so
 * that typing the closing one steps over it; Enter leaves linked mode.
 */
public class BracketInserter implements VerifyKeyListener
{
	private XMLEditor fEditor;
	private String fPartitioning;
	private List fContentTypes = Arrays.asList(new String[0]);
	private boolean fCloseBrackets = true;
	private boolean fCloseStrings = true;

	public BracketInserter(XMLEditor editor, String partitioning)
	{
		fEditor = editor;
		fPartitioning = partitioning;
	}

	/**
	 * Sets the content types of code, where insertion happens.
	 */
	public void setContentTypes(String[] contentTypes)
	{
		fContentTypes = Arrays.asList(contentTypes);
	}

	public void setCloseBracketsEnabled(boolean enabled)
	{
		fCloseBrackets = enabled;
	}

	public void setCloseStringsEnabled(boolean enabled)
	{
		fCloseStrings = enabled;
	}

	public void verifyKey(VerifyEvent event)
	{
		// 0 to 2 are brackets and 3 and 4 quotes; the closer stands at the same index in ")]}\"'"
		int index = "([{\"'".indexOf(event.character);
		if (!event.doit || index < 0 || (index < 3 ? !fCloseBrackets : !fCloseStrings))
			return;
		ISourceViewer viewer = fEditor.getViewer();
		IDocument document = viewer.getDocument();
		Point selection = viewer.getSelectedRange();
		try
		{
			// Only in code: a bracket typed in a string, a comment or markup is left as typed
			if (!fContentTypes.contains(TextUtilities.getContentType(document, fPartitioning, selection.x, true)))
				return;
			final char closing = ")]}\"'".charAt(index);
			document.replace(selection.x, selection.y, "" + event.character + closing);
			// An empty position between the pair, which grows as text is typed into it
			final LinkedPosition position = new LinkedPosition(document, selection.x + 1, 0, LinkedPositionGroup.NO_STOP);
			LinkedPositionGroup group = new LinkedPositionGroup();
			group.addPosition(position);
			LinkedModeModel model = new LinkedModeModel();
			model.addGroup(group);
			model.forceInstall();
			LinkedModeUI ui = new EditorLinkedModeUI(model, viewer);
			ui.setSimpleMode(true);
			ui.setExitPolicy(new IExitPolicy()
			{
				public ExitFlags doExit(LinkedModeModel linkedModel, VerifyEvent verifyEvent, int offset, int length)
				{
					// The closer typed at the end of the position steps over the inserted one
					if (verifyEvent.character == closing && offset == position.getOffset() + position.getLength())
						return new ExitFlags(ILinkedModeListener.UPDATE_CARET, false);
					// Enter leaves linked mode and goes on to the auto-indent strategies
					if (verifyEvent.character == SWT.CR)
						return new ExitFlags(ILinkedModeListener.NONE, true);
					return null;
				}
			});
			// Example: "(" typed at 10 gives "()" at 10 and 11; the caret goes to 11, and leaving
			// linked mode puts it at 12
			ui.setExitPosition(viewer, selection.x + 2, 0, Integer.MAX_VALUE);
			ui.setCyclingMode(LinkedModeUI.CYCLE_NEVER);
			ui.enter();
			viewer.setSelectedRange(selection.x + 1, 0);
			event.doit = false;
		}
		catch (BadLocationException x)
		{
		}
	}
}
