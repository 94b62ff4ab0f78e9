/*
 * Plugs MIMEFormatter into the inherited XML formatting strategy by overriding its formatter
 * factory; everything else is inherited from XMLFormattingStrategy.
 */
package com.rallemex.mime.text;

import com.rallemex.xml.editors.XMLEditor;
import com.rallemex.xml.internal.text.XMLFormatter;
import com.rallemex.xml.internal.text.XMLFormattingStrategy;

public class MIMEFormattingStrategy extends XMLFormattingStrategy
{
    public MIMEFormattingStrategy(XMLEditor editor)
    {
        super(editor);
    }

    protected XMLFormatter createFormatter()
    {
        return new MIMEFormatter(fEditor);
    }
}
