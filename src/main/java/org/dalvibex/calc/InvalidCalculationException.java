/*
 * Checked exception for failed calculations, always carrying the message "Error in calculation".
 */
package org.dalvibex.calc;

public class InvalidCalculationException extends Exception
{
  public InvalidCalculationException()
  {
    super("Error in calculation");
  }
}
