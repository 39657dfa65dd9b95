package org.dalvibex.miniXML;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 *  Parser for a small (simple) subset of XML.
 *
 *       WARNING!!!
 *       This constructs the entire XML tree in memory, including all
 *       tags, data, attributes, etc.  Large XML files WILL eat memory.
 *       <p>
 *       <br>This parser supports the following features of XML:
 *       <ul>
 *       <li>XML header tags</li>
 *       <li>XML start and end tags</li>
 *       <li>User defined attributes associated with a tag</li>
 *       <li>XML data (tag contents)</li>
 *       <li>XML entities will be converted during parsing</li>
 *       <li>Comments</li>
 *       </ul>
 *
 *       <p>This parser does <b>not</b> support the following features of
 *       XML:</p>
 *       <ul>
 *       <li>DTD processing (the DOCTYPE is only stored)</li>
 *       <li>CDATA sections</li>
 *       <li>PIs (Processing Instructions)</li>
 *       <li>Processing of the document's header beyond syntax checking</li>
 *       </ul>
 *
 *       <p>Character encoding is limited to UTF-8.
 *
 *       <p>In (very) short, this parser is good for very small,
 *       simple XML files that use no special features.
 *
 */
public class Parser
{
    // states of the parser's state machine
    private static final int XML_BEGIN       = 0; // at beginning of input
    private static final int XML_BEGIN_TAG   = 1; // expecting first <tag>
    private static final int XML_ETAG        = 2; // expecting attr or /> or >
    private static final int XML_ANAME       = 3; //reading attribute name
    private static final int XML_AVAL_START  = 4; // looking for quote after
                                                   // attribute name and =
    private static final int XML_AVAL        = 5; //reading attribute value
    private static final int XML_DATA        = 6; // inside data
    private static final int XML_NEW_TAG     = 7; //expecting new tag
    private static final int XML_END         = 8; //expecting > after </tagname
    private static final int XML_HEADER      = 9; //inside <? tag
    private static final int XML_SPECIAL_START = 10; // just after <! to process comments and DOCTYPE
    private static final int XML_COMMENT     = 11; //inside comment
    private static final int XML_END_TAG     = 12; //expecting > after <tagname ... /
    private static final int XML_END_DATA    = 13; //called when inside XML_DATA and encounter <
    private static final int XML_CLOSE_TAG   = 14; // in a </tag
    private static final int XML_DTD         = 15; // inside DTD

    /**
     * The index must match the state constants above. The padding lines up debug output.
     */
    private static final String [] STATES = {
        "XML_BEGIN         ", 
        "XML_BEGIN_TAG     ",
        "XML_ETAG          ",
        "XML_ANAME         ",
        "XML_AVAL_START    ",
        "XML_AVAL          ",
        "XML_DATA          ",
        "XML_NEW_TAG       ",
        "XML_END           ",
        "XML_HEADER        ",
        "XML_SPECIAL_START ",
        "XML_COMMENT       ",
        "XML_END_TAG       ",
        "XML_END_DATA      ",
        "XML_CLOSE_TAG     ",
        "XML_DTD           "
    };

    private StreamTokenizer st      = null;
    private boolean         parsed  = false;
    private ArrayList       tags    = new ArrayList();
    private String          fileName = null;
    private LineNumberReader lrdr   = null;
    

    /**
     *  Constructor (create a new Parser object).
     *
     *  @param fileName         String containing the name of the
     *  file to read and parse.
     */
    public Parser(String fileName)
        throws IOException
    {
        this.fileName = fileName;
        lrdr = new LineNumberReader(
                   new InputStreamReader(
                       new FileInputStream(this.fileName), 
                       "UTF-8"));
        st = new StreamTokenizer(lrdr);
        parsed = false;
    }
    
