/*
 * Tests declaration lookup from script identifiers through hyperlinks, the open-declaration
 * command, text hovers and the information presenter, each taken from the editor's viewer
 * configuration. Every case runs on a copy of SAMPLE whose return line also uses the CDATA
 * variable inCdata and an undeclared name, unknown. This way lookups cross from one script block
 * to another, and one lookup has no target.
 */
package com.rallemex.mime.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.rallemex.js.internal.text.hover.JSTextHover;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

public class HoverTest extends EditorTestCase {

	private static final String DOCUMENT = SAMPLE.replace("return Math.floor(total);", "return Math.floor(total) + inCdata + unknown;");

	/**
	 * Asks only the first detector, one character past the marker so the caret is inside the name;
	 * the result is null both when no detectors are configured and when nothing is found.
	 */
	private IHyperlink[] links(String marker) throws Exception {
		IHyperlinkDetector[] detectors = config().getHyperlinkDetectors(fViewer);
		return detectors == null ? null : detectors[0].detectHyperlinks(fViewer, new Region(offsetOf(marker) + 1, 0), false);
	}

	@Test
	public void hyperlinkToDeclaration() throws Exception {
		open(DOCUMENT);
		IHyperlink[] links = links("total) +");
		// The link covers the five characters of total where it is used, and opening it selects
		// the name in its declaration.
		assertEquals(new Region(offsetOf("total) +"), 5), links[0].getHyperlinkRegion());
		links[0].open();
		assertEquals(offsetOf("total = 0"), fViewer.getSelectedRange().x);
		assertEquals("total", selection());
		assertNull(links("unknown"));
		assertNull(links("Sample"));
		// With hyperlinksEnabled turned off, a name that resolved above gives null; the key is
		// reset afterwards.
		EditorsUI.getPreferenceStore().setValue("hyperlinksEnabled", false);
		assertNull(links("total) +"));
		EditorsUI.getPreferenceStore().setToDefault("hyperlinksEnabled");
	}

	@Test
	public void openDeclaration() throws Exception {
		open(DOCUMENT);
		// Each pair is a caret marker and the marker of the expected target; a parameter resolves
		// to itself in the function header, and Sample, which is outside any script, leaves the
		// caret where it was put, at marker plus one.
		String[][] cases = {{"inCdata +", "inCdata = add"}, {"value;", "value) {"}, {"Sample", "Sample"}, {"add(1)", "add(value)"}};
		for (int i = 0; i < cases.length; i++) {
			select(offsetOf(cases[i][0]) + 1, 0);
			((IHandlerService)fEditor.getSite().getService(IHandlerService.class)).executeCommand("com.rallemex.xml.openDeclaration", null);
			assertEquals(cases[i][0], offsetOf(cases[i][1]) + (i == 2 ? 1 : 0), fViewer.getSelectedRange().x);
		}
	}

	/**
	 * Chooses the hover by the content type at the marker, lets it compute the region around the
	 * character after the marker start, and returns the hover text for that region.
	 */
	private String hover(String marker) throws Exception {
		IRegion region = config().getTextHover(fViewer, type(offsetOf(marker)), 0).getHoverRegion(fViewer, offsetOf(marker) + 1);
		return config().getTextHover(fViewer, type(offsetOf(marker)), 0).getHoverInfo(fViewer, region);
	}

	@Test
	public void hoverShowsDeclaration() throws Exception {
		open(DOCUMENT);
		// Hover text is the declaration's source; a function includes the doc comment above it and
		// ends at the opening brace, and a parameter shows its function's declaration.
		assertEquals("/** Adds a value. */\nfunction add(value) {", hover("add(1)"));
		assertEquals("/** Adds a value. */\nfunction add(value) {", hover("value;"));
		assertEquals("var inCdata = add(1) < 2;", hover("inCdata +"));
		assertEquals("var total = 0;", hover("total) +"));
		assertNull(hover("unknown"));
		// Tag partitions must get a hover other than the script hover.
		assertFalse(config().getTextHover(fViewer, "__xml_tag", 0) instanceof JSTextHover);
	}

	@Test
	public void informationAtCaret() throws Exception {
		open(DOCUMENT);
		// The presenter keeps one provider per content type, and script element text is registered
		// under __js_elem.
		IInformationProvider provider = ((InformationPresenter)config().getInformationPresenter(fViewer)).getInformationProvider("__js_elem");
		IRegion subject = provider.getSubject(fViewer, offsetOf("add(1)") + 1);
		assertEquals("/** Adds a value. */\nfunction add(value) {", provider.getInformation(fViewer, subject));
	}
}
