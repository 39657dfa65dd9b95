/*
 * Checked exception holding a file name and a message, which toString renders as "ProbDivException
 * - File: <fname>: <msg>".
 */
package org.talsalor.scoring;

class ProbDivException
    extends Exception
{
    private static final long serialVersionUID = 1L;
    
    private String fname = null;
    private String msg = null;

    public ProbDivException (String fname, String msg)
    {
	this.fname = fname;
	this.msg = msg;
    }

    public String toString ()
    {
	StringBuffer buf = new StringBuffer ();
	buf.append ("ProbDivException - File: ");
	buf.append (fname);
	buf.append (": ");
	buf.append (msg);
	return buf.toString ();
    }
}
