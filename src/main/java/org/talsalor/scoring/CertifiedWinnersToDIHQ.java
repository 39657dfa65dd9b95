/*
 * Sends the certified winners of the complete challenge-levels to DIHQ through RemoteData. The
 * constructor builds the panel with instructions, a warning and a scrolling text area, inside a
 * modal Send/Cancel dialog. show stops if no level is complete and asks for confirmation if some
 * are incomplete. It then adds each going-on team from the complete levels to both the send list
 * and a text summary. The list is sent only if the user picks send.
 */
package org.talsalor.scoring;

import java.awt.Dimension;
import java.awt.Font;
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

public class CertifiedWinnersToDIHQ {
	JPanel dpanel = null;
	JScrollPane sp = null;
	JLabel instructions = null;
	JLabel warning = null;
	JTextArea message = null;
	ModalDialog dialog = null;

	private static String[] actions = {"Send", "Cancel"};
	
	public CertifiedWinnersToDIHQ (Window parent)
	{
		instructions = new JLabel ("The following teams will be submitted as Certified Winners.");
		warning = new JLabel ("Note: This operation will replace all previous Certified Winners.");
		Font f = warning.getFont();
		warning.setFont(f.deriveFont(f.getStyle() | Font.ITALIC));
		message = new JTextArea ();
		sp = new JScrollPane (message);
		dpanel = new JPanel ();
		dpanel.add(instructions);
		dpanel.add(warning);
		dpanel.add(sp);
		
		dialog = new ModalDialog (parent, "Send Certified Winners to DIHQ", dpanel, actions, 0);
	}
	
	public void show () {
		boolean someIncomplete = false, someComplete = false;
		
		StringBuffer msg = new StringBuffer ("The following Challenge-Levels are incomplete.\nDo you still want to submit certified winners?\n");

		for (ProbDiv pd : ProbDiv.getAllProbDivs()) {
			if (pd.isAnyIncomplete()) {
				msg.append("\n");
				msg.append("    ");
				msg.append(pd.getName());
				someIncomplete = true;
			}
			else {
				someComplete = true;
			}
		}
		// This branch also catches the case of no levels at all, which leaves someComplete false.
		if (!someComplete) {
			msg = new StringBuffer ("No Challenge-Levels are complete.\nThe Certified Winners list cannot be created\nuntil at least one Challenge-Level is complete.\n");
			Utils.showInfoMessage(msg.toString());
			return;
		}
		
		// We get here if at least one Challenge/Level is complete.
		if (someIncomplete) {
			Object[] options = {"Continue", "Cancel"}; 
			int rc = JOptionPane.showOptionDialog(new Frame(), 
					msg,
					"Tournament is not complete", 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.WARNING_MESSAGE, 
					null,
					options,
					null);
			// With custom options the dialog returns the chosen index, so Cancel at index 1 equals
			// NO_OPTION. Choosing Continue or closing the dialog, which returns CLOSED_OPTION,
			// carries on.
			if (rc == JOptionPane.NO_OPTION)
				return;
		}
		
		// Now figure out the names of winners and generate that into the message. 
		ArrayList <Team> teamsToSend = new ArrayList <Team> ();
		StringBuffer cmsg = new StringBuffer ();

		// Incomplete levels are skipped again, so the summary and the send list hold only complete
		// levels.
		for (ProbDiv pd: ProbDiv.getAllProbDivs()) {
			// Ignore incomplete Challenge-Levels
			if (pd.isAnyIncomplete())
				continue;
			
			String prob = pd.getProblem().getName();
			String code = pd.getProblem().getCode();
			if (code.equalsIgnoreCase("P")) {
				code = "PO";
			}
			String level = pd.getDivision().getName();
			cmsg.append(code + "-" +level + ": " + prob + "\n");
			int cnt = pd.getNumTeams();
			int[] orderedTeam = new int[cnt];
			pd.score();
			pd.rank(orderedTeam);
			
			for (int n = 0 ; n < orderedTeam.length; n++) {
				Team t = pd.getTeam(orderedTeam[n]);
				if (t.isToGoOn()) {
					teamsToSend.add(t);
					// Lines look like "  2T. <team number> - <school> (<nickname>)". An untied
					// rank gets ". ", and an empty nickname drops the parentheses.
					cmsg.append(String.format("  %d%s %s - %s %s\n", 
							t.getRank(),		// rank
							t.isTie() ? "T.":". ",	// tied
							t.getPassportString(), // team number
							t.getSchool(),			// school
							t.getNickName().length()> 0 ? String.format ("(%s)", t.getNickName()):"")
							);  // nickname (if it exists)
				}
			}
		}
		message.setText(cmsg.toString());
		message.setVisible(true);
		sp.setPreferredSize(new Dimension (500, 300));
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		dpanel.setPreferredSize(new Dimension (550, 350));
		// Caret 0 opens the text area scrolled to the top.
		message.setCaretPosition(0);
		
		String action = null;
		action = dialog.show();
		// Any action other than "send" ends without contacting the server.
		if (!action.equals("send"))
			return;

		// We get here if the send action was selected
		HashMap<String, String> results = null;
		// Every failure here ends in an error message, except OperationCancelledException, which
		// is ignored silently.
		try {
			RemoteData rd = new RemoteData();
			
			results = rd.putResults(teamsToSend);
			
			if (!results.get("status").equals("success")) {
				// Translate a failure status to an exception like other errors,
				// and handle it in one place.
				throw new RestClientHTTPException(400, results.get("result"));
			}
			MessageUtils.showInformation("Certified Winners were sent successfully.");
		} 
		catch (MalformedURLException e1) {
			e1.printStackTrace();
			MessageUtils.showError("Certified Winners were not sent to DIHQ.  The error was:\n\n   " + e1);
		} 
		catch (IOException e1) {
			e1.printStackTrace();
			MessageUtils.showError("Certified Winners were not sent to DIHQ.  The error was:\n\n   " + e1);
		} 
		catch (ParseException e1) {
			e1.printStackTrace();
			MessageUtils.showError("Certified Winners were not sent to DIHQ.  The error was:\n\n   " + e1);
		}
		catch (RestClientHTTPException e) {
			// This shows the server's message and asks for a retry; unlike the other handlers it
			// prints no stack trace.
			MessageUtils.showError(
					"An error occurred while attempting to send certified winners.  The error was:\n\n   " +
					e.getMessage() +
					"\n\nCertified Winners were not sent to DIHQ.  Please correct the error and try again.");
		}
		catch (OperationCancelledException e1) {
			// This is not really an error; the operation was cancelled.
		}
		catch (Exception e1) {
			e1.printStackTrace();
			MessageUtils.showError("Certified Winners were not sent to DIHQ.  The error was:\n\n   " + e1);
		}
	}
}
