/*
 * Maps affiliate numbers, taken from each team's passport, to an abbreviation and a name loaded
 * once from Affiliates.xml. The public lookups load the table on first use, and any load or parse
 * failure is passed to Catcher's showDialogAndExit. Number 0 without an entry yields an empty
 * string. Any other unknown number triggers a warning and gets a generated placeholder entry,
 * which later lookups reuse.
 */
package org.talsalor.scoring;

import java.util.HashMap;
import java.util.Iterator;

import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;

/** 
*
* 								Affiliate
* 
* Tournament affiliates are the organizations teams compete under. The
* affiliate number of a team is taken from the team's passport. An affiliate
* number with abbreviation and name are specified in the Affiliates.xml
* data file. 
*/

public class Affiliate {
	
	private int num;
	private String name;
	private String abbr;
	/**
	 * Number-to-affiliate table; null until init runs, which happens only on a lookup while
	 * initDone is false.
	 */
	private static HashMap<Integer,Affiliate> affs = null;
	private static final String AFFILIATE_FILE = "Affiliates.xml";
	private String fileName = null;
	private static Affiliate me = null;
	private static boolean initDone = false;
	
	/**
	 * Reads the file through parseJarfile with the Tournament data-file setting and requires the
	 * main tag affiliates. Each child is parsed, and anything that is not a tag is rejected.
	 * initDone is set only after every child has parsed.
	 */
	private static void init() {
		try {
			affs = new HashMap<Integer,Affiliate>();
			XMLData affiliateFile = new XMLData(AFFILIATE_FILE);
	        affiliateFile.parseJarfile(Tournament.DATAFILES_BEFORE_JARFILES);
	        Tag tag = affiliateFile.getMainTag();
	        String mainTag = tag.getTag();
	        if (!mainTag.equals("affiliates"))
	        	throw new Exception("Main tag in affiliates file must be <affiliates>; got <" + mainTag + ">");
	        Iterator iter = tag.getTagData();
	        int affiliateCount = 0;
	        while (iter.hasNext()) {
	        	Object obj = iter.next();
	        	if (!(obj instanceof Tag))
	        		throw new Exception("Unexpected data of type " + obj.getClass() +
	        				" found in Affiliate definition file");
	        	parse((Tag) obj);
	        }	        
			initDone = true;
		} catch (Exception e) {
			Catcher.getInstance().showDialogAndExit(e);
		}
	}
	
	/**
	 * Expects the attributes num and abbr and uses the tag's text as the name; a later tag with
	 * the same num replaces an earlier one.
	 */
	private static void parse(Tag tag) {
		String name = null;
		String abbr = null;
		int num = 0;
		
		try {
			num = Integer.parseInt(tag.getMandatoryAttribute("num"));
			abbr = tag.getMandatoryAttribute("abbr")	;
			name = tag.getData().toString();
        } catch (Exception e) {
			Catcher.getInstance().showDialogAndExit(e);
		} 
		Affiliate aff = new Affiliate(num, abbr, name);
		affs.put(num, aff);
	}
	
	/**
	 * Placeholder for a number missing from the file: 7 becomes abbreviation Aff7 and name
	 * Affiliate 7. Storing it means each number is warned about only once, across both getAbbr and
	 * getName.
	 */
	private static Affiliate addMissingAffiliate(int n) {
		Affiliate aff = new Affiliate(n, "Aff"+n, "Affiliate "+n);
		affs.put(n, aff);
		return aff;
	}
	
	private Affiliate(int num, String abbr, String name) {
		this.num = num;
		this.abbr = abbr;
		this.name = name;
	}
	
	private static Integer affiliateNumFromTeam(Team t) {
		return t.getPassport().getAffiliate();
	}
	
	/**
	 * Zero with no entry gives an empty string with no warning; an entry loaded for 0 is still
	 * returned.
	 */
	public static String getAbbr(Team t) {
		if (initDone == false)
			init();
		Integer num = affiliateNumFromTeam(t);
		String abb = null;
		Affiliate a = (Affiliate) affs.get(num);
		if (a != null)
			abb = a.abbr;
		else if (num.intValue() == 0)
			return "";
		if (abb == null) {
			Utils.showWarningMessage("Abbreviation for affiliate number " + num.toString() + " not found.");
			abb = addMissingAffiliate(num.intValue()).abbr;
		}
		
		return abb;
	}
	
	public static String getName(Team t) {
		return getName(affiliateNumFromTeam(t).intValue());
	}
	
	public static String getName(int n) {
		if (initDone == false)
			init();
		Integer num = new Integer(n);
		Affiliate a = (Affiliate) affs.get(num);
		String name = null;
		if (a != null)
			name = a.name;
		else if (n == 0)
			return "";
		if (name == null) {
			Utils.showWarningMessage("Name for affiliate number " + num.toString() + " not found.");
			name = addMissingAffiliate(num.intValue()).name;
		}
		return name;
	}
	
}
