/*
 * Parses, validates, formats and displays a two-part numeric membership number such as 36-38,
 * where the first part may be zero and is then left out. Parsing goes through parse, which the
 * String constructor wraps so that bad text gives an invalid instance instead of an exception.
 * Display widths come from preferences, loaded once into static formats by initialize; parse and
 * the copy constructor trigger this, and reinit reruns it. calcInvalid caches the validity flag,
 * which comparison, hashing and formatting read. getComponent lazily builds one Swing component
 * per instance, which the font and colour setters create on demand and style.
 */
package org.talsalor.scoring;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;

/**
 * Represents a team identification string.
 * 
 */
public class Passport {
	/**
	 * part1 is the optional first part (0 when absent) and part2 the required second; -1 in both
	 * marks text that did not parse.
	 */
	private int part1, part2 ;
	/**
	 * Swing view built lazily by getComponent and reused on later calls; label1, label2 and panel
	 * stay null when that layout does not use them.
	 */
	private JComponent component = null ;
	private JLabel label1 = null ;
	private JLabel label2 = null ;
	private JPanel panel = null ;
	/**
	 * Cached result of isInvalid, refreshed by calcInvalid; compare, hashCode, toString and
	 * getComponent read this field rather than recomputing it.
	 */
	private boolean invalid = false ;

	private static boolean initialized = false ;
	/**
	 * Static, so the old-style notice appears at most once per process across all instances.
	 */
	private static boolean haveShownOldStyleMessage = false ;
	
	/**
	 * Valid means part1 in 0..part1Limit and part2 in 1..part2Limit, that is 0..999 and 1..99999;
	 * a zero second part, as from "0" or "36-0", is invalid.
	 */
	public final boolean isInvalid() {
		return 
			part1 < 0 || part1 > part1Limit
			|| part2 <= 0 || part2 > part2Limit ;
	}

	/**
	 * Clears the widths and the guard so initialize rereads the width preferences and rebuilds
	 * every format.
	 */
	public static void reinit() {
		initialized = false ;
		digits1 = 
		digits2 = 0 ;
		initialize() ;
	}
	
	private final void calcInvalid() {
		invalid = isInvalid() ;
		toString() ;
	}
	
	
	// set by initialize()
	private static int digits1, digits2 ;
	/**
	 * Maximum digits per part; the limits and the XML formats use these, and the preference widths
	 * are clamped to them.
	 */
	private static final int DIGITS1_MAX = 3 ;
	private static final int DIGITS2_MAX = 5 ;
	private static int part1Limit, part2Limit ;
	private static final String INVALID = "INVALID" ;
	
	public static final String SEPARATOR = "-" ;
	
	private static DecimalFormat dfmt1 = null ;
	private static DecimalFormat dfmt2 = null ;
	
	private static DecimalFormat dfxml1 = null ;
	private static DecimalFormat dfxml2 = null ;
	
	/**
	 * Runs once until reinit. The limits come from the maxima, 10^3 - 1 = 999 and 10^5 - 1 =
	 * 99999, while the display widths come from preferences clamped to the maxima, so a preference
	 * of 7 for the second part becomes 5.
	 */
	private static void initialize() {
		
		if ( initialized ) {
			return ;
		}
		initialized = true ;
		
		digits1 = Prefs.getIntegerProperty( PrefName.PASSPORT_DIGITS1 ) ;
		digits2 = Prefs.getIntegerProperty( PrefName.PASSPORT_DIGITS2 ) ;
		part1Limit = ((int) Math.pow(10.0, (double) DIGITS1_MAX)) - 1 ;
		part2Limit = ((int) Math.pow(10.0, (double) DIGITS2_MAX)) - 1 ;
	
		if ( digits1 > DIGITS1_MAX ) {
			digits1 = DIGITS1_MAX ;
		}
		
		if ( digits2 > DIGITS2_MAX ) {
			digits2 = DIGITS2_MAX ;
		}
		// Display formats use the preference widths; the XML formats below always use the maximum
		// widths, so XML strings do not depend on preferences.
		dfmt1 = new DecimalFormat( StringUtils.stringRepeat( digits1, '0' ) ) ;
		dfmt2 = new DecimalFormat( StringUtils.stringRepeat( digits2, '0' ) ) ;

		dfxml1 = new DecimalFormat( StringUtils.stringRepeat( DIGITS1_MAX, '0' ) ) ;
		dfxml2 = new DecimalFormat( StringUtils.stringRepeat( DIGITS2_MAX, '0' ) ) ;
	}
	
	/**
	 * Starts invalid; only parse fills the parts, and parse also initializes the static formats
	 * the instance needs later.
	 */
	private Passport() {
		part2 = part1 = -1 ;
		invalid = true ;
	}
	
