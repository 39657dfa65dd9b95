/*
 * Holds an instant challenge's name, code and ordered score items and maps them to and from a
 * miniXML tag tree saved as IC_<code>.xml. The code is upper-cased on every assignment. Items
 * enter through addItem both from the editor and when parsed, so their names are normalized either
 * way.
 */
package org.talsalor.scoring.icdet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.Taggable;
import org.dalvibex.miniXML.XMLData;

public class IC_Challenge extends Taggable {
  private String name, code;
  private List<IC_ScoreItem> items;
  
  private static final String MAIN_TAG = "ic_challenge";
  private static final String NAME_ATTR = "chall_name";
  private static final String CODE_ATTR = "chall_code";

  /**
   * The asserts run only with assertions enabled, but a null code still fails at toUpperCase. The
   * item list is copied, so later changes to the caller's list do not reach this object.
   */
  public IC_Challenge(String name, String code, List<IC_ScoreItem> items) {
    assert name != null : "IC_Challenge.name must not be null";
    assert code != null : "IC_Challenge.code must not be null";
    assert isValidCode(code) : "IC_Challenge.code is invalid";
    this.name = name;
    this.code = code.toUpperCase();
    this.items = new ArrayList<IC_ScoreItem>(items);
  }

  public IC_Challenge(String name, String code) {
    this(name, code, Collections.<IC_ScoreItem>emptyList());
  }

  /**
   * Accepts 2 to 4 ASCII letters or digits: "ab1" passes, while "a" and "ab-1" fail. Case is not
   * checked, since the setters upper-case the code.
   */
  public static boolean isValidCode(String code) {
    if ( code == null ) return false;
    return code.matches("^\\p{Alnum}{2,4}?$");
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code.toUpperCase();
  }
  
  /**
   * A read-only view; the list itself changes only through clearItems, addItem and setItems.
   */
  public List<IC_ScoreItem> getItems() {
    return Collections.unmodifiableList(items);
  }

  /**
   * Replaces the list with a copy, without the name normalization that addItem applies.
   */
  public void setItems(Collection<IC_ScoreItem>	items) {
    this.items = new ArrayList<IC_ScoreItem>(items);
  }

  public void clearItems() {
    items.clear();
  }

  /**
   * Trims the name and, for expanded-teamwork items, strips one trailing dot, so " Item A. "
   * becomes "Item A". The item passed in is itself modified.
   */
  public void addItem(IC_ScoreItem item) {
    //  Remove any spurious leading & trailing whitespace from the item name
    item.name = item.name.trim();

    //  Expanded-teamwork item names drop any trailing dot
    if ( item.type == IC_ScoreType.EXPANDED_TEAMWORK && item.name.endsWith(".") ) {
      item.name = item.name.substring(0, item.name.length()-1);
    }
    items.add(item);
  }

  public IC_ScoreItem getItem(int index) {
    return items.get(index);
  }

  public Iterator<IC_ScoreItem> iterator() {
    return items.iterator();
  }

  /**
   * Code "AB1" gives "IC_AB1.xml"; writeFile saves to this name.
   */
  public String getChallengeFilename() {
    StringBuffer buf = new StringBuffer(20);
    buf.append("IC_").append(code).append(".xml");
    return buf.toString();
  }

  /**
   * Code "AB1" with level "2" gives "IC_AB1_2.xml".
   */
  public String createDataFilename(String level) {
    StringBuffer buf = new StringBuffer(20);
    buf.append("IC_").append(code).append("_").append(level).append(".xml");
    return buf.toString();
  }
  
  /**
   * Builds a tag carrying the name and code attributes, with one sub-tag per item in list order;
   * any exception is rethrown unchecked.
   */
  public Tag createTag() {
    try {
      List<Tag>	iList = new ArrayList<Tag>();
      for ( IC_ScoreItem	item : items ) {
        iList.add(item.createTag());
      }

      // Name and code attributes
      List<Attribute> aList = new ArrayList<Attribute>();
      aList.add(new Attribute(NAME_ATTR, name));
      aList.add(new Attribute(CODE_ATTR, code));

      // Return the tag
      return new Tag(
        MAIN_TAG,
        aList,
        iList
      );
    }
    catch ( Exception e ) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Rejects a root tag of any other name, then reads the name and code and adds the item from each
   * ICScore sub-tag through addItem, so loaded names are normalized too.
   */
  public static IC_Challenge parseXML(Tag tag) throws Exception {
    if ( ! tag.getTag().equals(MAIN_TAG) ) {
      throw new Exception("Main tag expected: " + MAIN_TAG + "; saw: " + tag.getTag());
    }
    IC_Challenge	challenge = new IC_Challenge(
      tag.getMandatoryAttribute(NAME_ATTR),
      tag.getMandatoryAttribute(CODE_ATTR)
    );

    for ( Tag t : tag.getSubTags("ICScore") ) {
      challenge.addItem(IC_ScoreItem.parseXML(t));
    }
    
    return challenge;
  }

  public static IC_Challenge readFile(String filename) throws Exception {
    XMLData data = new XMLData(filename);
    data.parseFile();
    return parseXML(data.getMainTag());
  }

  public void writeFile() throws Exception {
    XMLData data = new XMLData(getChallengeFilename());
    data.setMainTag(createTag());
    data.writeFile();
    data.close();
  }
}
