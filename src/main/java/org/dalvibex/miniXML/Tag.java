/*
 * Models one XML element: a checked name, attributes kept in insertion order, and content that may
 * be null, a single value, an array or a List. Attributes live in a map for lookup and in a
 * parallel name list for ordering, and setAttributes replaces both together. Content is flattened
 * on demand into a cached list that the sub-tag searches walk, and setData clears that cache.
 * toString serializes the element through emit and emitTagData, which call each other recursively
 * so each nested Tag is written one indent level deeper.
 */
package org.dalvibex.miniXML;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dalvibex.swing.Catcher;

public class Tag {
  /**
   * Assigned only through setTag, so after construction it always holds a name that passed
   * XMLUtils.isValidName.
   */
  private String tag= null;
  private Object data= null;
  /**
   * Kept in step with attrOrder: addAttribute appends each name to the list and puts the same key
   * in the map.
   */
  private HashMap<String, String> attributes= null;
  private ArrayList<String> attrOrder= null;
  /**
   * Flattened view of data; null means not built yet, and getDataVec builds it.
   */
  private List<Object> dataVec= null;

  /**
   * Spaces per nesting level, so level 2 indents by 8 spaces.
   */
  private final static int indentSpaces= 4;

  private Tag() {
    tag= null;
    data= null;
    attributes= new HashMap<String, String>();
    attrOrder= new ArrayList<String>();
  }

  /**
   * Each constructor sets the name, then the attributes, then the content, so a bad name fails
   * before any attribute is checked.
   */
  public Tag(String tag, Attribute attrs, Object data) throws XMLException {
    setTag(tag);
    setAttributes(attrs);
    setData(data);
  }

  public Tag(String tag, List<?> attrs, Object data) throws XMLException {
    setTag(tag);
    setAttributes(attrs);
    setData(data);
  }

  public Tag(String tag, Attribute[] attr, Object data) throws XMLException {
    setTag(tag);
    setAttributes(attr);
    setData(data);
  }

  public Tag(String tag, Object data) throws XMLException {
    this(tag, Attribute.NONE, data);
  }

  /**
   * Content is null, so the element serializes as a self-closing tag such as "<name/>".
   */
  public Tag(String tag) throws XMLException {
    this(tag, Attribute.NONE, null);
  }

  public String getTag() {
    return tag;
  }

  /**
   * Rejects null and any name failing XMLUtils.isValidName; "1abc" fails because a digit cannot
   * start a name.
   */
  public void setTag(String v) throws XMLException {
    if (v == null)
      throw new TagException("null tags are invalid");

    if (!XMLUtils.isValidName(v))
      throw new TagException("Invalid XML Tag Name: " + v);

    tag= v;
  }

  /**
   * Fresh collections discard any earlier attributes. Accepts one Attribute, an Attribute array or
   * a List of Attributes, and null means none. A List element that is not an Attribute fails its
   * cast, and any other argument type throws Error rather than XMLException.
   */
  public final void setAttributes(Object attrs) throws XMLException {
    attributes= new HashMap<String, String>();
    attrOrder= new ArrayList<String>();
    int i;
    if (attrs != null) {
      if (attrs instanceof Attribute)
        addAttribute((Attribute)attrs);
      else if (attrs instanceof Attribute[]) {
        Attribute arr[]= (Attribute[])attrs;
        for (i= 0; i < arr.length; i++)
          addAttribute(arr[i]);
      } else if (attrs instanceof List<?>) {
        List<?> vec= (List<?>)attrs;
        for (i= 0; i < vec.size(); i++)
          addAttribute((Attribute)vec.get(i));
      } else
        throw new Error("Invalid attribute class passed to Tag:  " +
            attrs.getClass());
    }
  }

  /**
   * The duplicate check runs before the null-value check, and both run before anything is stored,
   * so a rejected attribute leaves the tag unchanged. Name matching is exact and case-sensitive.
   */
  public final void addAttribute(Attribute attr) throws XMLException {
    String name= attr.getName();
    String val= attr.getValue();
    if (attributes.containsKey(name))
      throw new TagException("Duplicate attribute: " + attr);

    if (val == null)
      throw new TagException("NONE attribute value not allowed");

    attrOrder.add(name);
    attributes.put(name, val);
  }

  public final void addAttribute(String name, String val) throws XMLException {
    addAttribute(new Attribute(name, val));
  }

  public void delAttribute(String name) {
    attributes.remove(name.toLowerCase());
    attrOrder.remove(name.toLowerCase());
  }

  /** Remove and then add the specified attribute
   * @throws XMLException */
  public void changeAttribute(String name, String val) throws XMLException {
    // Deleting first keeps addAttribute's duplicate check from rejecting the name, and the
    // attribute moves to the end of the order.
    delAttribute(name);
    addAttribute(name, val);
  }

