package org.dalvibex.miniXML;

/**
 * Class with a createTag() function so an object without the ability to extend can
 * have that functionality. Pass a reference to objects of this class.
 */
public abstract class Taggable {
  /**
   * Called again on each toString, so the XML always reflects the current state.
   */
  abstract public Tag createTag();

  public String toXMLString() {
    return createTag().toString();
  }

  public String toString() {
    return toXMLString();
  }
}
