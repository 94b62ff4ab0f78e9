// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml.text;

/**
 * The partition types of XML documents.
 */
public interface XMLPartitions
{
}
