/*
 * Turns the tournament's advancement settings into readable text: how advancement is grouped,
 * then, for each key except "Rising Stars", how many teams advance for each range of
 * competing-team counts. The thresholds come from Advancement.parseAdvancement.
 */
package org.talsalor.scoring;

import java.util.List;

public class AdvanceRules {
	
	static AdvanceRules instance = null;

	public AdvanceRules() {
		
		
	}
	

	
	/**
	 * Builds the whole message in one pass; keys whose advancement string fails to parse get an
	 * error line and are skipped.
	 */
	public StringBuffer getAdvanceRules() {
		StringBuffer  advMessage = new StringBuffer ("Here are the Advancement Rules that are set for this tournament\n\n");
		advMessage.append( "They are ");
		
		Advancement.By advBy = Advancement.getBy();
		switch (advBy) {
		case LEVEL:
			advMessage.append("set by Level.\n");
			break;
		case CHALLENGE:
			advMessage.append("set by Challenge.\n");
			break;
		case CHAL_LEV:
			advMessage.append("set by Challenge and Level.\n");
			break;
		case	NOT_SET:	 advMessage.append( "Not set.\n" );						break;
		}
		
		List<String> 	 keys = Advancement.getAdvancementKeys(advBy);
		List<Integer> vals = null;
		Integer i = 0;

		for (String k : keys) {
			// Keys equal to "Rising Stars" in any letter case produce no text.
			if ( k.equalsIgnoreCase( "Rising Stars" ) )
			{
				continue;
			}
			
				String advInfo = Advancement.getAdvancementInfo(advBy, k);
				advMessage.append("\n" + k + " is set to " + advInfo + " which means\n");
				
				try {
					vals = Advancement.parseAdvancement(advInfo);
				} catch (AdvancementException e) {
					advMessage.append("Invalid Advancement String Found!\n"+
							"Please Report this to the developers.\n");
					continue;
				} // parse advancement
				
				String mult = "";
				// Each value is the lowest team count for advancing i teams; with values 1, 5, 10
				// this yields "1 team if 1 to 4 teams", "2 teams if 5 to 9 teams" and "3 teams if
				// 10 or more teams are competing".
				for (i = 1; i <= vals.size(); i++) {
					
					Boolean last = (i == vals.size())? true :false;
					Integer cnt = last ? 99999 : (vals.get(i) - vals.get(i-1));
					String mult2 = (vals.get(i-1) == 1)? " is": "s are";
					Integer top = last ? 0: (vals.get(i) - 1);
					advMessage.append("     Advance " + i + " team" + mult + " if ");
					
					// A single threshold of 1 means the lone rule applies whatever the entry
					// count, so it reads "any teams are".
					if (i == 1 && last && vals.get(i-1) == 1) {
						advMessage.append("any teams are");
					}
					else
					{
						advMessage.append(vals.get(i-1).toString() + 
							(cnt == 1 ? " team"+mult2 : (last ? " or more teams are" : " to "+top.toString()+" teams are")));
					}
					advMessage.append(" competing" + (last?"\n":",\n"));
					// The first line says "team"; every later line says "teams".
					mult = "s";

				} // for
			} // for
		
		
		advMessage.append("\nAdvancement Rules can be changed in the Tournament Wizard.\n\n");
		return(advMessage);
	}



	
} // class
