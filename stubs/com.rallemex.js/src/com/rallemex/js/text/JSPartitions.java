// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.text;

/**
 * The partition types of JavaScript documents.
 */
public interface JSPartitions
{
}
