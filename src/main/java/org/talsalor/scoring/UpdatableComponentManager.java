/*
 * Checks local data components against remote manifests, downloads new or changed ones and
 * relaunches; run standalone, it instead writes a manifest from the local files. start runs an
 * instance on a new thread, whose run calls getAllUpdatableComponents: that rebuilds the shared
 * static allComps map from local core and challenge info, and readManifests then merges in remote
 * entries listed by the manifest index and sets each component's status. Components marked
 * NEEDS_UPDATED or NEW_COMPONENT are shown in a dialog, and on confirmation downloadUpdates
 * fetches each one, keeps those whose MD5 matches a remote checksum and moves them into the
 * updates directory. Every step reports progress through UpdatableComponentStatus.
 */
package org.talsalor.scoring;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Dialog;
import org.dalvibex.swing.GUIConsole;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.util.Encryptor;
import org.dalvibex.util.MD5;
import org.dalvibex.util.OSXSupport;

public class UpdatableComponentManager implements Runnable {

	/**
	 * Seconds, multiplied by 1000 for URLConnection's millisecond timeouts, so 120 gives 120000 ms
	 * for each of connect and read.
	 */
	private static int downloadTimeoutSeconds = 120;
	private static String downloadURLPrefix = "http://components.example/updates/";
	/**
	 * The %s is replaced with the name from ProblemSet.getName().
	 */
	private static String manifestIndexURLPattern = "http://components.example/updates/%s.index";
	private static String manifestURLPattern = "http://components.example/updates/%s.manifest";
	/**
	 * Keys are "Challenges.xml" for the core file, display names for local challenges and
	 * component codes for manifest entries, so a remote entry merges with a local one only when
	 * its code equals that key.
	 */
	private static Map<String, UpdatableComponent> allComps = new ConcurrentHashMap<String, UpdatableComponent>();
	/**
	 * Set by readManifests to the last index read; null when the index could not be fetched.
	 */
	private static ArrayList<String> manifestURLs = null;
	private static String manifestFilename = "Components.manifest";
	
	// clear all tracked components
	public static void reinit() {
		allComps.clear();
	}
	
	// set manifest index url pattern to the given pattern
	public static void setManifestIndexURLPattern(String URLPattern) {
		manifestIndexURLPattern = URLPattern;
	}
	
	// get local copies of core data files for which we track versions and get updates
	private static void getLocalCoreInfo() {
		allComps.put("Challenges.xml", Challenges.getInstance());
	}
	
	// get local copies of challenges for which we track versions and get updates
	private static void getLocalChallengeInfo() {
		List<Problem> problems = Problem.getEveryChallenge();
		
		for (Problem p : problems) {
			// An existing key wins, so a challenge whose display name is already present is not
			// replaced.
			if (!allComps.containsKey(p.getDisplayName()))
				allComps.put(p.getDisplayName(), p);
		}
	}

	// write alternate filenames (filename.1, filename.2, ...) associated with the given component
	private static void writeAlternateFilesToManifest(PrintWriter manifestOut, UpdatableComponent uc) {
		int altId = 1;
		boolean altFound = true;
		// Probes filename.1, filename.2 and so on and stops at the first one not found, so with .1
		// and .3 but no .2 only .1 is written.
		while (altFound) {
			String altFilename = uc.getFilename() + "." + altId;
			altFound = writeFileInfoToManifest(manifestOut, uc, altFilename);
			altId++;
		}
	}
	
	// write file info for a new manifest
	private static boolean writeFileInfoToManifest(PrintWriter manifestOut, UpdatableComponent uc) {
		return writeFileInfoToManifest(manifestOut, uc, uc.getFilename());
	}
	
