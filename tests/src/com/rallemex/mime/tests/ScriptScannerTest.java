/*
 * Tests script lexing in the editor: task tags that become workspace markers on save, the task-tag
 * rules of ExampleTaskScanner, and error reporting by Scanner. It also covers occurrence marking
 * that follows the caret and the lexer the editor gives for an offset. The marker test uses a file
 * in a workspace project, and the other tests use temporary files through the base class. After
 * each caret move, markOccurrences runs UI events for a second before it reads the annotations.
 */
package com.rallemex.mime.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.rallemex.as.core.compiler.InvalidInputException;
import com.rallemex.as.internal.compiler.parser.BufferedScanner;
import com.rallemex.as.internal.compiler.parser.Scanner;
import com.rallemex.js.model.Context;
import com.rallemex.js.model.ILexerContext;
import com.rallemex.mime.example.ExampleTaskScanner;
import com.rallemex.mime.text.LexerProvider;
import com.rallemex.ui.tasks.Options;
import com.rallemex.ui.tasks.Task;
import com.rallemex.xml.XMLModel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

public class ScriptScannerTest extends EditorTestCase {

	@Test
	public void tasksInScriptBecomeMarkersOnSave() throws Exception {
		// Markers need a workspace resource, so this test uses a real project file; a project left
		// from an earlier run is reused, and a leftover file is replaced.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("tasks");
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile file = project.getFile("t.xhtml");
		if (file.exists())
			file.delete(true, null);
		file.create(new ByteArrayInputStream(SAMPLE.getBytes("UTF-8")), true, null);
		// A task marker of the generic task type, added by hand, must survive the saves; only
		// markers of type com.rallemex.xml.task are counted below.
		IMarker byHand = file.createMarker(IMarker.TASK);
		fEditor = (com.rallemex.mime.example.ExampleEditor)IDE.openEditor(page(), file);
		fDocument = fEditor.getViewer().getDocument();
		// Each cycle inserts a space and saves; finding exactly three markers after two saves
		// shows that each save replaces the task markers rather than adding to them.
		for (int i = 0; i < 2; i++) {
			fDocument.replace(0, 0, " ");
			fEditor.doSave(null);
		}
		assertEquals(true, byHand.exists());
		IMarker[] markers = file.findMarkers("com.rallemex.xml.task", false, 0);
		assertEquals(3, markers.length);
		List messages = new ArrayList();
		for (int i = 0; i < markers.length; i++) {
			String message = (String)markers[i].getAttribute(IMarker.MESSAGE);
			messages.add(message + "@" + markers[i].getAttribute(IMarker.CHAR_START) + ":" + markers[i].getAttribute(IMarker.PRIORITY));
		}
		assertEquals(true, messages.contains("TODO check the total@" + offsetOf("TODO check") + ":" + IMarker.PRIORITY_NORMAL));
		assertEquals(true, messages.contains("FIXME a block comment@" + offsetOf("FIXME") + ":" + IMarker.PRIORITY_HIGH));
		assertEquals(true, messages.contains("TODO in cdata@" + offsetOf("TODO in cdata") + ":" + IMarker.PRIORITY_NORMAL));
	}

	@Test
	public void taskTagRules() throws Exception {
		Options options = new Options();
		options.taskTags = new char[][] {"TODO".toCharArray(), "FIXME".toCharArray()};
		options.taskPriorities = new char[][] {"LOW".toCharArray(), "HIGH".toCharArray()};
		options.isTaskCaseSensitive = false;
		String text = "<a><script><![CDATA[ x; /* fixme now */ // TODOS not a tag\n]]></script><script>//todo:\n</script></a>";
		open(text);
		XMLModel model = fEditor.getModel();
		List tasks = new ExampleTaskScanner().scan(model.getDocument(), text.toCharArray(), options);
		assertEquals(2, tasks.size());
		Task task = (Task)tasks.get(0);
		assertEquals("fixme now", task.message);
		assertEquals(IMarker.PRIORITY_HIGH, task.priority);
		assertEquals(text.indexOf("fixme"), task.start);
		assertEquals(text.indexOf(" */"), task.end);
		assertEquals(IMarker.PRIORITY_LOW, ((Task)tasks.get(1)).priority);
		options.isTaskCaseSensitive = true;
		// With case sensitivity on, neither lower-case tag matches, so the scan finds nothing.
		assertEquals(0, new ExampleTaskScanner().scan(model.getDocument(), text.toCharArray(), options).size());
	}

	@Test
	public void scannerErrors() throws Exception {
		// Each source must be rejected: an unclosed string, a newline inside a string, an unclosed
		// comment, a # character and an unclosed regexp; reaching EOF without
		// InvalidInputException fails the test.
		String[] bad = {"'open", "a = \"line\nbreak\"", "/* open", "a # b", "x = /re"};
		for (int i = 0; i < bad.length; i++) {
			Scanner scanner = new Scanner();
			scanner.setSource(bad[i].toCharArray());
			try {
				while (scanner.getNextToken() != Scanner.TokenNameEOF);
				fail(bad[i]);
			} catch (InvalidInputException expected) {
			}
		}
		BufferedScanner lexer = new BufferedScanner(Context.JS_1_6, new char[][] {"TODO".toCharArray()}, null, true);
		lexer.setSource("a # b /* TODO after error".toCharArray());
		lexer.prepare();
		assertEquals(1, lexer.foundTaskCount);
		assertEquals(Scanner.TokenNameIdentifier, lexer.getNextToken());
	}

