/*
 * Extends the XML formatter so that script elements are reformatted as JavaScript rather than as
 * XML. formatScript accepts an element only when its content is empty or consists solely of closed
 * CDATA sections, and the editor's IScriptDetector agrees. It then runs each CDATA body, or the
 * whole body, through the JavaScript code formatter one indent level deeper. It shifts those edits
 * to document offsets and adds line breaks and indentation around them. All edits collected in
 * fEdits are later merged by apply into one MultiTextEdit, and the document partitioners are
 * detached during large batches.
 */
package com.rallemex.mime.text;

import com.rallemex.js.formatter.CodeFormatterUtil;
import com.rallemex.js.model.Context;
import com.rallemex.xml.INodeRegion;
import com.rallemex.xml.XMLCDATA;
import com.rallemex.xml.XMLElement;
import com.rallemex.xml.XMLNode;
import com.rallemex.xml.editors.XMLEditor;
import com.rallemex.xml.internal.text.CodeEdit;
import com.rallemex.xml.internal.text.XMLFormatter;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.w3c.dom.Node;

public class MIMEFormatter extends XMLFormatter
{
    /**
     * Copy of the formatting options, built on first use by getPreferences().
     */
    private Map preferences;
    private XMLEditor editor;
    /**
     * Never null after construction: the constructor falls back to ScriptDetector when the editor
     * offers no adapter.
     */
    private IScriptDetector detector;

    /**
     * Fallback detector that rejects every element, so without an editor adapter no element is
     * formatted as script.
     */
    private static class ScriptDetector implements IScriptDetector
    {
        public boolean isScript(XMLElement elem)
        {
            return false;
        }
    }

    /**
     * Scans backward over trailing whitespace and reports whether a CR or LF appears before the
     * first non-whitespace character. For example, "a;\n  " gives true and "a; " gives false.
     */
    private static boolean hasNewline(String s)
    {
        char ch;

        for (int i = s.length() - 1; i > 0; i--)
        {
            ch = s.charAt(i);
            if (ch == '\r' || ch == '\n')
            {
                return true;
            }
            if (!Character.isWhitespace(ch))
            {
                break;
            }
        }
        return false;
    }

    public MIMEFormatter(XMLEditor editor)
    {
        this.editor = editor;
        detector = (IScriptDetector) editor.getAdapter(IScriptDetector.class);

        if (detector == null)
            detector = new ScriptDetector();
    }