	// write file info for a new manifest
	private static boolean writeFileInfoToManifest(PrintWriter manifestOut, UpdatableComponent uc, String altFilename) {
		// Lookup order: the name relative to the working directory, then each prefix on the file
		// system, then each prefix as a classpath resource; a resource counts only if its URL path
		// exists as a plain file.
		File cf = new File(altFilename);
		if (!cf.exists()) {
			String placesToLook[] = { "/", "/xml/", "data/" };
			
			for (String pathPrefix : placesToLook) {
				
				// try file system
				cf = new File(pathPrefix + altFilename);
				if (cf.exists()) break;
				
				// try jar
				URL url = Problem.class.getResource(pathPrefix + altFilename);
				if (url != null) {
					cf = new File(url.getPath());
					if (cf.exists()) break;
				}
			}
			
			if (!cf.exists()) return false;
		}
		String checksum = MD5.checksum(cf, false);
		// Six comma-separated fields, the exact count readManifests requires; version and date
		// come from the local component even for alternate files, while the checksum is of the
		// file actually found.
		manifestOut.format("%s,%s,%s,%s,%s,%s\n", uc.getComponentTypeName(), uc.getComponentSubTypeCode(),
				uc.getComponentCode(), uc.getLocalComponent().getVersion(), uc.getLocalComponent().getUpdateDate(),
				checksum);
		return true;
	}
	
	// load all local components into a new manifest
	public static void writeManifests() throws Exception {
		// Creates or overwrites Components.manifest in the working directory.
		PrintWriter manifestOut
			= new PrintWriter(
					new BufferedWriter(
							new OutputStreamWriter(
									new FileOutputStream(new File(manifestFilename)),
									"UTF-8")));

		// getAllComponents first adds the local core and challenge entries; sorting uses
		// UpdatableComponent's natural order so lines come out in a fixed order.
		ArrayList<UpdatableComponent> ucs = new ArrayList<UpdatableComponent>(getAllComponents().values());
		Collections.sort(ucs);
		
		for (UpdatableComponent uc : ucs) {
			// The result is ignored, so a component whose main file is not found writes no line
			// but its alternates are still probed.
			writeFileInfoToManifest(manifestOut, uc);
			writeAlternateFilesToManifest(manifestOut, uc);
		}
		manifestOut.close();
	}
	
	// get the index file that provides the URLs of component manifests for this
	// problem set
	private static ArrayList<String> readManifestIndex() {
		
		UpdatableComponentStatus.setStatus("Getting manifest index...");
		BufferedReader in = null;
		ArrayList<String> manifestIndex = new ArrayList<String>();
		String problemSetName = null;
		
		try
		{
			// The problem set name drives both the index URL and the fallback manifest URL.
			ProblemSet ps = new ProblemSet();
			problemSetName = ps.getName();
			URL miURL = new URL(String.format(manifestIndexURLPattern, problemSetName));
			URLConnection con = miURL.openConnection();
			con.setConnectTimeout(downloadTimeoutSeconds * 1000);
			con.setReadTimeout(downloadTimeoutSeconds * 1000);
			in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String miLine;
			while ((miLine = in.readLine()) != null)
				manifestIndex.add(miLine);
			// Each index line is used by readManifests as a complete manifest URL.
			return manifestIndex;
		}
		catch (FileNotFoundException e) {
			
			// fall back, no index file so assume no variation to main manifest name
			// for given problem set name
			manifestIndex.add(String.format(manifestURLPattern, problemSetName));
			return manifestIndex;
		}
		catch (Exception e) {
			// Any other failure returns null, which readManifests treats as failure; the status is
			// marked inactive with count 0.
			UpdatableComponentStatus.setStatus("Error retrieving manifest index: " + e.getMessage(), false, 0);
			return null;
		}
		finally {
			try {
				// Close errors are swallowed so they do not replace the value already returned.
				if (in != null)	in.close();
			}
			catch (Exception e1) {}
		}
	}
	
