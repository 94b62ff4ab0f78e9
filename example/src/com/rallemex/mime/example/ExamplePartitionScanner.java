// Example caller of the abstract MIME editor classes: an editor of *.xhtml files whose <script> elements hold script.
package com.rallemex.mime.example;

import com.rallemex.mime.text.MIMEPartitionScanner;
import com.rallemex.xml.XMLUtils;

public class ExamplePartitionScanner extends MIMEPartitionScanner
{
	public ExamplePartitionScanner(String partitioning)
	{
		super(partitioning);
	}

	/**
	 * A start tag opens script when its name, from the offset on, is script.
	 */
	protected boolean isScriptTag(int offset)
	{
		// The offset is the first character of the tag name, and the match is case-sensitive as in
		// ExampleModel.isScript.
		String name = "script";
		for (int i = 0; i < name.length(); i++)
		{
			if (fScanner.getChar(offset + i) != name.charAt(i))
				return false;
		}
		// A following name character rejects longer names: "scripts" is no script tag, while
		// "script>" and "script " are.
		return !XMLUtils.isValidNameChar(fScanner.getChar(offset + name.length()));
	}
}
