package org.dalvibex.util;

/**
 * An object that can give a text form of itself, as used by
 * StringUtils.join.
 */
public interface Stringable {
    /**
     * @return the text form of this object.
     */
    public String createString();

    /* end Stringable */
}
