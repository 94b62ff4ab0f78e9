/*
 * Tests the script content assist of an opened editor. Most tests open a variant of the inherited
 * SAMPLE text and take the processor that the viewer's assistant holds for the "__js_elem" content
 * type. They then compare the display strings it proposes at offsets found with offsetOf.
 * codeAssistCommand runs the code-assist command and looks for its popup among the visible shells.
 * sourceRangeModes checks getSourceRange of CodeAssistAction on small documents.
 */
package com.rallemex.mime.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallemex.mime.editors.CodeAssistAction;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

public class ContentAssistTest extends EditorTestCase {

	private IContentAssistProcessor processor() throws Exception {
		// The assistant is read from the fContentAssistant field declared in SourceViewer, through
		// the inherited field helper.
		ContentAssistant assistant = (ContentAssistant)field(fViewer, SourceViewer.class, "fContentAssistant");
		return assistant.getContentAssistProcessor("__js_elem");
	}

	/**
	 * Joins the display strings with single spaces, so no proposals give "" and one gives just its
	 * name.
	 */
	private String proposals(IContentAssistProcessor processor, int offset) {
		ICompletionProposal[] proposals = processor.computeCompletionProposals(fViewer, offset);
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < proposals.length; i++)
			names.append(proposals[i].getDisplayString()).append(' ');
		return names.toString().trim();
	}

	@Test
	public void proposalsInScript() throws Exception {
		open(SAMPLE.replace("var total = 0;", "var total = 0;\nto"));
		IContentAssistProcessor processor = processor();
		assertEquals(".", new String(processor.getCompletionProposalAutoActivationCharacters()));
		// The match is at the newline, so +3 puts the caret right after "to".
		int offset = offsetOf("\nto") + 3;
		assertEquals("total", proposals(processor, offset));
		// Applying the first proposal turns "to" into "total", and the line still ends with its
		// newline.
		processor.computeCompletionProposals(fViewer, offset)[0].apply(fDocument);
		assertTrue(fDocument.get().contains("var total = 0;\ntotal\n"));
		// Two back is the start of the line, where there is no prefix, so every name in scope is
		// proposed. The added spaces let contains match whole names only.
		String all = " " + proposals(processor, offset - 2) + " ";
		assertTrue(all, all.contains(" Math ") && all.contains(" add ") && all.contains(" inCdata ") && all.contains(" value ") && all.contains(" parseInt "));

		// The autoProposeChar preference sets the activation characters. It is put back to its
		// default so later tests see ".".
		jsStore().setValue("autoProposeChar", ".:");
		assertEquals(".:", new String(processor.getCompletionProposalAutoActivationCharacters()));
		jsStore().setToDefault("autoProposeChar");
	}

	@Test
	public void prefixAndMembers() throws Exception {
		open(SAMPLE.replace("return Math.floor(total);", "return Math.f + Nothing. + va"));
		IContentAssistProcessor processor = processor();
		// +6 is right after "Math.f", so only members of Math starting with "f" are expected.
		assertEquals("floor", proposals(processor, offsetOf("Math.f") + 6));
		// A member prefix on an unknown name is expected to give nothing.
		assertEquals("", proposals(processor, offsetOf("Nothing.") + 8));
		assertEquals("value", proposals(processor, offsetOf(" + va") + 5));
		// "valid" is declared here, but the next call is still expected to give only "value".
		fDocument.replace(offsetOf("function"), 0, "var valid;\n");
		assertEquals("value", proposals(processor, offsetOf(" + va") + 5));
		select(offsetOf(" + va") + 5, 0);
		fViewer.getTextOperationTarget().doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
		Event escape = new Event();
		escape.character = SWT.ESC;
		escape.keyCode = SWT.ESC;
		fViewer.getTextWidget().notifyListeners(SWT.KeyDown, escape);
		// The new name is expected only after a proposal session has been opened and ended with
		// Escape.
		assertEquals("valid value", proposals(processor, offsetOf(" + va") + 5));
	}

	@Test
	public void codeAssistCommand() throws Exception {
		open(SAMPLE);
		fEditor.setFocus();
		select(offsetOf("add(2)"), 0);
		// The event loop is drained so that the popup is open before the table is looked up.
		execute();
		Table table = popupTable();
		assertTrue(table.getItemCount() > 0 && table.getItem(0).getText().equals("Array"));
		table.getShell().dispose();
		select(offsetOf("onload"), 0);
		execute();
		// At "onload" the command is expected to open no popup.
		assertNull(popupTable());
	}

	private void execute() throws Exception {
		((IHandlerService)fEditor.getSite().getService(IHandlerService.class)).executeCommand("com.rallemex.mime.codeAssist", null);
		while (Display.getCurrent().readAndDispatch());
	}

	/**
	 * The proposal popup is taken to be a visible shell whose first child is a Table.
	 */
	private Table popupTable() {
		Shell[] shells = Display.getCurrent().getShells();
		for (int i = 0; i < shells.length; i++) {
			if (shells[i].isVisible() && shells[i].getChildren().length > 0 && shells[i].getChildren()[0] instanceof Table)
				return (Table)shells[i].getChildren()[0];
		}
		return null;
	}

	@Test
	public void sourceRangeModes() throws Exception {
		// getSourceRange is called from inside a subclass, and toString gathers its five results
		// so one assertEquals checks them all.
		CodeAssistAction action = new CodeAssistAction() {
			public String toString() {
				try {
					Point script = getSourceRange(new Document("var a = 1;"), 3);
					IDocument xml = new Document("<a><script>x = 1;</script><b>te<i/>xt</b></a>");
					Point body = getSourceRange(xml, 12);
					Point text = getSourceRange(xml, 36);
					Point tag = getSourceRange(xml, 1);
					return script + " " + body + " " + text + " " + tag + " " + getSourceRange(new Document("  \n"), 0);
				} catch (Exception x) {
					return x.toString();
				}
			}
		};
		// In the script document at 3 the range is the whole text, (0, 10). At 12, inside script,
		// it is the whole body "x = 1;" at 11, length 6. At 36, in the text of b, it runs from the
		// content start 29 up to the offset, 7 characters. Offset 1 lies in a tag and gives null,
		// and a blank document gives an empty range.
		assertEquals("Point {0, 10} Point {11, 6} Point {29, 7} null Point {0, 0}", action.toString());
	}
}
