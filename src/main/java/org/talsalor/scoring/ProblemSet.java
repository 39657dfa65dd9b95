package org.talsalor.scoring;

import org.dalvibex.util.Encryptor;
import org.dalvibex.util.UserInputException;
import org.talsalor.Version;

public class ProblemSet
{
	// problemSetName is never changed after initialization,
	// so no need for property change listener
	private String problemSetName = null;
	private String problemSetPassword = null;

	public ProblemSet() throws Exception {
		this(Prefs.getStringProperty(PrefName.PROBLEM_SET, ""));
	}

	public ProblemSet(String problemSetString) throws Exception
	{
		// An empty string selects the current tournament season with no password;
		// otherwise the format is "name:password".
		if (problemSetString.length() == 0) {
			setName(String.valueOf(Version.getTournamentSeason()));
			setPassword("");
		} else {
			if (problemSetString.indexOf(':') != -1) {
				// The limit of 2 keeps any further ':' in the password, e.g. "S:ab:c" gives name
				// "S" and password "ab:c".
				String[] psParts = problemSetString.split(":", 2);
				setName(psParts[0]);
				setPassword(psParts[1]);
			} else {
				throw new UserInputException("Invliad problem set value");
			}
		}
    }

	public String getName() {
		return problemSetName;
	}
	public void setName(String problemSetName) {
		this.problemSetName = problemSetName;
	}
	public String getPassword() {
		return problemSetPassword;
	}
	public void setPassword(String problemSetPassword) {
		// Passwords always end up Encryptor.keyLength long: they are padded from a fixed 16-digit
		// string, then truncated. With key length 8, "abc" becomes "abc12345".
		this.problemSetPassword = (problemSetPassword + "1234567890123456").substring(0, Encryptor.keyLength);
	}

	public static void main(String[] args) {
	}
}
