import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal message box made with AWT only, so that it can be shown even
 * when Swing is missing.  The constructor shows the box and returns once
 * a button is pressed or the box is closed.
 */
public class MsgBox extends Dialog implements ActionListener {
    private boolean id = false;
    private Button ok;

    /**
     * @param parent      owner of the box.
     * @param title       window title.
     * @param message     the text; each \n starts a new line.
     * @param okLabel     label of the OK button.
     * @param cancelLabel label of the cancel button, or null for none.
     */
    public MsgBox(Frame parent, String title, String message, String okLabel, String cancelLabel) {
        super(parent, title, true);
        setLayout(new BorderLayout());

        Panel text = new Panel(new GridLayout(0, 1));
        for (String line : message.split("\n")) {
            text.add(new Label(line));
        }
        add(text, BorderLayout.CENTER);

        Panel buttons = new Panel(new FlowLayout());
        ok = new Button(okLabel);
        ok.addActionListener(this);
        buttons.add(ok);
        if (cancelLabel != null) {
            Button cancel = new Button(cancelLabel);
            cancel.addActionListener(this);
            buttons.add(cancel);
        }
        add(buttons, BorderLayout.SOUTH);

        // Closing the window counts as cancel
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });

        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        id = (e.getSource() == ok);
        setVisible(false);
    }

    /**
     * @return true if the OK button was pressed.
     */
    public boolean getId() {
        return id;
    }
}