  /** Get all attributes in original order */
  public List<Attribute> getAttributes() {
    // Builds new Attribute objects in insertion order into a new list. An attribute that fails to
    // build is reported through the Catcher dialog and left out.
    List<Attribute> list= new ArrayList<Attribute>();
    for (int i= 0; i < attrOrder.size(); i++) {
      String key= (String)attrOrder.get(i);
      try {
        list.add(new Attribute(key, (String)attributes.get(key)));
      } catch (Exception e) {
        Catcher.getInstance().showDialog(e);
      }
    }
    return list;
  }

  /** Return null if attribute not found */
  public String getAttribute(String name) {
    // Exact, case-sensitive map lookup.
    Object obj= attributes.get(name);
    return obj == null ? null : obj.toString();
  }

  /** Throw exception if attribute not found */
  public String getMandatoryAttribute(String name) throws XMLException {
    Object obj= attributes.get(name);
    if (obj == null)
      throw new TagException("Mandatory attribute \"" + name +
          "\" not found in tag <" + tag + ">");

    return obj.toString();
  }

  /** Return true if attribute exists */
  public boolean attributeFound(String name) {
    return attributes.containsKey(name);
  }

  public Object getData() {
    return data;
  }

  /**
   * Needs non-null data, because it calls toString on the content directly.
   */
  public String getDataString() {
    return data.toString();
  }

  public void setData(Object v) throws XMLException {
    // Only String content goes through the UTF-8 check; other content types are stored unchecked.
    if (v instanceof String && !XMLUtils.isValidUTF8((String)v))
      throw new XMLException("Tag value is not UTF-8");

    data= v;
    // Clears the cache so the next search or iteration rebuilds it from the new content.
    dataVec= null;
  }

  /**
   * Builds the cache on first use. Null content gives an empty list, and an array or List has its
   * elements copied one level deep. Any other value becomes a single element, so "text" gives
   * ["text"] and Tag[]{a, b} gives [a, b].
   */
  private final void getDataVec() {
    if (dataVec != null)
      return;

    dataVec= new ArrayList<Object>();
    if (data == null)
      return;

    if (data instanceof Object[])
      dataVec.addAll(Arrays.asList((Object[])data));
    else if (data instanceof List<?>)
      dataVec.addAll((List<?>)data);
    else
      dataVec.add(data);
  }

  public Iterator<Object> getTagData() {
    getDataVec();
    return dataVec.iterator();
  }

  /**
   * Looks only at direct children and skips non-Tag items such as text. It returns the first child
   * whose name equals name exactly.
   */
  public Tag getSubTag(String name) {
    Iterator<Object> iter= getTagData();
    while (iter.hasNext()) {
      Object o= iter.next();
      if (o instanceof Tag) {
        Tag t= (Tag)o;
        if (t.tag.equals(name))
          return t;
      }
    }
    return null;
  }

  /**
   * Uses the same matching as getSubTag but collects every match, and it returns null, not an
   * empty array, when nothing matches.
   */
  public Tag[] getSubTags(String name) {
    Iterator<Object> iter= getTagData();
    List<Tag> list= new ArrayList<Tag>();
    while (iter.hasNext()) {
      Object o= iter.next();
      if (o instanceof Tag) {
        Tag t= (Tag)o;
        if (t.tag.equals(name))
          list.add(t);
      }
    }
    if (list.size() == 0)
      return null;
    return (Tag[])list.toArray(new Tag[list.size()]);
  }

  /**
   * Counts with the same matching as getSubTags, and returns 0 when nothing matches.
   */
  public int countSubTags(String name) {
    Iterator<Object> iter= getTagData();
    int count= 0;
    while (iter.hasNext()) {
      Object o= iter.next();
      if (o instanceof Tag) {
        Tag t= (Tag)o;
        if (t.tag.equals(name))
          count++;
      }
    }
    return count;
  }

  /** Look for a mandatory subtag */
  public Tag getMandatorySubTag(String name) throws XMLException {
    Tag t= getSubTag(name);
    if (t == null)
      throw new TagException("Mandatory tag <" + name + "> not found");
    return t;
  }

  private void indent(StringBuffer buf, int level) {
    int i;
    // Writes level times indentSpaces spaces, so level 3 gives 12.
    for (i= level * indentSpaces; i > 0; i--)
      buf.append(' ');
  }

  /**
   * Arrays and Lists are written item by item at the same level, then followed by a newline and
   * indent so the closing tag lines up with the opening one. A nested Tag starts on its own line
   * one level deeper, and any other value is written through toString with entities escaped. Null
   * items write nothing.
   */
  private void emitTagData(StringBuffer buf, Object obj, int level) {
    if (obj == null)
      return;
    int i;
    if (obj instanceof Object[]) {
      Object[] arr= (Object[])obj;
      for (i= 0; i < arr.length; i++)
        emitTagData(buf, arr[i], level);
      buf.append(XMLUtils.newLine);
      indent(buf, level);
    } else if (obj instanceof List<?>) {
      List<?> vec= (List<?>)obj;
      Iterator<?> iter= vec.iterator();
      while (iter.hasNext())
        emitTagData(buf, iter.next(), level);
      buf.append(XMLUtils.newLine);
      indent(buf, level);
    } else if (obj instanceof Tag) {
      // Each child element starts on a fresh line, and emit adds the deeper indent.
      buf.append(XMLUtils.newLine);
      ((Tag)obj).emit(buf, level + 1);
    } else
      buf.append(XMLUtils.addEntities(obj.toString()));
  }