	/**
	 * Splits on the separator. One token gives 0 and the number ("38" gives 0/38), two give both
	 * parts ("36-38" gives 36/38), and three drop the last after checking that it is numeric.
	 * Empty tokens are skipped, so "36--38" is also two tokens. Non-numeric tokens throw
	 * NumberFormatException, and out-of-range parts throw an Exception.
	 */
	public static Passport parse( String mbr ) throws Exception {
		Passport result = new Passport() ;
		
		if ( ! initialized ) {
			Passport.initialize() ;
		}
		
		StringTokenizer tokenizer = new StringTokenizer( mbr, SEPARATOR ) ;
		int len = tokenizer.countTokens() ;
		
		switch( len ) {
			case 1 : // team number only
				result.part1 = 0 ;
				result.part2 = Integer.parseInt( tokenizer.nextToken() ) ;
				break ;
				
			case 2 : // typical membership number
				result.part1 = Integer.parseInt( tokenizer.nextToken() ) ;
				result.part2 = Integer.parseInt( tokenizer.nextToken() ) ;
				break ;
				
			case 3 : // old-style membership number; the team identifier is ignored
				result.part1 = Integer.parseInt( tokenizer.nextToken() ) ;
				result.part2 = Integer.parseInt( tokenizer.nextToken() ) ;
				// Parsed only so that a non-numeric third token still throws; the value is
				// discarded.
				Integer.parseInt( tokenizer.nextToken() ) ;
				
				if ( ! haveShownOldStyleMessage ) {
					Utils.showInfoMessage( "An old-style membership number has been encountered.\n"
							+ "The team identifier, e.g., \"-5\", will be ignored.\n"
							+ "Note that this may cause duplicate teams in a\n"
							+ "challenge-level, in which case, all but the first\n"
							+ "team will be ignored." ) ;
					haveShownOldStyleMessage = true ;
				}
				break ;
				
			// Also reached with zero tokens, as from an empty string or "-".
			default: throw new Exception( "Too many membership tokens" ) ;
		}
		
		// Validation runs after the switch so the range check sees the final parts.
		result.calcInvalid() ;
		
		if ( result.invalid ) {
			if ( result.part1 <= part1Limit  && result.part2 <= part2Limit
					&& result.part1 >= 0 && result.part2 > 0 ) {
				result = parse( mbr ) ;
			} else {
				throw new Exception( "Team number is invalid" ) ;
			}
		}
		
		return result ;
	}
	
	/**
	 * Never throws for bad text: any parse failure leaves -1/-1, which calcInvalid marks invalid,
	 * so callers must test isInvalid.
	 */
	public Passport( String mbr ) {
		part2 = part1 = -1 ;
		
		try {
			Passport tmp = Passport.parse( mbr ) ;
			part1 = tmp.part1 ;
			part2 = tmp.part2 ;
		} catch ( Exception ex ) {
			/* This is intentional */
			part2 = part1 = -1 ;
		}
		
		calcInvalid() ;
	}
	
	/**
	 * Copies only the parts; the component is not shared, so the copy builds its own on its first
	 * getComponent.
	 */
	public Passport( Passport passport ) {
		if ( ! initialized ) {
			Passport.initialize() ;
		}
		
		part1 = passport.part1 ;
		part2 = passport.part2 ;
		calcInvalid() ;
	}
	
	/**
	 * Unpadded, unseparated, and it ignores the invalid flag: 36/38 gives "3638" and 0/38 gives
	 * "038".
	 */
	public final String toDigits() {
		StringBuffer buf = new StringBuffer() ;
		buf.append( String.valueOf( part1 ) ) ;
		buf.append( String.valueOf( part2 ) ) ;
		return buf.toString() ;
	}
	
	public final String toString() {
		return toString( true ) ;
	}
	
	/**
	 * With the flag false, an invalid instance is formatted from its raw parts. The first part and
	 * separator appear only when that part is nonzero and its width is positive: with widths 3 and
	 * 5, 36/38 gives "036-00038" and 0/38 gives "00038".
	 */
	public final String toString( boolean invalidToString ) {
		if ( invalidToString && invalid ) {
			return INVALID ;
		}
		
		StringBuffer buf = new StringBuffer() ;
		String sep = SEPARATOR ;
		
		if ( part1 > 0 && digits1 > 0 ) {
			buf.append( dfmt1.format( part1 ) ).append( sep ) ;
		}
		
		buf.append( dfmt2.format( part2 ) ) ;
		return buf.toString() ;
	}