	/**
	 * Expects allComps to hold local components already, since their checksums are compared here;
	 * a failed fetch or bad line returns false at once, leaving the entries merged so far in the
	 * map.
	 */
	private static boolean readManifests() {
		
		// first, get index of manifests
		manifestURLs = readManifestIndex();
		
		if (manifestURLs == null) return false;
		
		// for each manifest in the index...
		for (String manifestURL : manifestURLs) {
			
			// now go get each major manifest file
			BufferedReader in = null;
			try
			{
				URL mURL = new URL(manifestURL);
				URLConnection con = mURL.openConnection();
				con.setConnectTimeout(downloadTimeoutSeconds * 1000);
				con.setReadTimeout(downloadTimeoutSeconds * 1000);
				in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				String mLine;
				int line = 0;
				
				UpdatableComponentStatus.setStatus("Reading manifest:  " + manifestURL);
				while ((mLine = in.readLine()) != null) {
					line++;
					// String.split drops trailing empty fields, so "a,b,c,d,e," yields 5 parts and
					// fails the check, as does any field containing a comma.
					String[] parts = mLine.split(",");
					if (parts.length != 6) {
						UpdatableComponentStatus.setStatus("Reading manifest:  " + manifestURL
								+ " failed: Invalid line format in Manifest file: line " + line,
								false, 0);
						return false;
					}
					String componentType = parts[0];
					String subType = parts[1];
					String code = parts[2];
					String version = parts[3];
					String updateDate = parts[4];
					String checksum = parts[5];
					
					// have we seen this component yet?
					UpdatableComponent uc;
					// New entries are keyed by code, so a later manifest line with the same code
					// adds a version to the same component.
					uc = allComps.get(code);
					if (uc == null) {
						uc = new UpdatableComponent();
						uc.setComponentType(componentType);
						uc.setName(code);
						uc.setComponentCode(code);
						// Challenge codes get ".xml" appended, e.g. "Alpha" becomes "Alpha.xml";
						// other types use the code unchanged.
						uc.setFilename(code + (componentType.equals(UpdatableComponent.CHALLENGE) ? ".xml" : ""));
						uc.setStatus(UpdatableComponent.NEW_COMPONENT);
						allComps.put(code, uc);
					}
					
					// For challenges, subtype "TC" means team; any other value means instant.
					if (componentType.equals(UpdatableComponent.CHALLENGE))
						uc.setComponentSubType(subType.equals("TC") ? UpdatableComponent.TEAM_CHALLENGE : UpdatableComponent.INSTANT_CHALLENGE);
					uc.addRemoteComponent(version, updateDate, checksum);
					// Passing the component lets listeners see which one was just updated; 2 is
					// the step count of the remote-info phase.
					UpdatableComponentStatus.setStatus("Reading manifest: " + manifestURL + " updated: " + uc.getName(),
							true, 2, uc);
				}
				in.close();
			}
			catch (FileNotFoundException e) {
				// The hint to check the preference is added only when a problem set value is set.
				if (Prefs.getStringProperty(PrefName.PROBLEM_SET).length() == 0) {
					UpdatableComponentStatus.setStatus(
							String.format("Reading manifest: %s: failed: %s", manifestURL, e.getMessage()),
							false, 0);
				}
				else {
					UpdatableComponentStatus.setStatus(
							String.format("Reading manifest: %s failed: %s.  Check the Problem Set value in the Scoring Preferences pane.", manifestURL, e.getMessage()),
							false, 0);
				}
				return false;
			}
			catch (Exception e) {
				UpdatableComponentStatus.setStatus("Reading manifest: " + manifestURL + " failed: " + e.getMessage(), false, 0);
				return false;
			}
			finally {
				try {
					if (in != null)	in.close();
				}
				catch (Exception e1) {}
			}
		}
		
		// Statuses are assigned only after every manifest is read, so all remote checksums are
		// considered; components that already have a status, such as NEW_COMPONENT, keep it.
		for (UpdatableComponent uc : allComps.values()) {
			
			// if we don't have a status for a uc then check to see if the remote checksums match the local checksum
			if (uc.getStatus() == UpdatableComponent.UNKNOWN_STATUS) {
				boolean checksumMatches = false;
				UpdatableComponentVersion lucv = uc.getLocalComponent();
				for (UpdatableComponentVersion rucv : uc.getRemoteComponents()) {
					// A match with any listed remote version, not only the newest, counts as up to
					// date.
					if (rucv.getChecksum().equals(lucv.getChecksum())) {
						checksumMatches = true;
						break;
					}
				}
				
				if (checksumMatches)
					uc.setStatus(UpdatableComponent.UP_TO_DATE);
				else
					uc.setStatus(UpdatableComponent.NEEDS_UPDATED);
			}
		}
		return true;
	}