  private void emit(StringBuffer buf, int level) {
    // The outermost element is written with no leading spaces.
    if (level > 0)
      indent(buf, level);
    buf.append("<");
    buf.append(tag);

    if (attrOrder != null) {
      int i;
      for (i= 0; i < attrOrder.size(); i++) {
        String key= (String)attrOrder.get(i);
        try {
          Attribute attr;
          Object obj= attributes.get(key);
          // A Boolean value builds an Attribute with a null value, and any other value is cast to
          // String. An attribute that throws is reported through the Catcher dialog and left out
          // of the output.
          if (obj instanceof Boolean)
            attr= new Attribute(key, null);
          else
            attr= new Attribute(key, (String)obj);
          buf.append(" ");
          buf.append(attr);
        } catch (Exception e) {
          Catcher.getInstance().showDialog(e);
        }
      }
    }

    // Only null content gives "/>"; an empty string is not null and gives "<name></name>". Tag p
    // holding Tag[]{c} at level 0 traces to "<p>", newline, four spaces, "<c/>", newline, "</p>".
    if (data == null)
      buf.append("/>");
    else {
      buf.append(">");
      emitTagData(buf, data, level);
      buf.append("</");
      buf.append(tag);
      buf.append(">");
    }
  }

  public String toString() {
    StringBuffer buf= new StringBuffer();
    emit(buf, 0);
    return buf.toString();
  }

  /**
   * The hash comes from the serialized text, so two tags that print the same text hash the same.
   */
  public int hashCode() {
    return toString().hashCode();
  }

  /**
   * Extends XMLException, so callers that catch XMLException also receive these name and attribute
   * errors.
   */
  class TagException extends XMLException {
    public TagException(String msg) {
      super(msg);
    }
  }

  public String myName() {
    return "XML_TAG";
  }

  /**
   * Builds a tree that mixes nesting, attribute sets and text that needs escaping, wraps it in an
   * XMLData with the default header and writes it to the file named by the argument. It exits with
   * 0 on success, or prints the exception and exits with 1.
   */
  public static void main(String args[]) {
    if (args.length != 1) {
      System.out.println("Usage:  java Tag outputfile");
    }
    try {
      Attribute at1= new Attribute("attr1", "value"), at2=
          new Attribute("attr2", "complex <value>"), at3=
              new Attribute("attr3", "who cares?"), at4=
                  new Attribute("attr4", "attr4-attr");
      Attribute g1[]= { at1, at2 }, g2[]= { at1, at2, at3 };
      Tag st1= new Tag("st1", at4, "data-st1"), st2=
          new Tag("st2", at2, "\"data-st2\""), st3=
              new Tag("st3", at3, "data-st3 data-st3"), st4=
                  new Tag("st4", g1, "data-st4"), st5=
                      new Tag("st5", g2, "data-st5"), st6=
                          new Tag("st6", Attribute.NONE, "data-st6"), st7=
                              new Tag("st7", at1, "data-st7"), st8=
                                  new Tag("st8", at2, "data-st8"), st9=
                                      new Tag("nodata", g2, null);
      Tag gt1[]= new Tag[] { st1, st2 }, gt2[]=
          new Tag[] { st3, st4 }, ct1= new Tag("ct1", at1, gt1), ct2=
              new Tag("ct2", at2, gt2);
      Tag gt3[]= new Tag[] { ct1, ct2, st5, st6 },
          ct3= new Tag("ct3", at3, gt3);
      Tag gt4[]= new Tag[] { ct3, st7, st8, st9 },
          ct4= new Tag("ct4", g1, gt4);
      Tag gt5[]= new Tag[] { st7, st8, st9 },
          gt6[]= new Tag[] { ct1, ct2, ct3, ct4 },
          ct5= new Tag("ct5", g2, gt6);
      Tag t[]= new Tag[] {
          st1,
          st2,
          st3,
          st4,
          st5,
          st6,
          st7,
          st8,
          st9,
          ct1,
          ct2,
          ct3,
          ct4,
          ct5 };
      Tag main= new Tag("main", Attribute.NONE, t);
      XMLData data= new XMLData(null, main);
      data.setFileName(args[0]);
      data.writeFile();
      System.out.println("Created " + args[0]);
      System.exit(0);
    } catch (Exception e) {
      System.out.println("Exception: " + e);
      e.printStackTrace();
    }
    System.exit(1);
  }
}
