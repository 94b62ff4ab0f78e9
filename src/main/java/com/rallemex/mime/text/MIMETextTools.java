/*
 * Supplies the text tools for MIME documents, namely the content types they treat as legal and the
 * source viewer configuration used for hover popups.
 */
package com.rallemex.mime.text;

import com.rallemex.mime.internal.MIMEPlugin;
import com.rallemex.ui.text.TextTools;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Text tools for MIME documents.
 */
public abstract class MIMETextTools extends TextTools
{
	/**
	 * These are the types of MIMEPartitions.TYPES in the same order, without the default content
	 * type at its index 0. Each position here is therefore one less than the partition state, e.g.
	 * JS_ELEM sits at 6 for S_JS 7.
	 */
	public static final String[] LEGAL_CONTENT_TYPES = new String[]
	{
		"__xml_pi", "__xml_doctype", "__xml_comment",
		"__xml_cdata", "__xml_tag", "__xml_attr_value",
		MIMEPartitions.JS_ELEM, MIMEPartitions.JS_CDATA,
		"__js_singleline_comment",
		"__js_multiline_comment",
		"__js_jsdoc",
		"__js_string",
		MIMEPartitions.JS_CDATA_SINGLE_LINE_COMMENT,
		MIMEPartitions.JS_CDATA_MULTI_LINE_COMMENT,
		MIMEPartitions.JS_CDATA_DOC,
		MIMEPartitions.JS_CDATA_STRING,
		"__js_regexp",
		MIMEPartitions.JS_CDATA_REGEXP
	};
			
	/**
	 * Constructs text tools.
	 *
	 * @param preferenceStore Preference store
	 */
	public MIMETextTools(IPreferenceStore preferenceStore)
	{
		super(preferenceStore);
	}

	/**
	 * @see com.rallemex.ui.text.TextTools#getLegalContentTypes()
	 */
	protected String[] getLegalContentTypes()
	{
		return LEGAL_CONTENT_TYPES;
	}

	/**
   	 * @see TextTools#createHoverSourceViewerConfiguration()
	 */
	protected SourceViewerConfiguration createHoverSourceViewerConfiguration()
	{
		// The hover configuration takes the MIME plugin's combined preference store and the color
		// manager held by these tools.
		return new com.rallemex.mime.text.HoverSourceViewerConfiguration(MIMEPlugin.getDefault().
			getCombinedPreferenceStore(), getColorManager());
	}
}
