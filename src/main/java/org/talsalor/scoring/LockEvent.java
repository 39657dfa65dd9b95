/*
 * An unchanging value that pairs the object whose lock state changed with whether it is now
 * locked.
 */
package org.talsalor.scoring;

public class LockEvent
{
  private Object source;
  private boolean lockStatus;


  public LockEvent(Object source, boolean lockStatus)  {
    this.source = source;
    this.lockStatus = lockStatus;
  }


  public final Object getSource()  {
    return(source);
  }


  public final boolean isLocked()  {
    return(lockStatus);
  }

}
