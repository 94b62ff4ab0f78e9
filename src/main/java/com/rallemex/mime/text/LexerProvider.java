/*
 * Locates the script source around a document offset in an XML model and builds a JavaScript lexer
 * over exactly that range. getLexer() first resolves the node at fOffset through getPosition. For
 * attribute script, it narrows that node to the attribute whose value holds the offset. The static
 * getSourceRange then cuts the script text out of the node's region, stripping CDATA markers,
 * comment markers or attribute quotes. The lexer, the node lookup and the start and end offsets
 * are cached, and subclasses decide through isScript whether the position counts as script at all.
 */
package com.rallemex.mime.text;

import com.rallemex.as.internal.compiler.parser.BufferedScanner;
import com.rallemex.buffer.IBuffer;
import com.rallemex.js.model.Context;
import com.rallemex.js.model.ILexerProvider;
import com.rallemex.js.parser.ScriptManager;
import com.rallemex.xml.INodeRegion;
import com.rallemex.xml.PositionInfo;
import com.rallemex.xml.XMLAttr;
import com.rallemex.xml.XMLCDATA;
import com.rallemex.xml.XMLElement;
import com.rallemex.xml.XMLModel;
import com.rallemex.xml.XMLNode;
import com.rallemex.xml.XMLUtils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Point;
import org.w3c.dom.Node;

public abstract class LexerProvider implements ILexerProvider
{
    /**
     * Gets the source range of the source text contained in the region.
     */
    public static Point getSourceRange(int nodeType, XMLNode node, IBuffer buffer)
    {
        // -1 means "no range". It stays -1 for node type cases that do not match, and the method
        // then returns null.
        int offset = -1;
        int length = 0;

        switch (nodeType)
        {
        // 100 marks script in an attribute value; only attribute nodes give a range.
        case 100:
            if (Node.ATTRIBUTE_NODE == node.getNodeType())
            {
                XMLAttr attr = (XMLAttr) node;
                INodeRegion valueRegion = attr.getValueRegion();

                if (valueRegion != null)
                {
                    // Value region is relative to the start of the owner's start tag.
                    length = valueRegion.getLength() - 1;
                    // Example: a value region starting at 5 with length 4, inside a start tag at
                    // 100, gives offset 105 and length 3. The quote trim below turns that into
                    // (106, 2).
                    offset = valueRegion.getStart()
                    + ((XMLElement) attr.getParent()).getStartTagRegion().getStart();
                }
            }
            break;
        case 4:
            {
                // Skip "<![CDATA[" and, when closed, "]]>".
                INodeRegion region = node.getRegion();
                // Example: a region from 10 to 30 gives offset 19 and length 11, or 8 when the
                // section is closed.
                offset = region.getStart() + 9;
                length = region.getEnd() - offset;

                if (((XMLCDATA) node).isClosed())
                {
                    length -= 3;
                }
                break;
            }
        case 5:
            {
                // Skip "<!--" and "-->".
                INodeRegion region = node.getRegion();
                offset = region.getStart() + 4;
                // An unterminated region can make this length negative, and the final check then
                // returns null.
                length = region.getEnd() - offset - 3;
                break;
            }
        case 3:
            // Only element nodes without children qualify. The range is the text between the start
            // and end tags, or an empty range at the start tag end when there is no end tag.
            if (Node.ELEMENT_NODE == node.getNodeType() && node.getChildrenCount() == 0)
            {
                XMLElement elem = (XMLElement) node;
                INodeRegion startTagRegion = elem.getStartTagRegion();

                if (startTagRegion != null)
                {
                    offset = startTagRegion.getEnd();
                    INodeRegion endTagRegion = elem.getEndTagRegion();

                    if (endTagRegion != null)
                    {
                        length = endTagRegion.getStart() - offset;
                    }
                }
            }
            break;
        default:
            break;
        }

        if (offset != -1)
        {
            // With no buffer, no trimming is done and a range with zero or positive length is
            // returned as computed.
            if (length > 0 && buffer != null)
            {
                if (Node.ATTRIBUTE_NODE == node.getNodeType())
                {
                    // Drop the surrounding quotes of an attribute value.
                    if (buffer.get(offset) == buffer.get(offset + length))
                    {
                        // Equal characters at both ends mean a closing quote is present, so the
                        // last character is dropped too. The opening quote is skipped by offset++
                        // in either case.
                        length--;
                    }
                    offset++;
                }

                if (length > 0)
                {
                    return new Point(offset, length);
                }
            }
            // Reached when trimming leaves nothing or the length was zero from the start: an empty
            // range is still returned, while a negative length gives null.
            if (length >= 0)
            {
                return new Point(offset, length);
            }
        }
        return null;
    }

