/*
 * Tests editing behaviour on CODE, which holds one script element and one CDATA script. The cases
 * are auto-indent and string splitting on a newline, double-click selection by content type,
 * bracket matching, and automatic closing of brackets and quotes. insert puts text straight into
 * the widget at the marker plus a shift. type sends a synthetic KeyDown event so that the key
 * handlers process the character.
 */
package com.rallemex.mime.tests;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

public class TypingTest extends EditorTestCase {

	private static final String CODE = "<a><script>\n\tif (a) {\n\t\tb(\"x(\", [c]);\n\t\t/* ( */\n\t}\n</script>\n<script><![CDATA[\n\tf(g(1));\n/**\n]]></script></a>";

	private void insert(String marker, int shift, String text) {
		select(offsetOf(marker) + shift, 0);
		fViewer.getTextWidget().insert(text);
	}

	private void type(String marker, int shift, char c) {
		select(offsetOf(marker) + shift, 0);
		StyledText widget = fViewer.getTextWidget();
		Event event = new Event();
		event.character = c;
		event.keyCode = c;
		widget.notifyListeners(SWT.KeyDown, event);
	}

	@Test
	public void autoIndent() throws Exception {
		open(CODE);
		// A newline after { indents one level deeper; typing } on that new line then moves it back
		// to the level of the if.
		insert("if (a) {", 8, "\n");
		assertEquals("\tif (a) {\n\t\t\n", fDocument.get(offsetOf("\tif"), 13));
		insert("\t\t\n", 2, "}");
		assertEquals("\tif (a) {\n\t}\n", fDocument.get(offsetOf("\tif"), 13));
		// A newline inside a string literal splits it into two joined strings, with the second on
		// an indented continuation line.
		insert("\"x(\"", 2, "\n");
		assertEquals("b(\"x\" +\n\t\t\"(\"", fDocument.get(offsetOf("b(\"x"), 13));
		int end = offsetOf("f(g(1));") + 8;
		for (int i = 0; i < 4; i++)
			fDocument.replace(end + i, 0, "\n/**".substring(i, i + 1));
		insert("\n/**\n", 4, "\n");
		assertEquals("\n/**\n * \n */\n/**", fDocument.get(end, 16));
		// Outside script, a newline after <a> adds no indentation.
		insert("<a>", 3, "\n");
		assertEquals("<a>\n<script>", fDocument.get(0, 12));
	}

	@Test
	public void doubleClick() throws Exception {
		open(CODE);
		// Each case holds a marker, a caret shift, the content type whose strategy runs and the
		// expected selection: brackets select their contents, a name selects the word, and a
		// string selects its inner text or a word in it.
		String[][] cases = {{"g(1)", "2", "__js_cdata", "1"}, {"b(", "2", "__js_elem", "\"x(\", [c]"}, {"f(g", "0", "__js_cdata", "f"},
			{"\"x(\"", "1", "__js_string", "x("}, {"\"x(\"", "2", "__js_string", "x"}};
		for (int i = 0; i < cases.length; i++) {
			select(offsetOf(cases[i][0]) + Integer.parseInt(cases[i][1]), 0);
			config().getDoubleClickStrategy(fViewer, cases[i][2]).doubleClicked(fViewer);
			assertEquals(cases[i][0], cases[i][3], selection());
		}
	}

	@Test
	public void matchingBrackets() throws Exception {
		open(CODE);
		// The match skips the ( inside the string and lands just before the closing ); calling it
		// with true then selects the enclosed text.
		select(offsetOf("b(") + 2, 0);
		fEditor.gotoMatchingBracket(false);
		assertEquals(offsetOf("]);") + 1, fViewer.getSelectedRange().x);
		fEditor.gotoMatchingBracket(true);
		assertEquals("\"x(\", [c]", selection());
		select(offsetOf("if (a) {") + 8, 0);
		fEditor.gotoMatchingBracket(false);
		assertEquals(offsetOf("}\n</script>"), fViewer.getSelectedRange().x);
		// With the closing } replaced by a space, the { has no match, so the caret stays where it
		// was.
		fDocument.replace(offsetOf("}\n</script>"), 1, " ");
		select(offsetOf("if (a) {") + 8, 0);
		fEditor.gotoMatchingBracket(false);
		assertEquals(offsetOf("if (a) {") + 8, fViewer.getSelectedRange().x);
	}

	@Test
	public void bracketInsertion() throws Exception {
		open(CODE);
		// ( also inserts a closing ), while [ inside a comment is inserted alone.
		type("f(g", 0, '(');
		assertEquals("()f(g(1));", fDocument.get(offsetOf("()f"), 10));
		type("/* ( */", 3, '[');
		assertEquals("/* [( */", fDocument.get(offsetOf("/* "), 8));
		// With both preferences off, { and ' are inserted alone; after the reset, [ gets its
		// closing ] again.
		jsStore().setValue("js_closeBrackets", false);
		jsStore().setValue("js_closeStrings", false);
		type("if (a)", 0, '{');
		type("if (a)", 0, '\'');
		assertEquals("{'if (a)", fDocument.get(offsetOf("{'if"), 8));
		jsStore().setToDefault("js_closeBrackets");
		jsStore().setToDefault("js_closeStrings");
		type("()f", 0, '[');
		assertEquals("[]()f", fDocument.get(offsetOf("[]()f"), 5));
	}
}
