/*
 * Lets an implementing type supply its accelerator characters as an array.
 */
package org.dalvibex.swing;

public interface MultiKeyEnum {
    public char [] getAccelerators();
}
