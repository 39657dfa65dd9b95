/*
 * Lets the user choose an affiliate and then one of its tournaments, both fetched through a
 * RemoteData instance, and saves the choice. selectTournament loads the affiliates and preselects
 * the only one, or the one matching Master's stored affiliate id. It fills the tournament list
 * through refreshTournaments, then shows the modal dialog and blocks. Choosing another affiliate
 * calls refreshTournaments again, which passes the affiliate to RemoteData and reloads its
 * tournaments. OK stores the chosen tournament in RemoteData and Master, and selectTournament then
 * returns it; after Cancel it throws OperationCancelledException instead.
 */
package org.talsalor.remoteData;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.dalvibex.json.parser.ParseException;
import org.dalvibex.rest.RestClientHTTPException;
import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.VersatileAction;
import org.dalvibex.util.OperationCancelledException;
import org.talsalor.scoring.Master;

public class TournamentSelectionDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private GridPanel st;
  private JComboBox affiliateList = null;
  private JComboBox tournamentList = null;

  private DefaultComboBoxModel tournamentListModel = null;

  private ArrayList<Map<String, String>> affiliates = null;
  private ArrayList<Map<String, String>> myTourns = null;
  private Map<String, String> tournamentData = null;

  /**
   * One hidden frame, shared by every instance, serves as the dialog owner because the constructor
   * takes none.
   */
  private static JFrame owner = new JFrame();
  
  private JButton okButton = null;
  private JButton cancelButton = null;
  private ButtonPanel bp = new ButtonPanel();
  private RemoteData rd = null;
  /**
   * Starts false and only Cancel sets it true, so closing the window another way returns
   * tournamentData, which stays null unless OK was pressed.
   */
  private boolean operationCancelled = false;

  public TournamentSelectionDialog() {
    super(owner);
    setTitle("DI Tournament Selector");
    setModal(true);
  }

  public Map<String, String> selectTournament() throws Exception {
    Vector<String> aList = new Vector<String>();
    rd = new RemoteData();

    affiliates = rd.getMyAffiliates();
    
    // An empty or missing affiliate list is shown to the user and then raised as an HTTP 401
    // error, so the dialog never opens.
    if ((affiliates == null) || (affiliates.size() == 0)) {
    	Utils.showErrorMessage("You don't appear to have access to any affiliates.\nPlease check with your Regional or Affiliate Director.");
    	throw new RestClientHTTPException( HttpURLConnection.HTTP_UNAUTHORIZED, "No affiliates found for this user.");
    }
    
    String lastAffiliateId = Master.getAffiliateId();
    int affIndex = -1;
    int lastAffiliateIndex = -1;

    // affIndex starts at -1 so the first affiliate gets index 0. Ids are compared as strings: with
    // a stored id "12" and affiliates with ids 7 and 12, lastAffiliateIndex becomes 1. If several
    // match, the last one wins; if none match, it stays -1.
    for (Map<String, String> aff : affiliates) {
      affIndex++;
      aList.add(aff.get("name"));
      if ((lastAffiliateId != null)
          && (String.valueOf(aff.get("id")).equals(lastAffiliateId))) {
        lastAffiliateIndex = affIndex;
      }
    }

    affiliateList = new JComboBox(aList);
    affiliateList.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          refreshTournaments();
        } catch (Exception e1) {
        	// refresh error, that's OK
        }
      }
    });

    // A single affiliate is always selected. Otherwise the stored one is selected, and an index of
    // -1 leaves the combo box with no selection.
    if (affiliates.size() == 1) {
      affiliateList.setSelectedIndex(0);
    } else {
      affiliateList.setSelectedIndex(lastAffiliateIndex);
    }

    tournamentList = new JComboBox();
    tournamentListModel = (DefaultComboBoxModel) tournamentList.getModel();

    setModal(true);

    setVisible(false);

    st = new GridPanel();
    st.setDefaultExpand(false);

    JLabel instructions = new JLabel("Please select your tournament.",
        SwingConstants.CENTER);
    Font inf = instructions.getFont();
    instructions.setFont(new Font(inf.getFontName(), Font.BOLD, inf.getSize())); // make
    // it bold
    st.addLine(instructions);

    st.addLine(affiliateList);
    st.addLine(tournamentList);

    okButton = okAction.createJButton();
    bp.addButton(okButton);
    cancelButton = cancelAction.createJButton();
    bp.addButton(cancelButton);

    getRootPane().setDefaultButton(okButton);

    st.addLine(bp);
    // Tournaments are loaded up front only when an affiliate is already selected. A false result
    // returns null without showing the dialog, and a cancellation propagates. Any other error is
    // printed, and the dialog still opens with whatever was loaded.
    if ((lastAffiliateIndex > -1) || (affiliates.size() == 1)) {
    	try {
    		if (!refreshTournaments())
    			return null;	// user error, not an exception
    	} 
    	catch (OperationCancelledException e) {
    		// bubble it up
    		throw e;
    	}
    	catch (Exception e) {
    		// this is OK
    		e.printStackTrace();
    	}
    }

    // Added only after the initial load; from then on every change of tournament selection
    // re-checks which controls are enabled.
    tournamentList.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleComponentAvailability();
      }
    });

    setContentPane(st);
    handleComponentAvailability();

    pack();
    Utils.centerWindow(this);
    setVisible(true);
    
    // setVisible(true) on the modal dialog blocks until OK or Cancel hides it, so the flag and
    // tournamentData are read only afterwards.
    if (operationCancelled)
    	throw new OperationCancelledException();
    else return tournamentData;
  }
  
  /**
   * Returns false when RemoteData rejects the affiliate, when setting it fails with HTTP 400
   * (after a warning), or when the tournament list comes back null. Malformed URL, I/O and parse
   * errors while setting the affiliate are only printed, and the reload still runs. Other HTTP
   * errors propagate.
   */
  private boolean refreshTournaments() throws Exception {
  	try {
  		if (!rd.setAffiliateData(affiliates.get(affiliateList.getSelectedIndex())))
  			return false;
  	} catch (MalformedURLException e1) {
  		e1.printStackTrace();
  	} catch (IOException e1) {
  		e1.printStackTrace();
  	} catch (ParseException e1) {
  		e1.printStackTrace();
  	} catch (RestClientHTTPException e1) {
  		// this is handled specially
  		if (e1.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
  			Utils.showWarningMessage("You have no authorized tournaments in that affiliate.");
  			return false;
  		} else
  			throw e1;
  	}
  	// The model is emptied before reloading, so names from the previous affiliate never remain,
  	// even if the reload then fails.
  	this.tournamentListModel.removeAllElements();
  	try {
  		// An HTTP 400 from the reload means there are no tournaments, so the list is left empty
  		// and the method still returns true.
  		myTourns = rd.getTournamentList(true);	// reload
  		if (myTourns == null)
  			return false;
  	}
  	catch (RestClientHTTPException e) {
  		// this is treated specially
  		if (e.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST)
  			// no problem, just make an empty tournament list
  			myTourns = new ArrayList<Map<String,String>>();
  		else
  			throw e;
  	}
  	String lastTournamentId = Master.getTournamentId();
  	int tournIndex = -1;
  	int lastTournamentIndex = -1;
  	// Uses the same matching as for affiliates, with the tourn_id key: the last tournament whose
  	// id equals Master's stored id becomes the preselected index, or -1 if none matches.
  	for (Map<String, String> tourn : myTourns) {
  		tournIndex++;
  		this.tournamentListModel.addElement(tourn.get("name"));
  		if ((lastTournamentId != null)
  				&& (String.valueOf(tourn.get("tourn_id")).equals(lastTournamentId))) {
  			lastTournamentIndex = tournIndex;
  		}
  	}
  	if (myTourns.size() == 1)
  		tournamentList.setSelectedIndex(0);
  	else 
  		tournamentList.setSelectedIndex(lastTournamentIndex);
  	handleComponentAvailability();
  	return true;
  }

  /**
   * The tournament combo box is enabled only when tournaments were loaded. OK is enabled only when
   * both combo boxes have a selection at index 0 or above.
   */
  private void handleComponentAvailability() {
    if ((myTourns != null) && (myTourns.size() > 0)) {
      tournamentList.setEnabled(true);
    } else {
    	tournamentList.setEnabled(false);
    }
    if ((affiliateList != null)
    	&& (affiliateList.getSelectedIndex() > -1) 
    	&& (tournamentList.getSelectedIndex() > -1)) {
      okButton.setEnabled(true);
    } else {
      okButton.setEnabled(false);
    }
  }

  private VersatileAction okAction = new VersatileAction("OK", null, "OK") {

    private static final long serialVersionUID = 1L;

    public void doAction(ActionEvent e) {

      // With no tournament selected, OK does nothing and the dialog stays open.
      int selection = tournamentList.getSelectedIndex();
      if (selection != -1) {
      	tournamentData = myTourns.get(selection);
      	RemoteData.setTournamentData(tournamentData);
      	// A failure to read the affiliate id is printed, but the tournament id is still stored and
      	// Master is still written.
      	try {
  				Master.setAffiliateId(rd.getAffiliateId());
  			} catch (Exception e1) {
  				e1.printStackTrace();
  			}
        Master.setTournamentId(String.valueOf((Object) tournamentData.get("tourn_id")));
        Master.writeMaster();

        setVisible(false);
        refocusParent();
      }
    }
  };

  private VersatileAction cancelAction = new VersatileAction("Cancel", null,
      "Cancel") {

    private static final long serialVersionUID = 1L;

    public void doAction(ActionEvent e) {
    	setVisible(false);
    	refocusParent();
    	operationCancelled  = true;
    }
  };

  private final void refocusParent() {
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
      }
    });

  }

  /**
   * Main method for manual testing.
   */
  public static void main(String[] args) {

    TournamentSelectionDialog tsd = new TournamentSelectionDialog();
    try {
      tsd.selectTournament();
    } catch (Exception e) {
      e.printStackTrace();
    }
    System.exit(0);
  }

}
