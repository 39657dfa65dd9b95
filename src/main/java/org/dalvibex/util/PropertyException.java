package org.dalvibex.util;

/**
 * A property / properties directory that is not properly set.
 */
class PropertyException extends Exception {
    private String prop;
    private String dir;
    private String error;

    /**
     * Create a PropertyException describing a problem with a particular
     * property.
     *
     * @param prop  an explicit property to blame, or null
     * @param dir   a directory in the problem, either that's the root of a
     *              value, or it's the sole culprit.
     * @param error description of the exact problem.
     */
    public PropertyException(String prop, String dir, String error) {
        this.prop = prop;
        this.dir = dir;
        this.error = error;
    }

    public String toString() {
        if (prop != null) {
            return "Property \"" + prop + "\" (" + dir + "): " + error;
        }
        return "Directory \"" + dir + "\": " + error;
    }

    /* end PropertyException */
}
