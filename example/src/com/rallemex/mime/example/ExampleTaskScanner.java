// Example caller of the abstract MIME editor classes: an editor of *.xhtml files whose <script> elements hold script.
package com.rallemex.mime.example;

import com.rallemex.mime.text.MIMETaskScanner;
import com.rallemex.xml.XMLElement;

public class ExampleTaskScanner extends MIMETaskScanner
{
	/**
	 * Must agree with ExampleModel.isScript, or tasks would be looked for in other elements than
	 * the ones the editor treats as script.
	 */
	protected boolean isScript(XMLElement node)
	{
		return "script".equals(node.getName());
	}
}
