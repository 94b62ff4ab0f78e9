/*
 * Holds the partition state numbers and content-type names used by the MIME editor, adding to the
 * XML and JavaScript partition constants it inherits. Each S_ state is an index into TYPES, so a
 * content type can be turned into an array slot for scanners and double-click strategies.
 */
package com.rallemex.mime.text;

import com.rallemex.js.text.JSPartitions;
import com.rallemex.xml.text.XMLPartitions;

import org.eclipse.jface.text.IDocument;

public interface MIMEPartitions extends XMLPartitions, JSPartitions
{

	//Partition states
	public static final int S_JS = 7;
	public static final int S_JS_CDATA = 8;
	public static final int S_JS_COMMENT = 9;
	public static final int S_JS_MULTI_COMMENT = 10;
	public static final int S_JS_JAVADOC = 11;
	public static final int S_JS_STRING = 12;
	public static final int S_CDATA_COMMENT = 13;
	public static final int S_CDATA_MULTI_COMMENT = 14;
	public static final int S_CDATA_JAVADOC = 15;
	public static final int S_CDATA_STRING = 16;
	public static final int S_JS_REGEXP = 17;
	public static final int S_CDATA_REGEXP = 18;

	public static final String MIME_PARTITIONING = "___mime_partitioning";

	public static final String JS_ELEM = "__js_elem";
	public static final String JS_CDATA = "__js_cdata";
	public static final String JS_CDATA_SINGLE_LINE_COMMENT = "_js_c_comment";
	public static final String JS_CDATA_MULTI_LINE_COMMENT = "_js_c_multi_comment";
	public static final String JS_CDATA_DOC = "_js_c_doc";
	public static final String JS_CDATA_STRING = "_js_c_string";
	public static final String JS_CDATA_REGEXP = "_js_c_regexp";

	/**
	 * The order must match the S_ states. Index 7 is JS_ELEM for S_JS, index 12 is "__js_string"
	 * for S_JS_STRING and index 18 is JS_CDATA_REGEXP for S_CDATA_REGEXP, while indices 0 to 6 are
	 * the default and XML types.
	 */
	public static final String[] TYPES = new String[]
	{
		IDocument.DEFAULT_CONTENT_TYPE,
		"__xml_pi",
		"__xml_doctype",
		"__xml_comment",
		"__xml_cdata",
		"__xml_tag",
		"__xml_attr_value",
		JS_ELEM,
		JS_CDATA,
		"__js_singleline_comment",
		"__js_multiline_comment",
		"__js_jsdoc",
		"__js_string",
		JS_CDATA_SINGLE_LINE_COMMENT,
		JS_CDATA_MULTI_LINE_COMMENT,
		JS_CDATA_DOC,
		JS_CDATA_STRING,
		"__js_regexp",
		JS_CDATA_REGEXP
	};
}
