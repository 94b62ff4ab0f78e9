/*
 * Base for the editor tests. open writes the given text to a temporary .xhtml file and opens it
 * through the active workbench page as an ExampleEditor. It then stores the editor, its viewer and
 * the viewer's document in the fields that every helper reads. The helpers find text by its first
 * occurrence, read partition types under the ___mime_partitioning name, set and read the viewer
 * selection, and reach non-public members by reflection. open must run before any helper that uses
 * the fields, and close runs after each test.
 */
package com.rallemex.mime.tests;

import com.rallemex.js.internal.JSPlugin;
import com.rallemex.mime.example.ExampleEditor;
import com.rallemex.mime.text.MIMESourceViewerConfiguration;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.After;

/**
 * Opens documents in the example editor.
 */
public abstract class EditorTestCase {

	static final String SAMPLE = "<?xml version=\"1.0\"?>\n<html>\n<head>\n<title>Sample</title>\n"
		+ "<script type=\"text/javascript\">\n// TODO check the total\nvar total = 0;\n/* FIXME a block comment */\n"
		+ "/** Adds a value. */\nfunction add(value) {\n\tvar s = \"text\" + 'more';\n\tvar re = /ab+c/g;\n"
		+ "\ttotal = total + value;\n\treturn Math.floor(total);\n}\n</script>\n"
		+ "<script><![CDATA[\nvar inCdata = add(1) < 2;\n// TODO in cdata\n]]></script>\n"
		+ "<!-- TODO not script -->\n</head>\n<body onload=\"add(2)\"><p>Hello</p></body>\n</html>\n";

	/**
	 * Set by open, or directly by a subclass, and reset by close; null means there is no editor to
	 * close.
	 */
	protected ExampleEditor fEditor;
	protected ISourceViewer fViewer;
	protected IDocument fDocument;

	protected IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	protected void open(String text) throws Exception {
		File file = File.createTempFile("test", ".xhtml");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// The cast relies on the .xhtml file store opening in ExampleEditor; any other editor
		// would throw ClassCastException here.
		fEditor = (ExampleEditor)IDE.openEditorOnFileStore(page(), EFS.getLocalFileSystem().getStore(file.toURI()));
		fViewer = fEditor.getViewer();
		fDocument = fViewer.getDocument();
	}

	@After
	public void close() {
		// Closes without saving, then runs queued UI events until none remain so the next test
		// starts clean; Display.getCurrent() is non-null only on the UI thread.
		if (fEditor != null)
			page().closeEditor(fEditor, false);
		fEditor = null;
		while (Display.getCurrent().readAndDispatch());
	}

	protected IPreferenceStore jsStore() {
		return JSPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * Returns the first match or -1, so markers must be unique in the document; for example, "var
	 * total" in SAMPLE finds the script statement.
	 */
	protected int offsetOf(String s) {
		return fDocument.get().indexOf(s);
	}

	/**
	 * Reads the type under the editor's own partitioning, not the default one; with
	 * preferOpenPartitions false, an offset on a boundary belongs to the partition that starts
	 * there.
	 */
	protected String type(int offset) throws Exception {
		return TextUtilities.getContentType(fDocument, "___mime_partitioning", offset, false);
	}

	protected void select(int offset, int length) {
		fViewer.setSelectedRange(offset, length);
	}

	/**
	 * x is the start and y the length of the selected range.
	 */
	protected String selection() throws Exception {
		return fDocument.get(fViewer.getSelectedRange().x, fViewer.getSelectedRange().y);
	}

	/**
	 * getSourceViewerConfiguration is protected in AbstractTextEditor, so it is called through
	 * reflection.
	 */
	protected MIMESourceViewerConfiguration config() throws Exception {
		return (MIMESourceViewerConfiguration)call(fEditor, AbstractTextEditor.class, "getSourceViewerConfiguration");
	}

	/**
	 * Calls a no-argument method declared on declaring itself, because getDeclaredMethod skips
	 * inherited ones, and forces access to non-public members.
	 */
	static Object call(Object target, Class declaring, String name) throws Exception {
		Method method = declaring.getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(target);
	}

	/**
	 * Reads a field declared on declaring itself, forcing access, with the same lookup rule as
	 * call.
	 */
	static Object field(Object target, Class declaring, String name) throws Exception {
		Field field = declaring.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