	@Test
	public void markOccurrences() throws Exception {
		jsStore().setValue("markOccurrences", true);
		// ab is declared at 15, used at 26 and called inside CDATA at 62; abc at 20 is a different
		// name, and the ab in the comment and the one in the string are not marked.
		open("<a><script>var ab = abc + ab; // ab\n</script><script><![CDATA[ab(\"ab\");]]></script></a>");
		selectAndWait(offsetOf("ab ="), 0);
		assertEquals("[15, 26, 62]", occurrences().toString());
		selectAndWait(offsetOf("abc") + 1, 0);
		assertEquals("[20]", occurrences().toString());
		// A caret inside the comment leaves the earlier marks as they were.
		selectAndWait(offsetOf("// ab") + 4, 0);
		assertEquals("[20]", occurrences().toString());
		selectAndWait(offsetOf("abc") + 1, 0);
		// Turning the preference off clears the marks at once, and turning it back on restores
		// them for the current caret without moving it.
		jsStore().setValue("markOccurrences", false);
		assertEquals("[]", occurrences().toString());
		jsStore().setValue("markOccurrences", true);
		assertEquals("[20]", occurrences().toString());
		open("<a><script>x = a &amp;&amp; b;</script></a>");
		// A caret inside the &amp; entity marks nothing.
		selectAndWait(offsetOf("amp") + 1, 0);
		assertEquals("[]", occurrences().toString());
		jsStore().setToDefault("markOccurrences");
	}

	/**
	 * Runs UI events for one second after moving the caret so that the occurrence annotations can
	 * update before they are read; it must run on the UI thread.
	 */
	private void selectAndWait(int offset, int length) {
		select(offset, length);
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end)
			Display.getCurrent().readAndDispatch();
	}

	/**
	 * Collects the start offsets of occurrence annotations and sorts them so that the comparison
	 * does not depend on the iterator's order.
	 */
	private List occurrences() {
		IAnnotationModel model = fEditor.getDocumentProvider().getAnnotationModel(fEditor.getEditorInput());
		List offsets = new ArrayList();
		for (Iterator i = model.getAnnotationIterator(); i.hasNext();) {
			Annotation annotation = (Annotation)i.next();
			if ("com.rallemex.js.occurrences".equals(annotation.getType()))
				offsets.add(new Integer(model.getPosition(annotation).offset));
		}
		java.util.Collections.sort(offsets);
		return offsets;
	}

	@Test
	public void lexerAtAnOffset() throws Exception {
		open(SAMPLE);
		ILexerContext context = (ILexerContext)fEditor.getAdapter(ILexerContext.class);
		// Each case gives a caret marker, the text the script starts after and the text it ends
		// before, covering a typed script, a CDATA body and an event attribute value.
		String[][] cases = {{"var total", "text/javascript\">", "</script>\n<script><![CDATA["},
			{"var inCdata", "<![CDATA[", "]]></script>"}, {"add(2)", "onload=\"", "\"><p>"}};
		for (int i = 0; i < cases.length; i++) {
			LexerProvider provider = (LexerProvider)context.getLexerProvider(offsetOf(cases[i][0]));
			assertEquals(cases[i][0], offsetOf(cases[i][1]) + cases[i][1].length(), provider.getLexer().getSourceOffset());
			assertEquals(provider.getLexer().getSourceOffset(), provider.getStart());
			assertEquals(cases[i][0], offsetOf(cases[i][2]), provider.getEnd());
		}
		open("<a><script><!--var c = 1;--></script><b>Hello</b></a>");
		context = (ILexerContext)fEditor.getAdapter(ILexerContext.class);
		LexerProvider provider = (LexerProvider)context.getLexerProvider(offsetOf("var c"));
		// In an element body the <!-- and --> around the script are left out, so the lexer source
		// is only the statement, starting at var c.
		assertEquals("var c = 1;", new String(provider.getLexer().source));
		assertEquals(offsetOf("var c"), provider.getStart());
		// Plain element text outside any script gives a provider with a null lexer.
		assertNull(context.getLexerProvider(offsetOf("Hello")).getLexer());
		// entities are read in an element body, not in CDATA
		open("<a><script>s = &quot;&lt;&quot;;</script><script><![CDATA[s = &quot;]]></script></a>");
		context = (ILexerContext)fEditor.getAdapter(ILexerContext.class);
		// After the two tokens s and =, the third token in element text is the whole
		// entity-written string, while in CDATA the entities are raw text and the third token is
		// just &.
		int[] offsets = {offsetOf("s ="), offsetOf("s = &quot;]")};
		String[] third = {"&quot;&lt;&quot;", "&"};
		for (int i = 0; i < 2; i++) {
			BufferedScanner lexer = context.getLexerProvider(offsets[i]).getLexer();
			lexer.getNextToken();
			lexer.getNextToken();
			lexer.getNextToken();
			assertEquals(third[i], lexer.getCurrentTokenString());
		}
	}
}