	// get all local and remote versions of components (returns those that are different)
	private static ArrayList<UpdatableComponent> getAllUpdatableComponents() {
		
		// get all components on local machine
		UpdatableComponentStatus.setStatus("Getting local component info", true, 1);
		// A fresh map replaces the shared one, discarding components from earlier runs.
		allComps = new ConcurrentHashMap<String, UpdatableComponent>();
		getLocalCoreInfo();
		getLocalChallengeInfo();
		
		// get all versions produced by remote machine
		UpdatableComponentStatus.setStatus("Getting remote component info", true, 2);
		// On null, run stops; readManifests has already reported the error.
		if (!readManifests()) return null;
		
		// analyze downloaded versions to determine what to do
		UpdatableComponentStatus.setStatus("Analyzing components for updates", true, 3);
		ArrayList<UpdatableComponent> updates = new ArrayList<UpdatableComponent>();
		for (UpdatableComponent uc : allComps.values()) {
			UpdatableComponentStatus.setStatus("Analyzing component: " + uc.getName());
			
			if (uc.getStatus() == UpdatableComponent.NEEDS_UPDATED || uc.getStatus() == UpdatableComponent.NEW_COMPONENT)
				updates.add(uc);
		}
		UpdatableComponentStatus.setStatus("Analysis complete...", true, 3);
		return updates;
	}

	// get all local copies of all components
	public static Map<String, UpdatableComponent> getAllComponents() {
		// Adds to the existing map without clearing it, so entries merged from manifests remain.
		getLocalCoreInfo();
		getLocalChallengeInfo();
		return allComps;
	}
	
	private void createUpdatesDirectory() throws IOException {
		File updateDirectory = null;
		// The /tmp and working-directory paths chosen here are rebuilt the same way in
		// downloadEncryptedFile, downloadFile and downloadUpdates, so they must stay in step;
		// mkdir creates only the last directory level.
		if (OSXSupport.isMacOSX()) {
			updateDirectory = new File("/tmp/org.nh-di.updates");
		} else {
			updateDirectory = new File(System.getProperty("user.dir") + "/updates");
		}
		if (!updateDirectory.exists()) {
			if (!updateDirectory.mkdir()) {
				throw new IOException("Couldn't create update directory");
			}
		}
	}
	
	private File downloadEncryptedFile(String filename) throws Exception {
		try {
			// The server copy has ".enc" appended; downloadFile saves it as filename.enc.tmp and
			// the decrypted output goes to filename.tmp.
			String encFilename = filename + ".enc";
			File decFile = null;
			if (OSXSupport.isMacOSX()) {
				decFile = new File("/tmp/org.nh-di.updates/" + filename + ".tmp");
			} else {
				decFile = new File(System.getProperty("user.dir") + "/updates/" + filename + ".tmp");
			}
			File encFile = downloadFile(encFilename);
			ProblemSet ps = new ProblemSet();
			// downloadUpdates reports a BadPaddingException from here as a wrong Problem Set
			// value.
			Encryptor.decryptFile(ps.getPassword(), encFile, decFile);
			encFile.delete();
			return decFile;
		} catch (Exception e) {
			throw e;
		}
	}

