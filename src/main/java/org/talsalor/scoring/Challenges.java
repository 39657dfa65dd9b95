/*
 * Holds the single component record for the challenges XML file and reads or writes every
 * challenge through it. The static block marks the instance as a core component and records its
 * name, file name, code and current checksum. readAllChallenges parses the file, checks the root
 * tag, copies version and update date, refreshes the checksum, and parses each challenge and its
 * score description while driving the loading window. writeAllChallenges rebuilds the file from
 * every known Problem.
 */
package org.talsalor.scoring;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.DocType;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;

public class Challenges extends UpdatableComponent {
	public static final String CHALLENGE_NAME = "Challenges.xml";
	private static final String CHALLENGE_DOCTYPE= "<!DOCTYPE Challenges SYSTEM \"Challenges.dtd\">";
	private static Challenges instance = new Challenges();

	static {
		instance.setComponentType(UpdatableComponent.CORE);
		try {
			instance.setName(CHALLENGE_NAME);
		}
		catch (Exception e) {
			// the name is a fixed constant, so this is not expected to fail
		}
		instance.getLocalComponent().setChecksum(new File(CHALLENGE_NAME), Tournament.DATAFILES_BEFORE_JARFILES);
		instance.setFilename(CHALLENGE_NAME);
		instance.setComponentCode(CHALLENGE_NAME);
	}

	public static Challenges getInstance(){
		return instance;
	}

	public static void readAllChallenges() throws Exception
	{
		Division[] divisions = Division.getAllDivisions();
		List retList = new ArrayList();
		int totalSize;

		XMLData challengeFile = new XMLData(CHALLENGE_NAME);
		challengeFile.parseJarfile(Tournament.DATAFILES_BEFORE_JARFILES);
		Tag tag = challengeFile.getMainTag();
		// Any other root tag stops the read before any challenge is parsed.
		if(!tag.getTag().equals("Challenges"))
			throw new Exception("Main tag in challenge description file must be <Challenges>; got <" + tag.getTag() + ">");

		if(tag.attributeFound ( "version" ))
			instance.getLocalComponent().setVersion(tag.getAttribute ( "version" ));

		if(tag.attributeFound ( "updateDate" ))
			instance.getLocalComponent().setUpdateDate(tag.getAttribute ( "updateDate" ));

		// an update may have replaced the file since it was last read
		instance.getLocalComponent().setChecksum(new File(CHALLENGE_NAME), Tournament.DATAFILES_BEFORE_JARFILES);
		instance.setStatus(UpdatableComponent.UNKNOWN_STATUS);
		totalSize = tag.countSubTags("challenge");
		// Progress counts one step per challenge for each division plus one more: 10 challenges
		// and 3 divisions give 40, so the last index passed is 39.
		totalSize*=(divisions.length + 1 );
		LoadingWindow.setTotal(totalSize - 1);

		LoadingWindow.setPhase(1, "Reading data from files...");

		Iterator iter;
		totalSize = 0;
		iter = tag.getTagData();
		ArrayList<String> generics = new ArrayList<String>();
		while (iter.hasNext() ) {
			Object obj = iter.next();
			// Every child of the root must be a tag; any other kind of data stops the read with an
			// exception.
			if (!(obj instanceof Tag))
				throw new Exception("Unexpected data of type " + obj.getClass() + " found in challenge description file");
			LoadingWindow.setCurrent(totalSize++);
			Problem p = Problem.parse((Tag)obj);
			if(p.isGeneric()){
				generics.add(p.getDisplayName());
			}
			ScoreDescription.parseXMLFile(p);
		}
		// Zero or one generic challenge passes silently. More than one only produces a warning
		// that lists their display names.
		if(generics.size()>1){
			Utils.showWarningMessage ( "More generic ICs found in Challenges.xml than expected.  Expected 1 - found " + generics.size()+".\n"+
										   "The following challenges are currently set as generic: "+StringUtils.join ( generics.toArray(new String[generics.size()]), ", "  ) + ".\n"+
										   "This may cause minor display issues but should not prevent the applicaiton from functioning."
			);
		}
	}

	public static void writeAllChallenges() throws Exception {
		Tag tag;
		Problem p;
		XMLData challengeFile = new XMLData ( CHALLENGE_NAME );

		List list = Problem.getEveryChallenge ( );
		int i;
		int max = list.size ( );
		ArrayList data = new ArrayList ( );

		Collections.sort(data);
		// Tags are written in the order getEveryChallenge returns the problems, under a root tag
		// with no attributes, after the doctype line.
		for ( i = 0; i < max; i++ ) {
			p = (Problem)list.get(i);
			data.add(p.createTag());
		}

		tag = new Tag("Challenges", Attribute.NONE, data);
		challengeFile = new XMLData(Challenges.CHALLENGE_NAME);
		challengeFile.setDocType(new DocType(Challenges.CHALLENGE_DOCTYPE));
		challengeFile.setMainTag(tag);
		challengeFile.writeFile();
	}
}
