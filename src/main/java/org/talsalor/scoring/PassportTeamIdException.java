/*
 * Carries an out-of-range team identifier; getMessage and toString both report it with a leading
 * minus, so value 5 gives "The team identifier -5 is outside the limit."
 */
package org.talsalor.scoring;

public class PassportTeamIdException extends Exception {
	private int value = 0 ;
	
	public PassportTeamIdException( int value ) {
		super() ;
		this.value = value ;
	}
	
	public int getValue() {
		return value ;
	}
	
	public String getMessage() {
		return "The team identifier -" + value +" is outside the limit." ;
	}
	
	public String toString() {
		return this.getMessage() ;
	}
}
