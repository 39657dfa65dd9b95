/*
 * Shows a modal dialog that asks for an email and password and returns the typed values as a map.
 * The constructor only chooses default values, and authenticate builds the contents, shows the
 * dialog and blocks until a button hides it. The two actions record in operationCancelled how the
 * dialog was closed. authenticate reads that flag afterwards and either throws
 * OperationCancelledException or returns the map under the keys "username" and "password". A key
 * listener keeps the Authenticate button enabled only while both fields hold text.
 */
package org.talsalor.remoteData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.VersatileAction;
import org.dalvibex.util.OperationCancelledException;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;

public class AuthenticationDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private GridPanel ad;
	private JTextField username;
	private JPasswordField password;
	private JButton authenticateButton;
	private JButton cancelButton;
	private ButtonPanel bp = new ButtonPanel();
	private JLabel errorMessage = new JLabel("");
	private String defaultUsername = "";
	private String defaultPassword = "";
	private String token = null;

	/**
	 * Starts true, so a dialog hidden without pressing Authenticate, for example by closing the
	 * window, is reported as a cancel; only authenticateAction sets it false.
	 */
	private boolean operationCancelled = true;

	public AuthenticationDialog(JFrame owner) {
		super(owner);
		setTitle("DI Authentication");
		setModal(true);
		
		RemoteData rd = new RemoteData();
		
		// A non-empty preference wins. Otherwise the RemoteData value is used if it is non-null,
		// and if both are missing the default stays the empty string. The password below follows
		// the same rule.
		if (!Prefs.getStringProperty(PrefName.DMS_USERNAME, "").equals(""))
			defaultUsername = Prefs.getStringProperty(PrefName.DMS_USERNAME);
		else if (rd.getUsername() != null)
			defaultUsername = rd.getUsername();
		
		if (!Prefs.getStringProperty(PrefName.DMS_PASSWORD, "").equals(""))
			defaultPassword = Prefs.getStringProperty(PrefName.DMS_PASSWORD);
		else if (rd.getPassword() != null)
			defaultPassword = rd.getPassword();
	}

	public Map<String,String> authenticate(String msg) throws OperationCancelledException {

		setModal(true);
		setAlwaysOnTop(true);

		setVisible(false);

		ad = new GridPanel();
		ad.setDefaultExpand(false);

		JLabel instructions = new JLabel(
				"Please enter your DI email and password.", SwingConstants.CENTER);
		Font inf = instructions.getFont();
		instructions.setFont(new Font(inf.getFontName(), Font.BOLD, inf.getSize())); // make it bold
		ad.addLine(instructions);

		Font emf = errorMessage.getFont();
		errorMessage.setFont(new Font(emf.getFontName(), Font.ITALIC, emf.getSize()));
		errorMessage.setForeground(Color.red);
		// A null message becomes an empty label, so no error text shows above the fields.
		errorMessage.setText((msg == null ? "" : msg));

		ad.addLine(errorMessage);

		username = myTextField(30);
		username.setText(defaultUsername);
		username.addKeyListener(textFieldAction);
		addLine("Email: ", username);

		password = myPasswordField(30);
		password.setText(defaultPassword);
		password.addKeyListener(textFieldAction);
		addLine("Password: ", password);

		authenticateButton = authenticateAction.createJButton();
		bp.addButton(authenticateButton);
		cancelButton = cancelAction.createJButton();
		bp.addButton(cancelButton);
		getRootPane().setDefaultButton(authenticateButton);
		// Sets the same enabled state that the key listener keeps, because pre-filled defaults may
		// already make both fields non-empty before any key is typed.
		if (username.getText().length() > 0
				&& password.getPassword().length > 0)
			authenticateButton.setEnabled(true);
		else
			authenticateButton.setEnabled(false);

		ad.addLine(bp);

		setContentPane(ad);
		pack();
		Utils.centerWindow(this);
		// Because the dialog is modal, this call blocks until an action hides it; only then is
		// operationCancelled read.
		setVisible(true);
				
		if (operationCancelled) {
			token = null;
			throw new OperationCancelledException();
		}
		else {
			HashMap<String,String> credentials = new HashMap<String,String>();
			credentials.put("username", username.getText());
			// getPassword returns a char array, so it is turned into a String for the map.
			credentials.put("password", String.valueOf(password.getPassword()));
			return credentials;
		}
	}

	private KeyListener textFieldAction = new KeyListener() {

		public void keyTyped(KeyEvent e) {
			// Do nothing
		}

		public void keyPressed(KeyEvent e) {
			// Do nothing
		}

		// Uses keyReleased because by then the typed character is already in the field, so the
		// lengths checked reflect the latest text.
		public void keyReleased(KeyEvent e) {
			if (username.getText().length() > 0
					&& password.getPassword().length > 0)
				authenticateButton.setEnabled(true);
			else
				authenticateButton.setEnabled(false);
		}

	};

	private VersatileAction authenticateAction = new VersatileAction(
			"Authenticate", null, "Authenticate") {

		private static final long serialVersionUID = 1L;

		public void doAction(ActionEvent e) {
			// The flag is set before hiding, so it already holds false when the blocked
			// authenticate call resumes and reads it.
			operationCancelled = false;
			setVisible(false);
			refocusParent();
			pack();
		}
	};

	private VersatileAction cancelAction = new VersatileAction("Cancel", null,
			"Cancel") {

		private static final long serialVersionUID = 1L;

		public void doAction(ActionEvent e) {
			operationCancelled  = true;
			setVisible(false);
			refocusParent();
		}
	};

	private final void refocusParent() {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
			}
		});

	}

	private void addLine(String desc, Component c1) {
		JLabel l = new JLabel(desc, SwingConstants.RIGHT);
		ad.addLine(new Component[] { l, c1 }, new boolean[] { true, false });
	}

	/**
	 * Removing the field's own Enter binding lets the key reach the root pane, so Enter presses
	 * the default Authenticate button; the password field below does the same.
	 */
	private JTextField myTextField(int size) {
		JTextField f = new JTextField(size);
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		f.getKeymap().removeKeyStrokeBinding(enter); // have enter key pass
														// through
		return f;
	}

	private JPasswordField myPasswordField(int size) {
		JPasswordField f = new JPasswordField(size);
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		f.getKeymap().removeKeyStrokeBinding(enter); // have enter key pass
														// through
		return f;
	}

	/**
	 * Main method for manual testing.
	 */
	public static void main(String[] args) {
		// Preferences are initialized first because the constructor reads the stored username and
		// password from them.
		Prefs.initialize();

		AuthenticationDialog ad = new AuthenticationDialog((JFrame) null);
		try {
			Map<String,String> c = ad.authenticate("");
			System.out.println("done");
			System.out.println(c);
		} catch (OperationCancelledException e) {
			System.out.println("User pressed Cancel");

		}
		System.exit(0);
	}
}
