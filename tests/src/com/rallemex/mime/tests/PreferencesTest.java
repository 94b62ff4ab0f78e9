/*
 * Tests that the editor's context-menu preference pages start with the script pages, and that
 * script highlighting changes as soon as the keyword colour preference changes.
 */
package com.rallemex.mime.tests;

import static org.junit.Assert.assertEquals;

import com.rallemex.mime.editors.MIMETextEditor;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

public class PreferencesTest extends EditorTestCase {

	@Test
	public void scriptPagesComeFirst() throws Exception {
		open(SAMPLE);
		// collectContextMenuPreferencePages is not public, so it is called through reflection; the
		// dialog built from the returned ids must open on the first one.
		String[] ids = (String[])call(fEditor, MIMETextEditor.class, "collectContextMenuPreferencePages");
		assertEquals("com.rallemex.js.pref.jseditor", ids[0]);
		assertEquals("com.rallemex.js.pref.profile", ids[4]);
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(fViewer.getTextWidget().getShell(), ids[0], ids, null);
		dialog.create();
		try {
			assertEquals("Script Editor", ((IDialogPage)dialog.getSelectedPage()).getTitle());
		} finally {
			dialog.close();
		}
	}

	@Test
	public void scriptColourFollowsItsPreference() throws Exception {
		open(SAMPLE);
		PreferenceConverter.setValue(jsStore(), "js_keyword_color", new RGB(255, 0, 0));
		try {
			assertEquals(new RGB(255, 0, 0), fViewer.getTextWidget().getStyleRangeAtOffset(offsetOf("function")).foreground.getRGB());
		} finally {
			jsStore().setToDefault("js_keyword_color");
		}
		// After the reset the keyword colour is back to its default, RGB 127, 0, 85.
		assertEquals(new RGB(127, 0, 85), fViewer.getTextWidget().getStyleRangeAtOffset(offsetOf("function")).foreground.getRGB());
	}
}
