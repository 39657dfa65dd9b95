/*
 * Maps the level names found in an imported table onto known Divisions. getDatum reads column 2 of
 * the current row and advances the reader. getFormalNames supplies the choices, with a placeholder
 * first. finalize stores the Division picked for each found name under its upper-cased spelling,
 * which lookup then reads.
 */
package org.talsalor.scoring;

import javax.swing.JFrame;

class ImportLevelMapper extends ImportDataMapper {

	public ImportLevelMapper( JFrame parent )
	{
		super( parent );
		mapperTitle = "Please map levels";
		directions =
			"The pull-down titles are levels found in your table.\n" +
			"Use the pull-downs to identify the levels they represent.";
		aliasFileName = "LevelAliases.dat";
	}

	protected String getDatum() {
		String datum = dr.getData( cm.getColumn(2) );
		more = dr.next();
		return datum;
	}

	protected String[] getFormalNames() {
		Division[] divs = Division.getAllDivisions();
		String[] levNames = new String[divs.length + 1];
		// Slot 0 holds the placeholder, so division n-1 lands at index n; for example, with three
		// divisions the array has four entries.
		levNames[0] = "SELECT ONE";
		for ( int n=1; n<levNames.length; n++ )
			levNames[n] = divs[n-1].getName();
		return levNames;
	}

	protected void finalize() {
		for ( int n=0; n<foundNames.length; n++ )
			hash.put( foundNames[n].toUpperCase(),
				  Division.findDivision(formalNames[dataMap[n]]) );
	}

	public Division lookup( String key ) {
		return (Division) hash.get( key.toUpperCase() );
	}

} // end class ImportLevelMapper