	/**
	 * Always writes both parts at the maximum widths, and writes zero for both when invalid, so
	 * the result is independent of the display preferences.
	 */
	public final String toXMLString() {
		StringBuffer buf = new StringBuffer() ;
		calcInvalid() ;
		
		if ( invalid ) {
			buf.append( dfxml1.format( 0 ) ).append( SEPARATOR ) ;
			buf.append( dfxml2.format( 0 ) ) ;
			
		} else {
			buf.append( dfxml1.format( part1 ) ).append( SEPARATOR ) ;
			buf.append( dfxml2.format( part2 ) ) ;
		}
		
		return buf.toString() ;
	}
	
	/**
	 * Unpadded form that parse reads back to the same parts: 36/38 gives "36-38", 0/38 gives "38",
	 * and invalid gives an empty string.
	 */
	public final String toInputString() {
		calcInvalid() ;

		if ( invalid ) {
			return "" ;
		}
		
		StringBuffer buf = new StringBuffer() ;
		
		if ( part1 > 0 ) {
			buf.append( String.valueOf( part1 ) ) ;
			buf.append( SEPARATOR ) ;
		}

		buf.append( String.valueOf( part2 ) ) ;
		return buf.toString() ;
	}
	
	public int getAffiliate() { return part1 ; }
	
	/**
	 * True only when compare returns 1, so equal passports give false.
	 */
	public final boolean greaterThan( Passport rhs ) {
		return compare( this, rhs ) == 1 ;
	}
	
	/**
	 * All invalid passports compare equal and sort before any valid one; valid ones order by first
	 * part, then by second. Valid parts are at most 99999, so the subtractions cannot overflow.
	 * Example: 36/38 against 36/225 gives -1.
	 */
	public static final int compare( Passport lhs, Passport rhs ) {
		if ( lhs.invalid && rhs.invalid ) {
			return 0 ;
		} else if ( lhs.invalid ) {
			return -1 ;
		} else if ( rhs.invalid ) {
			return 1 ;
		}

		return ( lhs.part1 == rhs.part1 && lhs.part2 == rhs.part2 )
			? 0
			: (lhs.part1 != rhs.part1 )
			? ( ( (lhs.part1 - rhs.part1) < 0 ) ? -1 : 1 )
			: ( ( (lhs.part2 - rhs.part2) < 0 ) ? -1 : 1 ) ;
	}

	public boolean equals( Object o ) {
		return (o instanceof Passport)
		   ? (( o == null) ? false : Passport.compare( this, (Passport) o ) == 0 )
		   : false ;
	}

	/**
	 * Consistent with compare: every invalid instance hashes to -1, and equal valid parts give the
	 * same XML string and so the same hash.
	 */
	public int hashCode() {
		return invalid ? -1 : toXMLString().hashCode() ;
	}

	/**
	 * Pins the minimum size to the text's preferred size so BoxLayout cannot shrink the label
	 * below its text.
	 */
	private JLabel getLabel( String lbl ) {
		JLabel result = new JLabel( lbl, SwingConstants.RIGHT ) ;
		Dimension minDim = result.getPreferredSize() ;
		result.setMinimumSize( minDim ) ;
		result.setText( lbl ) ;
		return result ;
	}
	