    /**
     * Format script element.
     *
     * @param elem XMLElement
     * @param level int
     */
    protected boolean formatScript(XMLElement elem, int level) throws BadLocationException
    {
        int start = -1;
        int stop = -1;
        // Starts true, so an element with no children counts as script when the detector agrees.
        boolean script = true;
        int childrenCount = elem.getChildrenCount();

        if (childrenCount > 0)
        {
            XMLNode[] children = elem.getChildren();

            // Only closed CDATA sections are formatted as script.
            for (int i = 0; i < childrenCount; i++)
            {
                script = Node.CDATA_SECTION_NODE == children[i].getNodeType();
                if (!script)
                {
                    break;
                }
                script = ((XMLCDATA) children[i]).isClosed();
                if (!script)
                {
                    break;
                }
            }
        }

        // Both conditions must hold: content made only of closed CDATA sections, and a positive
        // answer from the detector.
        if (script && detector.isScript(elem))
        {
            INodeRegion region = elem.getStartTagRegion();

            if (region != null)
            {
                start = region.getEnd();
                region = elem.getEndTagRegion();

                if (region != null)
                {
                    stop = region.getStart();
                }
            }

            // Requires both tags and a nonempty body between them; otherwise the method falls
            // through and returns false.
            if (stop > start)
            {
                if (childrenCount != 0)
                {
                    XMLNode[] children = elem.getChildren();

                    for (int i = 0; i < childrenCount; i++)
                    {
                        region = children[i].getRegion();
                        if (region != null)
                        {
                            int offset = region.getStart();
                            // Children at or past fStop lie outside the range being formatted, and
                            // reaching one ends the loop.
                            if (offset >= fStop)
                            {
                                break;
                            }
                            // A child that starts at or after the current line end is first moved
                            // to its own indented line.
                            if (offset >= fLineEnd)
                            {
                                reset(offset);
                                indent(level);
                            }

                            // Content between "<![CDATA[" and "]]>".
                            start = region.getStart() + 9;
                            stop = region.getEnd() - 3;

                            if (stop > start)
                            {
                                String source = fDocument.get(start, stop - start);
                                String lineDelimiter = new String(fLineDelimiter);
                                // The content is reformatted as a separate snippet one level
                                // deeper than the element, and moveTree then shifts its edits by
                                // start to document offsets.
                                TextEdit edit = CodeFormatterUtil.reformat(8, source, 0,
                                stop - start, level + 1, lineDelimiter, getPreferences());
                                if (edit != null)
                                {
                                    edit.moveTree(start);
                                    // A line delimiter is inserted right at the content start,
                                    // ahead of the formatter's own edits.
                                    fEdits.add(new CodeEdit(start, 0, lineDelimiter));
                                    fEdits.add(edit);

                                    // If the original source already ends with a line break, only
                                    // the indent before stop is refilled; otherwise newLine breaks
                                    // the line at stop.
                                    if (hasNewline(source))
                                    {
                                        fCount = 0;
                                        fillIndent(level);
                                        createEdit(stop, stop);
                                    }
                                    else
                                    {
                                        newLine(level, stop);
                                    }
                                }
                            }
                        }
                    }

                    region = elem.getEndTagRegion();
                    // After the last child, the end tag is placed on its own indented line: an
                    // existing line break is re-indented, and otherwise a new one is added.
                    if (stop < region.getStart())
                    {
                        int line1 = fDocument.getLineOfOffset(stop);
                        int line2 = fDocument.getLineOfOffset(region.getStart());

                        if (line2 > line1)
                        {
                            reset(region.getStart());
                            indent(level);
                        }
                        else
                        {
                            newLine(level, region.getStart());
                        }
                    }
                }
                else
                {
                    // Without children, the whole body between the tags is reformatted and
                    // followed up in the same way.
                    String source = fDocument.get(start, stop - start);
                    String lineDelimiter = new String(fLineDelimiter);
                    TextEdit edit = CodeFormatterUtil.reformat(8, source, 0,
                    stop - start, level + 1, lineDelimiter, getPreferences());
                    if (edit != null)
                    {
                        edit.moveTree(start);
                        fEdits.add(new CodeEdit(start, 0, lineDelimiter));
                        fEdits.add(edit);

                        if (hasNewline(source))
                        {
                            fCount = 0;
                            fillIndent(level);
                            createEdit(stop, stop);
                        }
                        else
                        {
                            newLine(level, stop);
                        }
                    }
                }
                // True tells the caller that the element was handled here.
                return true;
            }
        }
        return false;
    }

    protected Map getPreferences()
    {
        if (preferences == null)
        {
            // Options come from the context of the editor input, and a missing map becomes an
            // empty one.
            preferences = Context.getOptions(editor.getEditorInput());
            if (preferences == null)
            {
                preferences = new HashMap();
            }
            else
            {
                // Copying keeps later changes to this map away from the map returned by
                // Context.getOptions.
                preferences = new HashMap(preferences);
            }
        }
        return preferences;
    }

    protected void apply(IDocument document) throws BadLocationException
    {
        if (fEdits.size() == 0)
        {
            return; // nothing to do
        }
        // Edits are copied out and the list is cleared before applying, so the list is empty even
        // if applying throws.
        Object[] edits = fEdits.toArray();
        fEdits.clear();

        int size = 0;
        MultiTextEdit mEdit = new MultiTextEdit();
        for (int i = 0; i < edits.length; i++)
        {
            Object edit = edits[i];
            if (edit instanceof CodeEdit)
            {
                // size estimates the number of single edits: each CodeEdit counts once, and each
                // TextEdit counts by its child count, or once when it has no children.
                ++size;
                CodeEdit codeEdit = (CodeEdit) edit;
                // A null text means the range is deleted; otherwise the range is replaced by the
                // text.
                if (codeEdit.text == null)
                {
                    mEdit.addChild(new DeleteEdit(codeEdit.offset, codeEdit.length));
                }
                else
                {
                    mEdit.addChild(new ReplaceEdit(codeEdit.offset, codeEdit.length, codeEdit.text));
                }
            }
            else
            {
                TextEdit textEdit = (TextEdit) edit;
                // MultiTextEdit rejects overlapping children, so all collected edits must cover
                // disjoint ranges.
                mEdit.addChild(textEdit);

                int count = textEdit.getChildrenSize();
                size += count == 0 ? 1 : count;
            }
        }

        // Detach partitioners while applying many edits.
        Map partitioners = null;

        // The threshold is more than 20 counted edits. The finally block reattaches the
        // partitioners even when applying throws.
        if (size > 20)
        {
            partitioners = TextUtilities.removeDocumentPartitioners(document);
        }
        try
        {
            mEdit.apply(document);
        }
        finally
        {
            if (partitioners != null)
            {
                TextUtilities.addDocumentPartitioners(document, partitioners);
            }
        }
    }
}
