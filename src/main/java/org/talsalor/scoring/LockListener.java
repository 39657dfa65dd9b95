/*
 * Callback type that is handed a LockEvent describing a lock state change.
 */
package org.talsalor.scoring;

public interface LockListener
{
  void lockChanged(LockEvent le);

}