	/**
	 * Built once per instance: an invalid passport gets one centered label, and a valid one gets a
	 * row with glue on both sides to center the part labels. Later calls only reset the label
	 * texts, using the same part1 test that decided whether label1 was created.
	 */
	public JComponent getComponent() {
		String sep = SEPARATOR ;
		
		if ( component == null ) {
			if ( invalid ) {
				label1 = new JLabel( INVALID, SwingConstants.CENTER ) ;
				component = label1 ;
				
			} else {
				panel = new JPanel() ;
				panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ) ) ;
				panel.add( Box.createGlue() ) ;
				
				if ( part1 > 0 && digits1 > 0 ) {
					panel.add( label1 = getLabel( dfmt1.format( part1 ) + sep ) ) ;
				}
				
				panel.add( label2 = getLabel( dfmt2.format( part2 ) ) ) ;
				panel.add( Box.createGlue() ) ;
				component = panel ;
			}
		} else {
			if ( ! invalid ) {
				if ( part1 > 0 && digits1 > 0 ) {
					label1.setText( dfmt1.format( part1 ) + sep ) ;
				}
				
				label2.setText( dfmt2.format( part2 ) ) ;
			}
		}
		
		return component ;
	}

	/**
	 * Calls getComponent first so the labels exist before styling; for an invalid passport only
	 * label1 exists.
	 */
	public void setFont( Font f ) {
		getComponent() ;
		if ( label1 != null ) { label1.setFont( f ) ; }
		if ( label2 != null ) { label2.setFont( f ) ; }
	}
	
	public void setBackground( Color c ) {
		getComponent() ;
		if ( label1 != null ) { label1.setBackground( c ) ; }
		if ( label2 != null ) { label2.setBackground( c ) ; }
		if ( panel != null ) { panel.setBackground( c ) ; }
	}

	public void setForeground( Color c ) {
		getComponent() ;
		if ( label1 != null ) { label1.setForeground( c ) ; }
		if ( label2 != null ) { label2.setForeground( c ) ; }
		if ( panel != null ) { panel.setForeground( c ) ; }
	}
	
	/**
	 * Pairs of input text and expected toString output, run by main.
	 */
	private static String[][] tests = {
		{ "0 0",		"INVALID" },
		{ "0 1",		"00001-0" },
		{ "1 1",		"001-00001-0" },
		{ "10 10",		"010-00010-0" },
		{ "100 100",	"100-00100-0" },
		{ "1000 1000",	"1000-01000-0" },
		{ "999 10000",	"999-10000-0" },
		{ "  0     0",		"INVALID" },
		{ "  0     1",		"00001-0" },
		{ "  1     1",		"001-00001-0" },
		{ " 10    10",		"010-00010-0" },
		{ "100   100",		"100-00100-0" },
		{ "1000  1000",		"1000-01000-0" },
		{ "999 10000",		"999-10000-0" },
		{ "999 100000",		"999-100000-0" },
		{ "0     1",			"00001-0" },
		{ "1     1",			"001-00001-0" },
		{ "10    10",		"010-00010-0" },
		{ "100   100",		"100-00100-0" },
		{ "1000  1000",		"1000-01000-0" },
		{ "INVALID",		"INVALID" },
		{ "    0",			"INVALID" },
		{ "    1",		"00001-0" },
		{ "   10",		"00010-0" },
		{ "  100",		"00100-0" },
		{ " 1000",		"01000-0" },
		{ "10000",		"10000-0" },
		{ "1 2 3",		"001-00002-3" },
		{ "1 2 3 4",	"INVALID" },
		{ "A 0 0",		"INVALID" },		
		{ "0 0 A",		"INVALID" },
		{ "0 A 0",		"INVALID" },
		{ "A",			"INVALID" },
		{ "0",			"INVALID" },
		{ "1",			"00001-0" },
		{ "10",			"00010-0" },
		{ "100",		"00100-0" },
		{ "1000",		"01000-0" },
		{ "10000",		"10000-0" },
		{ "100000",		"100000-0" },
		{ "36 38", "036-00038-0" },
		{ "36 225", "036-00225-0" },
		{ "36 241", "036-00241-0" },
		{ "36 299", "036-00299-0" },
		{ "36 1024", "036-01024-0" },
		{ "36 1133", "036-01133-0" },
	} ;
	
	/**
	 * Prints each case with Good or BAD and adds each valid case's component to a modal dialog. It
	 * exits only after the dialog closes, because show blocks for a modal dialog.
	 */
	public static void main( String[] args ) {
		boolean pass = true ;
		Passport.initialize() ;
		JDialog f = new JDialog( (JFrame) null, "TEST", true ) ;
		JPanel p = new JPanel( new GridLayout( 0, 2, 10, 2 ) ) ;
		f.setContentPane( p ) ;
		
		System.out.println( pad( "Nbr.", 8 ) + pad( "Input", 20 ) + " -> " + pad( "Output", 20 ) + " -> Result" ) ;
		System.out.println( pad( "====", 8 ) + pad( "=====", 20 ) + "    " + pad( "======", 20 ) + "    ======" ) ;
		
		for ( int i = 0; i < tests.length; i++ ) {
			String test = tests[i][0] ;
			Passport m = new Passport( test ) ;
			String fmt = m.toString() ;
			String status ;
			
			if ( fmt.equals( tests[i][1] ) ) {
				status = "Good" ; 
			} else {
				status = "BAD" ;
				pass = false ;
			}
			
			if ( ! m.isInvalid() ) {
				p.add( new JLabel( String.valueOf( i+1 ), SwingConstants.RIGHT ) ) ;
				p.add( m.getComponent() ) ;
			}
			System.out.println( pad( String.valueOf( i+1 ), 8 ) + pad( "|" + test + "|", 20 ) + " -> " + pad( fmt, 20 ) + " -> " + status ) ;
		}
		
		if ( ! pass ) {
			System.out.println( "Unit test failed" ) ;
		}
		
		f.pack() ;
		f.show() ;
		
		System.exit( 0 ) ;
	}
	
	/**
	 * Right-aligns text in len columns: longer strings keep their first len characters, and
	 * shorter ones get leading spaces, so pad("Good", 6) gives "  Good".
	 */
	public static String pad( String str, int len ) {
		StringBuffer buf = new StringBuffer( str ) ;
		int s_len = str.length() ;
		
		if ( s_len > len ) {
			buf.setLength( len ) ;
		}
		
		while ( s_len++ < len ) {
			buf.insert( 0, ' ' ) ;
		}
		
		return buf.toString() ;
	}
}