    /**
     *  Constructor (create a new Parser object).
     *
     *  Create a new parser object for an InputStream.
     *
     *  @param stream   An InputStream object to read and parse
     */
    public Parser(InputStream stream)
        throws UnsupportedEncodingException
    {
        // Bytes from the stream are decoded as UTF-8.
        lrdr = new LineNumberReader(new InputStreamReader(stream, "UTF-8"));
        st = new StreamTokenizer(lrdr);
        parsed  = false;
    }

    /**
     *  Constructor (create a new Parser object).
     *
     *  Create a new parser object for a Reader.
     *
     *  @param lrdr   A Reader object to read and parse
     */
    public Parser(Reader lrdr)
    {
        // Wrapping in LineNumberReader gives line numbers in errors. The caller's Reader decides
        // the character decoding.
        this.lrdr = new LineNumberReader(lrdr);
        st = new StreamTokenizer(this.lrdr);
        parsed  = false;
    }
    
    
    /**
     *  close() - close a document which is being processed.
     */
    public void close()
    {
        // Failures on close are ignored.
        try{
            lrdr.close();
        }catch(Exception e){
            // just catch this and continue
        }
    }
    
    
    /**
     *  read a XML tag or attribute name (i.e. <...> or </...> or <..../>
     */
    private void readName()
    {
        // After resetSyntax every char is ordinary, so '<', '>', '/', '=', '?' and '!' each come
        // back as a single-char token. Whitespace between names is skipped.
        st.resetSyntax();
        st.wordChars('A', 'Z');
        st.wordChars('a', 'z');
        st.wordChars('0', '9');
        st.wordChars(':', ':');
        st.wordChars('-', '-');
        st.wordChars('_', '_');
        st.wordChars('.', '.');

        st.whitespaceChars(' ', ' ');
        st.whitespaceChars('\r', '\r');
        st.whitespaceChars('\n', '\n');
        st.whitespaceChars('\t', '\t');

        st.ordinaryChars('\f', '\f');
        st.slashSlashComments(false);
        st.slashStarComments(false);
        st.eolIsSignificant(false);
    }

    
    /**
     *  read an XML attribute
     */
    private void readAttribute()
    {
        st.resetSyntax();
        st.wordChars('A', 'Z');
        st.wordChars('a', 'z');
        st.wordChars('0', '9');
        st.wordChars(':', ':');
        st.wordChars('-', '-');
        st.wordChars('_', '_');
        st.wordChars('.', '.');

        // Control characters are ordinary; anything that is not a word
        // character (such as =) comes through as a single character.
        st.ordinaryChars(0x00, 0x1f);

        st.whitespaceChars(' ', ' ');
        st.whitespaceChars('\r', '\r');
        st.whitespaceChars('\n', '\n');
        st.whitespaceChars('\t', '\t');

        st.slashSlashComments(false);
        st.slashStarComments(false);
        st.eolIsSignificant(false);
    }

    /**
     *  read an XML attribute value
     */
    private void readAttributeValue()
    {
        // Chars 0x00..0xff are word chars, so whitespace inside a quoted value is kept. Chars
        // above 0xff stay ordinary and are checked and appended one at a time.
        st.resetSyntax();
        st.wordChars(0x00, 0xff);
        // We'll pick up the terminating \' or \" character
        // but will include the rest inside the attribute value.
        st.ordinaryChars('\'','\'');
        st.ordinaryChars('"','"');

        // This is an invalid attribute string
        st.ordinaryChars('<', '<');
        st.ordinaryChars('>', '>');

        st.slashSlashComments(false);
        st.slashStarComments(false);
        st.eolIsSignificant(false);
    }

    /**
     *  read XML Data
     */
    private void readData()
    {
        st.resetSyntax();
        st.wordChars(0x00, 0xff);
        // We'll pick up the terminating < character;
        // the rest is data.  A stray > is reported as an error.
        st.ordinaryChars('<', '<');
        st.ordinaryChars('>', '>');
        st.slashSlashComments(false);
        st.slashStarComments(false);
        st.eolIsSignificant(false);
    }