    /**
     * Document offset the provider was created for; getPosition and the attribute search resolve
     * the script around it.
     */
    protected int fOffset;
    protected XMLModel fModel;

    /**
     * Created lazily by getLexer() and kept once non-null. fStart and fEnd are set only at the
     * same time as this field.
     */
    private BufferedScanner fLexer;
    private PositionInfo fPosition;
    private int fStart = -1;
    private int fEnd;

    public LexerProvider(XMLModel model, int offset)
    {
        fModel = model;
        fOffset = offset;
    }

    /**
     * Gets the offset where the script source begins, or -1 if no lexer
     * has been created.
     */
    public int getStart()
    {
        return fStart;
    }

    /**
     * Gets the offset after the end of the source.
     */
    public int getEnd()
    {
        return fEnd;
    }

    public BufferedScanner getLexer()
    {
        if (fLexer == null)
        {
            PositionInfo p = getPosition();
            Object node = p.node;

            if (node != null && isScript())
            {
                // For attribute script the position names the element, so the attribute holding
                // fOffset must still be found.
                if (p.nodeType == 100)
                {
                    // Find the attribute whose value contains the offset.
                    XMLElement elem = (XMLElement) node;
                    int attrCount = elem.getAttrCount();
                    XMLAttr[] attrs = elem.getAttrs();
                    int start = elem.getStartTagRegion().getStart();
                    // Value regions are relative to the start tag, so fOffset is made relative as
                    // well before comparing.
                    int tagOffset = fOffset - start;

                    for (int i = 0; i < attrCount; i++)
                    {
                        XMLAttr a = attrs[i];
                        INodeRegion valueRegion = a.getValueRegion();

                        if (valueRegion != null)
                        {
                            // Attributes are checked in array order. Once a value starts past the
                            // offset, null is returned without caching, so the next call searches
                            // again. If no value contains the offset, node stays the element, for
                            // which getSourceRange gives no range.
                            if (valueRegion.getStart() > tagOffset)
                            {
                                return null;
                            }
                            if (valueRegion.getEnd() > tagOffset)
                            {
                                node = a;
                                break;
                            }
                        }
                    }
                }

                fLexer = getLexer(p.nodeType, (XMLNode) node);
                if (fLexer != null)
                {
                    fStart = fLexer.getSourceOffset();
                    // eofPosition is added to the start to give the offset just past the source.
                    fEnd = fStart + fLexer.eofPosition;
                }
            }
        }
        return fLexer;
    }

    protected BufferedScanner getLexer(int nodeType, XMLNode node)
    {
        int flags = 0;
        // The lexer is always built for JavaScript 1.6 here, whatever source level getManager
        // would choose.
        int sourceLevel = Context.JS_1_6;
        IBuffer buffer = fModel.getBuffer();
        Point sr = getSourceRange(nodeType, node, buffer);

        if (sr != null)
        {
            String source = null;

            switch (nodeType)
            {
            case 3:
            case 100:
                // Script in an element body or an attribute gets an extra scanner flag.
                flags = 4;
                break;
            default:
                break;
            }

            // Only a positive length reads the buffer. A zero length gives an empty source, so an
            // empty script still gets a lexer.
            if (sr.y > 0)
            {
                source = getSource(buffer, sr);
            }

            if (source == null && sr.y == 0)
            {
                source = ""; //$NON-NLS-1$
            }

            if (source != null)
            {
                BufferedScanner lexer = new BufferedScanner(sourceLevel);

                // Setting the source offset to the range start lets lexer positions, and getStart,
                // map back to document offsets.
                lexer.setSourceOffset(sr.x);
                lexer.setSource(source.toCharArray());
                if (flags != 0)
                {
                    lexer.flags |= flags;
                }
                // prepare() is called only after the source and flags are in place.
                lexer.prepare();
                return lexer;
            }
        }
        return null;
    }

    public IPath getPath()
    {
        return fModel.getPath();
    }

    public ScriptManager getManager()
    {
        Context context = getContext();
        // Falls back to JavaScript 1.6 when there is no context.
        return ScriptManager.getManager(context == null ? Context.JS_1_6 : context.getSourceLevel());
    }

    protected String getSource(IBuffer buffer, Point range)
    {
        // A zero length returns the empty string without reading the buffer.
        if (range.y == 0)
        {
            return ""; //$NON-NLS-1$
        }

        return buffer.get(range.x, range.y);
    }

    protected PositionInfo getPosition()
    {
        // The node lookup runs once, and later calls reuse the cached PositionInfo.
        if (fPosition == null)
        {
            fPosition = new PositionInfo();
            XMLUtils.findNode(fModel, fOffset, fPosition);
        }
        return fPosition;
    }

    /**
     * Lets subclasses decide whether the position holds script; when it returns false, getLexer()
     * creates nothing.
     */
    protected abstract boolean isScript();
}
