/*
 * Tests the viewer's Format operation on XML that contains script: each case opens the text, runs
 * ISourceViewer.FORMAT and compares the whole resulting document. The expected strings show XML
 * nesting indented with tabs and script bodies indented one level deeper than their tag, while
 * style content stays on one line.
 */
package com.rallemex.mime.tests;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.source.ISourceViewer;
import org.junit.Test;

public class FormatTest extends EditorTestCase {

	/**
	 * Returns the whole document after formatting, so the comparison also covers text outside the
	 * scripts.
	 */
	private String format(String text) throws Exception {
		open(text);
		fViewer.getTextOperationTarget().doOperation(ISourceViewer.FORMAT);
		return fDocument.get();
	}

	@Test
	public void formatsXmlAndScript() throws Exception {
		String formatted = "<html>\n\t<head>\n\t\t<script>\n\t\t\tvar a = 1;\n\t\t\t/**\n\t\t\t * f\n\t\t\t */\n\t\t\tfunction f(x) {\n\t\t\t\tif (x) {\n\t\t\t\t\treturn a;\n"
			+ "\t\t\t\t} else {\n\t\t\t\t\ta++;\n\t\t\t\t}\n\t\t\t}\n\t\t</script>\n\t\t<script>\n\t\t\tf(\"{\"); // }\n\t\t</script>\n"
			+ "\t\t<style>a { x: y; }</style>\n\t</head>\n\t<body>\n\t\t<p>Hi</p>\n\t</body>\n</html>\n";
		assertEquals(formatted, format("<html>\n<head><script>\nvar a = 1;\n /**\n      * f\n*/\n function f(x) { if (x) {return a;\n} else { a++; }}\n</script>"
			+ "<script>f(\"{\"); // }</script>\n<style>a { x: y; }</style></head><body>\n<p>Hi</p></body>\n</html>\n"));
		// Formatting the expected output again must leave it unchanged.
		assertEquals(formatted, format(formatted));
	}

	@Test
	public void cdataAndUnclosedScript() throws Exception {
		assertEquals("<a>\n\t<script><![CDATA[\n\t\tx();\n\t\ty();\n\t]]>\n\t</script>\n</a>", format("<a><script><![CDATA[x();y();]]></script></a>"));
		// Without closing tags only the start tag is indented, and the script text after it stays
		// as typed.
		assertEquals("<a>\n\t<script><![CDATA[x();y();", format("<a><script><![CDATA[x();y();"));
		assertEquals("<a>\n\t<script>x();y();", format("<a>\n<script>x();y();"));
	}

	@Test
	public void entitiesInScript() throws Exception {
		// Entity-escaped operators and quotes in a script body are kept verbatim, while the braces
		// still drive the indentation.
		assertEquals("<a>\n\t<script>\n\t\tif (a &lt; b &amp;&amp; b) {\n\t\t\tq = &quot;x&quot;;\n\t\t}\n\t</script>\n</a>",
			format("<a><script>if (a &lt; b &amp;&amp; b) {q = &quot;x&quot;;}</script></a>"));
	}

	@Test
	public void indentationOptions() throws Exception {
		// Script indentation reads these keys, while XML levels stay tabs; the script body sits
		// two levels deep, so "if" gets 2×2 = 4 spaces and "y();" gets 3×2 = 6.
		jsStore().setValue("js_indent_char", "space");
		jsStore().setValue("js_indent_size", 2);
		try {
			assertEquals("<a>\n\t<script>\n    if (x) {\n      y();\n    }\n\t</script>\n</a>", format("<a><script>if (x) {y();}</script></a>"));
		} finally {
			// Reset in finally so that a failed assertion does not carry the settings into later
			// tests.
			jsStore().setToDefault("js_indent_char");
			jsStore().setToDefault("js_indent_size");
		}
	}
}
