/*
 * Sends certified winners to DIHQ. Every challenge-level is checked for completeness: nothing is
 * sent unless at least one level is complete, and the user must confirm when some are incomplete.
 * From each complete level, except those whose Team Challenge problem code is "X", the teams with
 * OK status are collected in rank order. After a second confirmation showing the team count, the
 * list is posted through RemoteData, and the reply or any exception becomes a success or error
 * message.
 */
package org.talsalor.scoring;

import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.dalvibex.json.parser.ParseException;
import org.dalvibex.rest.RestClientHTTPException;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.ModalDialog;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.OperationCancelledException;
import org.talsalor.remoteData.RemoteData;

public class SyncTournamentResultsDIHQ {

	JPanel dpanel = null;
	JScrollPane sp = null;
	JLabel instructions = null;
	JLabel warning = null;
	JTextArea message = null;
	ModalDialog dialog = null;
	
	private	static String []actions = {
		"Send",
		"Cancel",
	};
	
	/**
	 * Construction does no work; show() runs the whole check, confirm and send sequence.
	 */
	public SyncTournamentResultsDIHQ(Window parent) {
	}
	public void show()
	{
		// Each level sets exactly one of these two flags, so with no levels at all someComplete
		// stays false and the "none complete" message is shown.
		boolean someIncomplete = false;
		boolean someComplete = false;
		StringBuffer msg = new StringBuffer("The following Challenge-Levels are incomplete.\n" +
		"Do you still want to submit certified winners?\n");
		for (ProbDiv pd : ProbDiv.getAllProbDivs())
		{
			if (pd.isAnyIncomplete())
			{
				msg.append("\n");
				msg.append("    ");
				msg.append(pd.getName());
				someIncomplete =  true;
			}
			else
				someComplete = true;
		}
		if (! someComplete)
		{
			msg = new StringBuffer("No Challenge-Levels are complete.\n" +
					"The Certified Winners list cannot be created\n" +
					"until at least one Challenge-Level is complete.\n");
				Utils.showInfoMessage(msg.toString());
				return;
				}
		if (someIncomplete)
		{
			Object[] options = {"Continue", "Cancel"};
			int rc =
				JOptionPane.showOptionDialog(
					new Frame(),
					msg,
					"Tournament is not complete",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					null);
			// Index 1 is "Cancel" in the options array passed to the dialog.
			if (rc == 1)		// no, cancel
				return;
		}
		
			
		ArrayList <Team> teamsToSend = new ArrayList<Team>();
		msg = new StringBuffer();
		for (ProbDiv pd : ProbDiv.getAllProbDivs())
		{
			// Complete levels are scored and ranked again here, so the sent list reflects the
			// current scores rather than any earlier ranking.
			if (!pd.isAnyIncomplete() && !pd.getProblem(true).getCode().contentEquals("X"))
			{
				int cnt = pd.getNumTeams();
				int[] orderedTeam = new int[cnt];
					// score() runs before rank(), which fills orderedTeam with team indexes that
					// getTeam resolves. Teams are therefore appended best-first per level, and any
					// team failing statusOK() is dropped without shifting the others.
					pd.score();
					pd.rank(orderedTeam);
					for (int n = 0; n < orderedTeam.length; n++)
					{
						Team t = pd.getTeam(orderedTeam[n]);
						if (t.statusOK())
						{
							teamsToSend.add(t);
						}
					}
			}
		}
		Object[] options = {"Send", "Cancel"};
		msg = new StringBuffer(
		"The tournament results for " +
		String.valueOf(teamsToSend.size()) +
		" teams will be submitted to DIHQ.\n\n"+
		"Note: This operation will replace all tournament results previously sent to DIHQ.\n\n"+
		"Press Send to continue.\n\n");
		int rc =
			JOptionPane.showOptionDialog(
				new Frame(),
				msg,
				"Send Tournament Results to DIHQ",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				null);
		// Only index 0 ("Send") proceeds; "Cancel" or closing the dialog (which returns -1) ends
		// without contacting DIHQ.
		if (rc != 0)		// cancelled or closed
		{
	
			return;
		}
		HashMap<String,String> results = null;
		RemoteData rd;
		try
		{
			 rd = new RemoteData();
			 results = rd.postTournamentResults(teamsToSend);	// Send data to DIHQ

			// A reply whose status is not "ok" is rethrown as a RestClientHTTPException with code
			// 400 and the server's "result" text. That way it is reported through the same error
			// dialog as transport failures.
			if ( ! results.get("status").equals("ok"))
				throw new RestClientHTTPException(400,results.get("result"));
			MessageUtils.showInformation("Tournament results were sent successfully.");
			
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
			MessageUtils.showError("An error occurred while attempting to send tournament results.  The error was:\n\n   "+e.getMessage()+
				"\n\nTournament Results were not sent to DIHQ.  Please correct the error and try again.");
		} catch (IOException e) {
			e.printStackTrace();
			MessageUtils.showError("An error occurred while attempting to send tournament results.  The error was:\n\n   "+e.getMessage()+
				"\n\nTournament Results were not sent to DIHQ.  Please correct the error and try again.");
		} catch (ParseException e) {
			e.printStackTrace();
			MessageUtils.showError("An error occurred while attempting to send tournament results.  The error was:\n\n   "+e.getMessage()+
				"\n\nTournament Results were not sent to DIHQ.  Please correct the error and try again.");
		}catch (RestClientHTTPException e)
		{
			MessageUtils.showError("An error occurred while attempting to send tournament results.  The error was:\n\n   "+e.getMessage()+
				"\n\nTournament Results were not sent to DIHQ.  Please correct the error and try again.");
		}
		catch (OperationCancelledException e)
		{
			
		}
		catch (Exception e)
		{
			// This handler shows the exception's toString() rather than getMessage(), so the
			// exception class name appears in the error text.
			e.printStackTrace();
			MessageUtils.showError("An error occurred while attempting to send tournament results.  The error was:\n\n   "+e+
				"\n\nTournament Results were not sent to DIHQ.  Please correct the error and try again.");
		}
	}
}