	private File downloadFile(String filename) throws Exception {
		// Plain concatenation, so the filename is used in the URL exactly as given.
		String downloadURL = downloadURLPrefix + filename;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		
		try {
			URL dURL = new URL(downloadURL);
			URLConnection con = dURL.openConnection();
			con.setConnectTimeout(downloadTimeoutSeconds * 1000);
			con.setReadTimeout(downloadTimeoutSeconds * 1000);
			in = new BufferedInputStream(con.getInputStream());
			
			// The directory is created only after the connection has opened.
			createUpdatesDirectory();
			
			// read returns -1 at end of stream; each pass writes only the bytes actually read.
			byte[] bucket = new byte[32768]; // 32k bucket
			File outFileTemp = null;
			if (OSXSupport.isMacOSX()) {
				outFileTemp = new File("/tmp/org.nh-di.updates/" + filename + ".tmp");
			} else {
				outFileTemp = new File(System.getProperty("user.dir") + "/updates/" + filename + ".tmp");
			}
			if (outFileTemp.exists())
				outFileTemp.delete();
			out = new BufferedOutputStream(new FileOutputStream(outFileTemp));
			
			int bytesRead = -1;
			while ((bytesRead = in.read(bucket)) > -1) {
				out.write(bucket, 0, bytesRead);
			}
			out.close();
			in.close();
			return outFileTemp;
		} catch (Exception ex) {
			throw ex;
		} finally {
			// in or out is null if the failure came before it was assigned; the resulting
			// NullPointerException is swallowed here.
			try { in.close(); } catch (Exception e) {}
			try { out.close(); } catch (Exception e) {}
		}
    }
    
	// download new versions
	public ArrayList<UpdatableComponent> downloadUpdates(ArrayList<UpdatableComponent> componentsToUpdate) {
		
		UpdatableComponentStatus.setStatus("Downloading updates...", true, 4);
		boolean downloadSuccessful;
		File newFile;
		ArrayList<UpdatableComponent> successfulUpdates = new ArrayList<UpdatableComponent>();
		
		for (UpdatableComponent uc : componentsToUpdate) {
			UpdatableComponentStatus.setStatus("Downloading updates: Downloading " + uc.getName());
			
			downloadSuccessful = false;
			newFile = null;
			try {
				// Tries the encrypted copy first; a BadPaddingException ends the attempt, while
				// any other failure, such as no .enc file on the server, falls back to a plain
				// download.
				newFile = downloadEncryptedFile(uc.getFilename());
				downloadSuccessful = true;
			} catch (BadPaddingException e) {
				MessageUtils.showError("Error downloading " + uc.getName(), "Error downloading " + uc.getName() + ": Check Problem Set value in Scoring Preference Pane");
			} catch (Exception e) {
				try {
					newFile = downloadFile(uc.getFilename());
					downloadSuccessful = true;
				} catch (Exception ex) {
					MessageUtils.showError("Error downloading " + uc.getName(), "Error downloading " + uc.getName() + ": " + ex.toString());
				}
			}
			
			// if we successfully downloaded the file, compare checksums
			if (downloadSuccessful) {
				
				// The decrypted or plain temp file is checked against every remote checksum for
				// this component.
				String tempFileChecksum = MD5.checksum(newFile, false);
				boolean downloadedFileIsGood = false;
				
				// if the downloaded checksum matches any remote version's checksum, copy to permanent filename
				for (UpdatableComponentVersion rc : uc.getRemoteComponents()) {
					if (tempFileChecksum.equals(rc.getChecksum())) {
						downloadedFileIsGood = true;
						break;
					}
				}
				
				if (downloadedFileIsGood) {
					File outFile = null;
					if (OSXSupport.isMacOSX()) {
						outFile = new File("/tmp/org.nh-di.updates/" + uc.getFilename());
					} else {
						outFile = new File(System.getProperty("user.dir") + "/updates/" + uc.getFilename());
					}
					if (outFile.exists())
						outFile.delete();
					// Moves the temp file onto its final name; on a checksum mismatch the temp
					// file is left where it is.
					newFile.renameTo(outFile);
					successfulUpdates.add(uc);
				}
				else
					MessageUtils.showError("Error downloading " + uc.getName(), "Error downloading " + uc.getName() + ": checksums do not match");
			}
		}
		return successfulUpdates;
	}

