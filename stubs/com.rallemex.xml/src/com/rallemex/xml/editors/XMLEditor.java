// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml.editors;

import com.rallemex.ui.tasks.Options;
import com.rallemex.ui.tasks.Task;
import com.rallemex.ui.text.TextTools;
import com.rallemex.xml.INodeRegion;
import com.rallemex.xml.XMLModel;
import com.rallemex.xml.XMLNode;
import com.rallemex.xml.text.XMLSourceViewerConfiguration;
import com.rallemex.xml.text.XMLTaskScanner;

import java.util.List;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.ForwardingDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * Text editor of XML documents that keeps a parsed model of its document.
 */
public abstract class XMLEditor extends TextEditor
{
	private static final String[] COMMANDS = {"com.rallemex.xml.format", "com.rallemex.xml.openDeclaration",
		"com.rallemex.xml.gotoMatchingBracket", "com.rallemex.xml.selectMatchingBracket"};
	/**
	 * The marker type of the tasks found on save, a task marker declared in plugin.xml.
	 */
	private static final String TASK_MARKER = "com.rallemex.xml.task";

	private XMLModel fModel;

	/**
	 * Returns the model of the current document.
	 */
	public XMLModel getModel()
	{
		IDocument document = getDocumentProvider() == null ? null : getDocumentProvider().getDocument(getEditorInput());
		if (document == null)
			return null;
		if (fModel == null)
			fModel = createModel(getEditorInput());
		fModel.setDocument(document);
		return fModel;
	}

	protected XMLModel createModel(IEditorInput input)
	{
		return new XMLModel(input);
	}

	public abstract TextTools getTextTools();

	protected abstract String getDocumentPartitioning();

	protected abstract SourceViewerConfiguration createSourceViewerConfiguration(IPreferenceStore store);

	/**
	 * Finds the tasks when the document is saved; null finds none.
	 */
	protected XMLTaskScanner createTaskScanner()
	{
		return null;
	}

	protected abstract void onSourceSelectionChanged(SelectionChangedEvent event);

	protected abstract void openDeclaration(int offset);

	public abstract void gotoMatchingBracket(boolean select);

	public ISourceViewer getViewer()
	{
		return getSourceViewer();
	}

	/**
	 * Returns the selection, its length negative when the caret is at its start.
	 */
	protected IRegion getSignedSelection(ISourceViewer sourceViewer)
	{
		StyledText text = sourceViewer.getTextWidget();
		Point selection = text.getSelectionRange();
		if (text.getCaretOffset() == selection.x)
		{
			selection.x = selection.x + selection.y;
			selection.y = -selection.y;
		}
		return new Region(widgetOffset2ModelOffset(sourceViewer, selection.x), selection.y);
	}

	/**
	 * Returns offset, length and length of the element in the document, or null.
	 */
	protected int[] getRegion(Object element)
	{
		if (element instanceof XMLNode)
		{
			INodeRegion region = ((XMLNode)element).getRegion();
			return new int[] {region.getStart(), region.getLength(), region.getLength()};
		}
		return null;
	}

	/**
	 * Reveals and selects the element.
	 */
	public void revealElement(Object element)
	{
		int[] region = getRegion(element);
		if (region != null)
			selectAndReveal(region[0], region[2]);
	}

	public Object getAdapter(Class required)
	{
		if (TextTools.class.equals(required))
			return getTextTools();
		return super.getAdapter(required);
	}

	protected void setDocumentProvider(IEditorInput input)
	{
		super.setDocumentProvider(input);
		setDocumentProvider(new ForwardingDocumentProvider(getDocumentPartitioning(), new IDocumentSetupParticipant()
		{
			public void setup(IDocument document)
			{
				getTextTools().setupDocument(document, getDocumentPartitioning());
			}
		}, getDocumentProvider()));
	}

	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);
		((IPostSelectionProvider)getSelectionProvider()).addPostSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				onSourceSelectionChanged(event);
			}
		});
	}

	protected void createActions()
	{
		super.createActions();
		for (int i = 0; i < COMMANDS.length; i++)
		{
			final int command = i;
			Action action = new Action()
			{
				public void run()
				{
					runCommand(command);
				}
			};
			action.setActionDefinitionId(COMMANDS[i]);
			setAction(COMMANDS[i], action);
		}
	}

	private void runCommand(int command)
	{
		ISourceViewer viewer = getSourceViewer();
		switch (command)
		{
		case 0:
			viewer.getTextOperationTarget().doOperation(ISourceViewer.FORMAT);
			break;
		case 1:
			openDeclaration(widgetOffset2ModelOffset(viewer, viewer.getTextWidget().getCaretOffset()));
			break;
		default:
			gotoMatchingBracket(command == 3);
		}
	}

	protected boolean affectsTextPresentation(PropertyChangeEvent event)
	{
		return ((XMLSourceViewerConfiguration)getSourceViewerConfiguration()).affectsTextPresentation(event)
			|| super.affectsTextPresentation(event);
	}

	protected void handlePreferenceStoreChanged(PropertyChangeEvent event)
	{
		((XMLSourceViewerConfiguration)getSourceViewerConfiguration()).changeConfiguration(event);
		super.handlePreferenceStoreChanged(event);
	}

	/**
	 * Turns the tasks of the saved file into task markers.
	 */
	protected void editorSaved()
	{
		super.editorSaved();
		IFile file = (IFile)getEditorInput().getAdapter(IFile.class);
		XMLTaskScanner scanner = createTaskScanner();
		XMLModel model = getModel();
		if (file == null || scanner == null || model == null)
			return;
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		List tasks = scanner.scan(model.getDocument(), document.get().toCharArray(), new Options());
		try
		{
			// Only the markers of this scan are replaced; a task added by hand stays
			file.deleteMarkers(TASK_MARKER, false, 0);
			for (int i = 0; i < tasks.size(); i++)
			{
				Task task = (Task)tasks.get(i);
				IMarker marker = file.createMarker(TASK_MARKER);
				marker.setAttribute(IMarker.MESSAGE, task.message);
				marker.setAttribute(IMarker.PRIORITY, task.priority);
				marker.setAttribute(IMarker.CHAR_START, task.start);
				marker.setAttribute(IMarker.CHAR_END, task.end);
				marker.setAttribute(IMarker.LINE_NUMBER, task.line < 0 ? document.getLineOfOffset(task.start) + 1 : task.line);
			}
		}
		catch (CoreException x)
		{
		}
		catch (BadLocationException x)
		{
		}
	}
}
