package org.talsalor.scoring.icdet;

/**
 * Score Item Exception Class.
 *
 *
 */
class ScoreItemException extends Exception {
    
    /**
     * Constructor with error message param
     */
    public ScoreItemException(String msg) {
        super(msg);
    }



    @Override
    public String toString() {
        // Message only, without the class name.
        return getMessage();
    }
}