	// start module
	public boolean start() {
		// Returns false while an update is active; the setStatus call below marks the status
		// active before the thread starts, so a second call is refused.
		if ((Boolean) UpdatableComponentStatus.get(UpdatableComponentStatus.ACTIVE)) return false;
		UpdatableComponentStatus.setStatus("Starting...", true, 0);
		// All working state is static, so the new instance shares it.
		new Thread(new UpdatableComponentManager()).start();
		
		return true;
	}

	@Override
	public void run() {
		
		// get all components that need updating
		ArrayList<UpdatableComponent> componentsToUpdate = getAllUpdatableComponents();
		
		// Null means the failure was already reported.
		if (componentsToUpdate == null)
			return;
		
		if (componentsToUpdate.size() == 0) { 
			UpdatableComponentStatus.setStatus("All components are up to date.", false, 0);
			return;
		}
		
		// present component list and get permission to download and restart
		String ctuDisplay = "";
		for (UpdatableComponent uc : componentsToUpdate) {
			if (uc.getStatus() == UpdatableComponent.NEEDS_UPDATED) {
				ctuDisplay += uc.getName() + " [new version: " + uc.getRemoteComponentsVersionAsString() + "]\n";
			}
			else if (uc.getStatus() == UpdatableComponent.NEW_COMPONENT) {
				ctuDisplay += uc.getName() + " [new]\n";
			}
		}
		// Button labels are newline-separated; the chosen label is returned and compared to
		// "Cancel".
		String buttonPressed = Dialog.showScrolledDialog(null, "Components to Update", "The following components are new or need to be updated:", ctuDisplay, "Update and Restart\nCancel", true);
		if (buttonPressed.equals("Cancel")) {
			UpdatableComponentStatus.setStatus("Component Update cancelled.", false, 0);
			return;
		}
		
		// download components
		ArrayList<UpdatableComponent> successfulUpdates = downloadUpdates(componentsToUpdate);
		// The app relaunches if at least one update succeeded, even if others failed.
		if (successfulUpdates.size() > 0) {
			UpdatableComponentStatus.setStatus("Challenges updated.", false, 0);
			Tournament.getInstance().doRelaunch();
		}
		else {
			UpdatableComponentStatus.setStatus("All components updates failed.", false, 0);
			MessageUtils.showError("Restart cancelled", "All components updates failed.  Restart cancelled.  Please try again later.");
		}
	}
	
	// write a new manifest from the local components
	public static void main(String args[]) {
		
		// set manifest url from command line
		for (int i = 0; i < args.length; i++) {
			// -manifestURL takes the following argument as the index URL pattern and skips over
			// it.
			if (args[i].equals("-manifestURL")) {
				setManifestIndexURLPattern(args[i+1]);
				i++;
				continue;
			}
		}
		
		GUIConsole.getInstance();
		GUIConsole.setUsingConsole(true);
		GUIConsole.setLoggingErrors(true);
		Prefs.initialize();
		
		// update component values
		LoadingWindow.showLoadingWindow("DI Write Manifests", "Reading Challenge Descriptions");
		try {	
			// Data files are read before writeManifests, which collects local components from
			// Challenges and Problem.
			IO.readDataFiles(null);
			LoadingWindow.setLoading("Writing new manifest.");
			writeManifests();
			LoadingWindow.setLoading("Manifest written.");
		} catch (Throwable e) {
			// Any Throwable, errors included, is shown in a dialog before exit.
			Catcher.getInstance().showDialogAndExit(e);
		}
		System.exit(0);
	}
}
