package com.rallemex.mime.text;

import com.rallemex.xml.XMLElement;

/**
 * Lets an editor decide which elements hold script, supplied through the editor's getAdapter.
 */
public interface IScriptDetector
{
    /**
     * Returns true if the element content is script and should be
     * formatted with the JavaScript formatter.
     */
    boolean isScript(XMLElement elem);
}
