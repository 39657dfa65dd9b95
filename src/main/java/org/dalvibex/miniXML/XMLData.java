/*
 * Holds one XML document (header, optional comment, optional doctype and root Tag) together with
 * the file name used for reading and writing. The parse methods run a Parser over a file, a
 * classpath resource or a string, then copy the header, doctype and root tag from the Parser's
 * result into this object. writeFile serializes through toString into a temporary file and then
 * renames it over the target. The parser and writer are kept in fields while in use and released
 * by close, which every parse method calls in a finally block.
 */
package org.dalvibex.miniXML;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import org.dalvibex.util.FileUtils;

/**
 * A parsed XML file, with header, docType, comment and main tag.
 */
public class XMLData {
  /**
   * Never null, because the constructor and setHeader substitute Header.DEFAULT_HEADER for null.
   */
  private Header header= null;
  private Tag mainTag= null;
  private DocType docType= null;
  private String fileName= null;
  /**
   * Written straight after the header by toString.
   */
  private Header comment= null;

  private PrintWriter wtr= null;
  private Parser parser= null;

  /**
   * Resources are looked up from the classpath root, so "orders.xml" becomes "/xml/orders.xml".
   */
  private static final String JARFILE_XML_PREFIX= "/xml/";

  public XMLData(Header header, Tag mainTag) {
    this.header= (header == null ? Header.DEFAULT_HEADER : header);
    this.mainTag= mainTag;
    this.fileName= null;
    this.comment= null;
    this.docType= null;
  }

  public XMLData() {
    this(null, null);
  }

  /**
   * Only records the name; nothing is read until a parse method is called.
   */
  public XMLData(String fileName) {
    this(null, null);
    this.fileName= fileName;
  }

  public XMLData(File file) {
    this(null, null);
    this.fileName= file.getAbsolutePath();
  }

  public Header getHeader() {
    return header;
  }

  public void setHeader(Header v) {
    header= (v == null ? Header.DEFAULT_HEADER : v);
  }

  public Tag getMainTag() {
    return mainTag;
  }

  public void setMainTag(Tag v) {
    mainTag= v;
  }

  public DocType getDocType() {
    return docType;
  }

  public void setDocType(DocType v) {
    docType= v;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String v) {
    fileName= v;
  }

  public void setFileName(File v) {
    fileName= v.getAbsolutePath();
  }

  public Header getComment() {
    return comment;
  }

  public void setComment(Header v) {
    comment= v;
  }

  /** Parses the file or the class resource under /xml/, trying the file
   * first if fileFirst is set.
   * 
   * @throws Exception */
  public void parseJarfile(boolean fileFirst) throws Exception {
    // With fileFirst, an existing file wins, then the resource, and otherwise
    // FileNotFoundException is thrown. Without it, the resource is tried first and the file is the
    // fallback.
    if (fileFirst) {
      File file= new File(fileName);
      if (file.exists()) {
        parseFile();
        return;
      }

      if (!parseJarfile())
        throw new FileNotFoundException(fileName);
    } else {
      if (!parseJarfile())
        parseFile();
    }
  }

  /**
   * Returns false and leaves all fields unchanged when the resource does not exist; returns true
   * once the fields have been replaced.
   */
  private boolean parseJarfile() throws Exception {
    try {
      String resourceName= JARFILE_XML_PREFIX + fileName;
      InputStream stream= XMLData.class.getResourceAsStream(resourceName);

      if (stream == null)
        return false;

      parser= new Parser(stream);
      // The parsed result is a separate XMLData; only its header, doctype and root tag are copied,
      // so this object's comment and fileName stay as they were.
      XMLData rec= parser.parse();
      this.header= rec.header;
      this.docType= rec.docType;
      this.mainTag= rec.mainTag;
    } finally {
      close();
    }
    return true;
  }

  public boolean parseString(String s) throws Exception {
    try {
      // The text is encoded as UTF-8 bytes before the Parser reads it.
      InputStream stream= new ByteArrayInputStream(s.getBytes("UTF-8"));

      if (stream == null)
        return false;

      parser= new Parser(stream);
      XMLData rec= parser.parse();
      this.header= rec.header;
      this.docType= rec.docType;
      this.mainTag= rec.mainTag;
    } finally {
      close();
    }
    return true;
  }

  public void parseFile() throws XMLException, IOException, ParseException {
    try {
      // A name is required here because this method, unlike the other constructors' fields, is the
      // only source of the path.
      if (fileName == null)
        throw new XMLException("XMLData.parseFile() called with no file name");

      parser= new Parser(fileName);
      XMLData rec1= parser.parse();
      this.header= rec1.header;
      this.docType= rec1.docType;
      this.mainTag= rec1.mainTag;
    } finally {
      close();
    }
  }

  /**
   * Puts a line separator only between pieces, never before the first one.
   */
  private final void append(StringBuffer buf, String str) {
    if (buf.length() > 0)
      buf.append(XMLUtils.newLine);
    buf.append(str);
  }

  /**
   * Errors while closing are ignored, and both fields are cleared either way, so calling close
   * again does nothing.
   */
  public void close() {
    try {
      if (wtr != null)
        wtr.close();
      if (parser != null)
        parser.close();
    } catch (Exception e) {
    }
    wtr= null;
    parser= null;
  }

  public void writeFile() throws XMLException, IOException {
    if (fileName == null)
      throw new XMLException("XMLData.writeFile() called with no file name");

    // A default comment is added only for this write.
    boolean tempComment= false;

    // The target file stays untouched until the write finishes; "out.xml" is first written as
    // "out.xml.X".
    String tempFileName= fileName + ".X";
    wtr= new PrintWriter(new File(tempFileName), "UTF-8");
    if (comment == null) {
      comment= new Header(1, "Created by org.dalvibex.miniXML.XMLData");
      tempComment= true;
    }

    wtr.println(toString());
    // PrintWriter does not throw on I/O errors, so checkError is how a failed write is detected;
    // it also flushes the writer.
    boolean writeFailed= wtr.checkError();

    if (tempComment) {
      // Restores null so later toString calls and writes do not carry the default comment.
      comment= null;
    }

    // Close before we rename the file.
    close();
    if (writeFailed)
      throw new IOException("Error writing " + tempFileName);

    // Move the temporary file into place.
    File tmpFile= new File(tempFileName);
    if (tmpFile.exists()) {
      FileUtils.renameFile(tmpFile, new File(fileName));
    }
  }

  /**
   * Order is header, comment, doctype followed by a blank line, then the root tag; each piece
   * after the first is separated by a line separator.
   */
  public String toString() {
    StringBuffer buf= new StringBuffer();
    if (header != null)
      buf.append(header.toString());
    if (comment != null)
      append(buf, comment.toString());
    if (docType != null) {
      append(buf, docType.toString());
      append(buf, XMLUtils.newLine);
    }
    if (mainTag != null)
      append(buf, mainTag.toString());
    return buf.toString();
  }

  /**
   * Copies one XML file to another by parsing the first argument and writing to the second, and
   * exits with 1 on a usage or processing error.
   */
  public static void main(String[] args) {
    if (args.length != 2) {
      System.out.println("Usage:  java XMLData xmlfile.in xmlfile.out");
      System.exit(1);
    }

    try {
      XMLData data= new XMLData(args[0]);
      System.out.println("Parsing " + args[0]);
      data.parseFile();
      data.setFileName(args[1]);
      System.out.println("Creating " + args[1]);
      data.writeFile();
    } catch (Exception e) {
      System.out.println("* Exception: " + e);
      System.exit(1);
    }

    System.exit(0);
  }
}