    /**
     *  read XML header
     */
    private void readHeader()
    {
        // Chars below 0x1b, including tab and newline, stay ordinary and are appended one at a
        // time. '?' and '>' come singly so the "?>" end can be detected.
        st.resetSyntax();
        st.wordChars(0x1b, 0xff);
        // We'll pick up the terminating ?> characters
        // but will include the rest inside the header.
        st.ordinaryChars('?', '?');
        st.ordinaryChars('>', '>');
        st.slashSlashComments(false);
        st.slashStarComments(false);
        st.eolIsSignificant(false);
    }

    /**
     *  read a XML comment
     */
    private void readComment()
    {
        // In comment and DOCTYPE syntax '-' and the range '!'..'-' are ordinary, so each '-'
        // arrives as its own token. That lets "<!--" and a closing "--" be matched exactly. Space,
        // tab and newline are also ordinary, so they are kept in the stored text.
        st.resetSyntax();
        st.wordChars(0x00, 0xff);
        // We'll pick up the terminating -->
        // (including trailing >)

        st.ordinaryChars('-', '-');
        st.ordinaryChars('!', '-');
        st.ordinaryChars('>', '>');
        st.ordinaryChars(' ', ' ');
        st.ordinaryChars('\n', '\n');
        st.ordinaryChars('\t', '\t');

        st.slashSlashComments(false);
        st.slashStarComments(false);
        st.eolIsSignificant(false);
    }


    /**
     *  parse an XML file and return the XML tree object
     */
    public XMLData parse()
        throws ParseException, IOException
    {
        Object obj = null;
        XMLData result = new XMLData();

        // The document is read in order: optional header, optional DOCTYPE, then the main tag.
        // Each parse(0) call picks up where the tokenizer stopped.
        try{
            if  ((obj=parse(0))==null){
                throw new ParseException(
                    "No data parsed from input file", 
                    fileName, lrdr.getLineNumber());
            }

            // Got the header tag
            if (obj instanceof Header){
                // Have header
                result.setHeader((Header)obj);

                // bump up to doctype or main
                obj = parse(0);
            }
        
            if(obj instanceof DocType){
                xmlDebug("found DocType!");
                
                // Have doctype
                result.setDocType((DocType)obj);

                // bump up to main tag
                obj = parse(0);
            }
        
            if (obj==null){
                throw new ParseException(
                    "No main (document) tag found in file",
                    fileName, lrdr.getLineNumber());
            }

            if(obj instanceof Tag){
                result.setMainTag((Tag)obj);
            }
        
            // Make sure no more data exists in the file
            int tkn = st.nextToken();
        
            if(tkn!=StreamTokenizer.TT_EOF){
                throw new ParseException(
                    "Unexpected data at end of file",
                    fileName, lrdr.getLineNumber());
            }
        
            return result;
        }catch(XMLException e){
            ParseException pe = 
                new ParseException(e, fileName, lrdr.getLineNumber());
            
            throw pe;
        }
    }

    /**
     *  utility to pushback the current token
     */
    private final void pushBack()
    {
        xmlDebug("PUSHING BACK!");
        st.pushBack();
    }
    
    /**
     *  given a string, return true if only whitespace, otherwise return false
     */
    private final boolean isAllWhiteSpace(String b)
    {
        for (int i=b.length()-1; i >= 0; i--){
            if (!Character.isSpaceChar(b.charAt(i)))
                return(false);
        }

        return(true);
    }
    

    /**
     *  given a string, append its contents to dBuf, converting any
     *  entities or character references.
     */
    private final void appendData(StringBuffer dBuf, String toAppend)
        throws XMLException
    {
        String s = XMLUtils.parseEntities(toAppend);
        if (dBuf.length() > 0 && !isAllWhiteSpace(s)){
            dBuf.append(' ');
        }
        dBuf.append(XMLUtils.parseEntities(toAppend));
    }
    

