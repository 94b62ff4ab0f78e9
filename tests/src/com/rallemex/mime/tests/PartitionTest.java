/*
 * Tests how the opened document is split into content types and coloured, and how the partitions
 * update after edits. It also covers how the partition scanner resumes in the middle of a document
 * and the lookup order of the combined preference store. Most positions are checked one character
 * inside their marker, so that the offset falls within the intended partition rather than on its
 * start.
 */
package com.rallemex.mime.tests;

import static org.junit.Assert.assertEquals;

import com.rallemex.mime.internal.MIMEPlugin;
import com.rallemex.mime.text.MIMEPartitionScanner;
import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.xml.internal.XMLPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.Document;
import org.eclipse.ui.editors.text.EditorsUI;
import org.junit.Test;

public class PartitionTest extends EditorTestCase {

	@Test
	public void documentIsPartitionedAndColoured() throws Exception {
		open(SAMPLE);
		// Pairs of marker and expected type; script inside a CDATA section uses its own types,
		// such as _js_c_comment, apart from those of script element text.
		String[][] expected = {{"<html>", "__xml_tag"}, {"\"text/javascript\"", "__xml_attr_value"}, {"var total", "__js_elem"},
			{"// TODO check", "__js_singleline_comment"}, {"/* FIXME", "__js_multiline_comment"}, {"/** Adds", "__js_jsdoc"},
			{"\"text\"", "__js_string"}, {"/ab+c/", "__js_regexp"}, {"var inCdata", "__js_cdata"}, {"// TODO in", "_js_c_comment"},
			{"<!-- TODO", "__xml_comment"}, {"Hello", "__dftl_partition_content_type"}, {"<?xml", "__xml_pi"}};
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i][0], expected[i][1], type(offsetOf(expected[i][0]) + 1));

		IPreferenceStore store = MIMEPlugin.getDefault().getCombinedPreferenceStore();
		// The keyword and string foregrounds must equal the colours in the combined store, which
		// shows that highlighting reads these keys.
		assertEquals(PreferenceConverter.getColor(store, "js_keyword_color"), fViewer.getTextWidget().getStyleRangeAtOffset(offsetOf("function")).foreground.getRGB());
		assertEquals(PreferenceConverter.getColor(store, "js_string_color"), fViewer.getTextWidget().getStyleRangeAtOffset(offsetOf("'more'")).foreground.getRGB());

		// A single-quoted string that holds a double quote must not end at that quote, and the
		// text after it must stay plain script.
		fDocument.replace(offsetOf("var total"), 0, "x = 'a\"b' + ");
		assertEquals("__js_string", type(offsetOf("'a\"b'") + 2));
		assertEquals("__js_elem", type(offsetOf("var total")));
		// An unclosed block comment in CDATA runs only up to ]]>, so the script end tag after it
		// must still be a tag partition.
		fDocument.replace(offsetOf("]]>"), 0, "/* open");
		assertEquals("_js_c_multi_comment", type(offsetOf("/* open") + 2));
		assertEquals("__xml_tag", type(offsetOf("</script>\n<!--") + 1));

		// a regular expression that starts a token, after a start tag or a comment
		fDocument.replace(offsetOf("\n// TODO check"), 0, "/x+/.test(s);");
		fDocument.replace(offsetOf("var inCdata"), 0, "/**//y+/.test(s);");
		assertEquals("__js_regexp", type(offsetOf("/x+/") + 1));
		assertEquals("__js_elem", type(offsetOf(".test(s);\n//")));
		assertEquals("_js_c_regexp", type(offsetOf("/y+/") + 1));
		assertEquals("__js_cdata", type(offsetOf(".test(s);var")));
	}

	@Test
	public void scanResumesInAnAttributeValue() {
		Document document = new Document("<a b=\"xy\" c=\"d\">t");
		MIMEPartitionScanner scanner = new MIMEPartitionScanner(null);
		// Resumes at offset 7, the y of "xy", inside a partition that began at offset 5, the
		// opening quote; the token runs from 5 through the closing quote at 8, length 4, and tag
		// text follows.
		scanner.setPartialRange(document, 7, document.getLength() - 7, "__xml_attr_value", 5);
		assertEquals("__xml_attr_value", scanner.nextToken().getData());
		assertEquals(4, scanner.getTokenLength());
		assertEquals("__xml_tag", scanner.nextToken().getData());
	}

	@Test
	public void combinedStoreAsksXmlThenJsThenUiThenEditors() {
		IPreferenceStore combined = MIMEPlugin.getDefault().getCombinedPreferenceStore();
		IPreferenceStore[] stores = {XMLPlugin.getDefault().getPreferenceStore(), jsStore(),
			UIPlugin.getDefault().getPreferenceStore(), EditorsUI.getPreferenceStore()};
		// Setting the stores from lowest to highest priority must make each new value the one
		// read; removing them from the first store on then shows the next one down, for example
		// store0 from the XML store, then store1 from the script store.
		for (int i = stores.length - 1; i >= 0; i--) {
			stores[i].setValue("test.order", "store" + i);
			assertEquals("store" + i, combined.getString("test.order"));
		}
		for (int i = 0; i < stores.length; i++) {
			assertEquals("store" + i, combined.getString("test.order"));
			stores[i].setToDefault("test.order");
		}
	}
}
