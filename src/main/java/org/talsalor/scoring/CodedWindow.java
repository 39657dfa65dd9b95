/*
 * A window that names itself with a code and exposes its bounds and extra state as a string.
 */
package org.talsalor.scoring;

import java.awt.Rectangle;

public interface CodedWindow
{
	public String getWindowCode();
	public Rectangle getBounds();
	public void setBounds(Rectangle bounds);
	public String getExtendedInfo();
	public void setExtendedInfo(String extendedInfo);
}