    /**
     *  recursive driver for parsing XML files.  
     *
     *  This is a simple state machine used to parse XML files.
     *  It either expects a header tag:
     *
     *   <?tagname  ... ?>
     *
     *  or an XML tag:
     *
     *      <tagname attribute=attribvalue...>
     *
     *  Anything other than this will throw an exception
     *
     */
    private Object parse(int level)
        throws XMLException, IOException
    {
        boolean done = false;
        StringBuffer buf = new StringBuffer();
        StringBuffer tBuf = new StringBuffer();
        StringBuffer aNameBuf = new StringBuffer();
        StringBuffer aValBuf = new StringBuffer();
        StringBuffer dataBuf = new StringBuffer();
        StringBuffer hdrBuf = new StringBuffer();
        StringBuffer workBuf = new StringBuffer();
        ArrayList    data = new ArrayList();
        ArrayList    attributes = new ArrayList();
        // Level 0 reads from the start of an item. Deeper levels start after the '<' that the
        // caller already consumed.
        int state = (level == 0)? XML_BEGIN : XML_BEGIN_TAG;
        int lastState = XML_BEGIN;
        char quoteChar = 0;

        readName();

        if (level > 0){
            xmlDebug("* New parse level: " + level);
        }

        while(!done){
            int c = -1;

            switch(c=st.nextToken()){
            case StreamTokenizer.TT_EOF:
                done = true;

                break;

            case StreamTokenizer.TT_WORD:
                if (!XMLUtils.isValidUTF8(st.sval)) {
                    throw new XMLException("Invalid character found in: <" +
                                           st.sval + ">");
                }
                buf.append(st.sval);
                break;

            case StreamTokenizer.TT_NUMBER:
                String v = String.valueOf(st.nval);
                if  (!XMLUtils.isValidUTF8(v)){
                    throw new XMLException("Invalid character found in: " +
                                           st.sval);
                }
                buf.append(v);
                break;
            // '\n' comes through as its own token only under comment syntax, where it is ordinary.
            case '\n':
                xmlDebug("EOL");
                buf.setLength(0);
                buf.append('\n');
                break;
            // Ordinary chars, including those above 0xff, are checked and appended singly.
            default:
                if (!XMLUtils.isValidUTF8Char((char) st.ttype))
                    throw new XMLException("Invalid character found in: " +
                                           st.sval);
                buf.append((char) st.ttype);
                break;
            }

            xmlDebug("State = " + STATES[state] + "buf = '" + buf + "'");

            if(buf.length() == 0)
                continue;
            
            // Each pass handles exactly one token in buf, and every branch that consumes it must
            // clear buf. The branch may also switch the tokenizer syntax for the next token; the
            // check after the switch reports any branch that leaves buf unconsumed.
            switch(state){
            case XML_BEGIN:
                if(buf.charAt(0) == '<'){
                    state = XML_BEGIN_TAG;
                    if(tBuf.length() > 0){
                        throw new XMLException("No end tag for <" + tBuf + ">");
                    }
                    tBuf.setLength(0);
                    aNameBuf.setLength(0);
                    aValBuf.setLength(0);
                    dataBuf.setLength(0);
                    attributes.clear();
                    buf.setLength(0);
                }else{
                    // A nested level hands back what it cannot parse by pushing the token back and
                    // returning null. Only the top level raises the error.
                    if(level > 0){
                        // Not top level so not a match
                        pushBack();
                        return(null);
                    }
                    throw new XMLException("Expecting start tag (<).  Got: " +
                                           buf);
                }
                break;

            case XML_BEGIN_TAG:
                if(buf.charAt(0) == '/'){
                    if(level > 0){
                        // Not top level so not a match
                        pushBack();
                        return(null);
                    }
                    throw new XMLException("Unexpected end tag <" + buf +
                                           "> found");
                }else if(buf.charAt(0) == '?' && level == 0){
                    state = XML_HEADER;
                    hdrBuf.setLength(0);
                    buf.setLength(0);
                    readHeader();
                }else if(buf.charAt(0) == '!'){
                    // A comment before the main tag returns to XML_BEGIN afterwards, so comments
                    // may precede the document tag.
                    lastState = XML_BEGIN;
                    state = XML_SPECIAL_START;
                    buf.setLength(0);
                    workBuf.setLength(0);
                    workBuf.append("<!");
                    readComment();
                }else{
                    tBuf.append(buf);
                    if (tBuf.toString().endsWith("/")){
                        /* Looks like <tag/> only... */
                        return(new Tag(
                                   tBuf.toString().substring(0, tBuf.length()-1),
                                   Attribute.NONE, null));
                    }

                    if (!XMLUtils.isValidName(tBuf.toString())){
                        throw new XMLException("Invalid tag name: " + tBuf);
                    }

                    buf.setLength(0);
                    state = XML_ETAG;
                    readName();
                }

                break;

            case XML_ETAG:
                if(buf.charAt(0) == '/')
                {
                    state = XML_END_TAG;
                    // Wait for end tag
                    readName();
                    buf.setLength(0);
                }else if(buf.charAt(0) == '>'){
                    state = XML_DATA;
                    // Data follows
                    readData();
                    buf.setLength(0);
                }else{
                    state = XML_ANAME;
                    // Attribute found
                    readAttribute();
                    aNameBuf.setLength(0);
                    aNameBuf.append(buf);

                    if (!XMLUtils.isValidName(aNameBuf.toString())){
                        throw new XMLException("Invalid attribute name: " +
                                               aNameBuf);
                    }
                    aValBuf.setLength(0);
                    buf.setLength(0);
                }
                break;

            case XML_ANAME:
                if(buf.charAt(0) == '='){
                    state = XML_AVAL_START;
                    // Wait for an attribute value
                    aValBuf.setLength(0);
                    readAttributeValue();
                    buf.setLength(0);
                }else{
                    throw new XMLException("Attribute " +
                                           aNameBuf +
                                           " found without value");
                }
                break;

            // In attribute value syntax whitespace is a word char, so the quote must follow '='
            // directly. The quote that opens the value is the only one that closes it; the other
            // quote kind is kept as part of the value.
            case XML_AVAL_START:
                quoteChar = buf.charAt(0);
                if(quoteChar != '\'' && quoteChar != '"'){
                    throw new XMLException(
                        "Attribute values MUST appear in quotes");
                }
                state = XML_AVAL;
                aValBuf.setLength(0);
                buf.setLength(0);
                break;
            
            case XML_AVAL:
                if(buf.charAt(0) == quoteChar){
                    attributes.add(
                        new Attribute(
                            aNameBuf.toString(),
                            XMLUtils.parseEntities(aValBuf.toString())));
                    state = XML_ETAG;
                    aNameBuf.setLength(0);
                    aValBuf.setLength(0);
                    buf.setLength(0);
                    // just after a attribute
                    readName();
                }else{
                    if(buf.charAt(0) == '>' || buf.charAt(0) == '<'){
                        throw new XMLException(
                            "Invalid character '" + buf.charAt(0) +
                            "' found in attribute value");
                    }
                    // Treat as ordinary part of attribute
                    aValBuf.append(buf);
                    buf.setLength(0);
                }

                break;

            // In data syntax every char up to 0xff except '<' and '>' is a word char. A text run
            // therefore arrives as one token, with whitespace kept.
            case XML_DATA:
                if(buf.charAt(0) == '<'){
                    buf.setLength(0);
                    state = XML_END_DATA;
                    readName();
                }else if(buf.charAt(0) == '>'){
                    throw new XMLException("Unexpected '>' found in input");
                }else{
                    appendData(dataBuf, buf.toString());
                    buf.setLength(0);
                }
                break;

            case XML_NEW_TAG:
                if(buf.charAt(0) == '<'){
                    throw new XMLException(
                        "Double << found when expecting a tag");
                }else if(buf.charAt(0) == '!'){
                    lastState = state;
                    state = XML_SPECIAL_START;
                    buf.setLength(0);
                    readComment();
                }else if(buf.charAt(0) == '?'){
                    throw new XMLException(
                        "<? tag found inside document tag");
                }else if(buf.charAt(0) == '/'){
                    state = XML_CLOSE_TAG;
                    buf.setLength(0);
                    readName();
                }else{
                    // StreamTokenizer.pushBack replays the same ttype and sval on the next
                    // nextToken, whatever syntax is set. So the tag name read here reaches the
                    // child parse() unchanged.
                    pushBack();
                    Object obj;
                    // The child starts in XML_BEGIN_TAG because the '<' was already consumed here.
                    // A null return means the child pushed its token back and did not match.
                    if ((obj=parse(level + 1)) != null) {
                        data.add(obj);
                        state = XML_DATA;
                        buf.setLength(0);
                        readData();
                    } else {
                        throw new XMLException("???");
                    }
                }
                break;
                
            // With no child tags the tag holds its text as a String. Otherwise all text between
            // children is joined into one string and added after the children, and only if it is
            // not blank. For example, <a>x<b/>y</a> gives data [Tag b, "x y"].
            case XML_END:
                if(buf.charAt(0) == '>'){
                    if(data.size() == 0){
                        return(new Tag(
                                   tBuf.toString(), 
                                   attributes, 
                                   dataBuf.toString()));
                    }else{
                        if (dataBuf.length() > 0) {
                            if (dataBuf.toString().trim().length() > 0) {
                                data.add(dataBuf.toString());
                            }
                        }
                        return(new Tag(tBuf.toString(), attributes, data));
                    }
                }else{
                    throw new XMLException(
                        "Expecting end tag (>); got: " + buf);
                }
                
            case XML_HEADER:
                // The header ends at the first '>', which must directly follow '?'. For <?xml
                // version="1.0"?> the stored text is: xml version="1.0".
                if(buf.charAt(0) == '>'){
                    if(hdrBuf.toString().endsWith("?")){
                        return(
                            new Header(
                                0, hdrBuf.toString().substring(
                                    0, hdrBuf.length()-1)));
                    }else{
                        throw new XMLException("Invalid end of header tag");
                    }
                }
                
                hdrBuf.append(buf);
                buf.setLength(0);

                break;

            // workBuf starts as "<!". For "<!--" the tokens are '-' then '-': after the first,
            // workBuf is "<!-" and the state stays here. A word token such as "DOCTYPE" gives
            // "<!DOCTYPE". Any other first token that is not '-' is rejected.
            case XML_SPECIAL_START:
                workBuf.append(buf);
                if(workBuf.toString().startsWith("<!DOCTYPE")){
                    state = XML_DTD;
                    buf.setLength(0);
                    readComment();
                    break;
                }

                // First check to see if "--" is after the ! if so its a comment
                if (buf.charAt(0) == '-'){
                    if (workBuf.toString().startsWith("<!--")){
                        state = XML_COMMENT;
                        workBuf.setLength(0);
                        buf.setLength(0);
                        readComment();
                    }
                }else{
                    throw new XMLException(
                        "Unsupported XML special tag: <!" +
                        buf + " was encountered.");
                }
                
                buf.setLength(0);
                
                break;

            case XML_COMMENT:
                // Once workBuf ends with "--", the next token must be '>'. For "<!-- x -->" the
                // tokens are ' ', 'x', ' ', '-', '-', '>'.
                if(workBuf.toString().endsWith("--")){
                    if(buf.charAt(0) == '>'){
                        // The comment ends by restoring the state it interrupted, along with the
                        // matching tokenizer syntax: data syntax inside a tag body, name syntax
                        // elsewhere.
                        state = lastState;
                        buf.setLength(0);
                        workBuf.setLength(0);
                        if (lastState == XML_DATA) {
                            readData();
                        } else {
                            readName();
                        }
                    }else{
                        throw new XMLException("Characters '--' illegal within a comment");
                    }
                }else{
                    workBuf.append(buf);
                    buf.setLength(0);
                }
                break;

            case XML_END_TAG:
                if(buf.charAt(0) == '>'){
                    return(new Tag(tBuf.toString(), attributes, null));
                }else{
                    throw new XMLException(
                        "Invalid character '/' in tag");
                }

            case XML_END_DATA:
                if(buf.charAt(0) == '!')
                {
                    lastState = XML_DATA;
                    state = XML_SPECIAL_START;
                    readComment();
                    workBuf.setLength(0);
                    workBuf.append("<!");
                    buf.setLength(0);
                    break;
                }

                // Must be another new tag
                pushBack();
                state = XML_NEW_TAG;
                readName();
                buf.setLength(0);
                break;

            case XML_CLOSE_TAG:
                // The close tag name must equal the open tag name exactly; case and prefix both
                // count.
                if(buf.toString().equals(tBuf.toString())){
                    buf.setLength(0);
                    state = XML_END;
                    readName();
                }else{
                    throw new XMLException(
                        "End tag </" + buf + "> found; expected </" +
                        tBuf + ">");
                }
                break;

            // The DOCTYPE text keeps "<!DOCTYPE" and everything up to and including the first '>'
            // seen.
            case XML_DTD:
                workBuf.append(buf);
                
                if( buf.charAt(0) == '>'){
                    return new DocType(workBuf.toString());
                }

                buf.setLength(0);
                break;
                
            default:
                throw new Error("Unexpected parser state: " + state);
            }

            if(buf.length() != 0)
                System.err.println("*** Buf not reset!");
        }

        // EOF is accepted only between items at the top level or while waiting for a tag. Any
        // other state reports what was left unfinished.
        if(state != XML_BEGIN && state != XML_NEW_TAG){
            String cause = "";
            switch(state){
            case XML_ETAG:
            case XML_ANAME:
            case XML_AVAL_START:
                cause = "Unterminated tag";
                break;

            case XML_AVAL:
                cause = "Unterminated attribute value";
                break;

            case XML_HEADER:
                cause = "Unterminated <? tag";
                break;

            case XML_COMMENT:
                cause = "Unterminated comment";
                break;

            default:
                cause = "incomplete document or extra data at end";
                break;
            }

            throw new XMLException(cause);
        }
        
        // A null return at level 0 means EOF was reached with no item; the public parse() turns
        // that into "No data parsed".
        return(null);
    }

    /**
     * Utility to output XML debug statements.  This output
     * will be directed to STDERR.  Debug statements will only appear
     * if XMLUtils.XML_DEBUG is set to true.
     *
     * @param msg String containing the debug message
     */
    private static final void xmlDebug(String msg)
    {
        if (XMLUtils.XML_DEBUG){
            System.err.println(msg);
        }
    }

    
    /**
     * main for Parser object.
     */
    public static void main(String[] args)
    {
        // With no arguments the parser reads stdin. Exit status is 0 on success and 1 on bad usage
        // or any exception. The parsed tree is discarded.
        try{
            Parser p;
            if(args.length == 0)
            {
                p = new Parser(System.in);
            }else{
                if(args.length != 1)
                {
                    System.out.println("Usage:  java Parser [filename.xml]");
                    System.exit(1);
                }
                p = new Parser(args[0]);
            }
            p.parse();
        }catch(Exception e){
            System.out.println(e);
            System.exit(1);
        }
        System.exit(0);
    }
}
