package org.talsalor.scoring.tourwiz;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.dalvibex.swing.Wizard;
import org.dalvibex.swing.WizardProxy;

/*
 * DummyWiz
 *
 * This class is a placeholder wizard - if we need a Wizard, but haven't implemented one yet,
 * we can use this dummy one instead of leaving a hole in the middle of our wizard chain.
 */
public class DummyWiz extends WizardProxy {

    private JPanel panel = new JPanel(new BorderLayout());

    /**
     * Placeholder page showing a fixed label. Finishing is disabled, so the wizard cannot finish
     * while this page is shown.
     */
    public DummyWiz(Wizard wizard, String title) {
        super(wizard, title);
        panel.add(new JLabel("This pane intentionally left blank", SwingConstants.CENTER), BorderLayout.CENTER);
        setComponent(panel);
        setFinishAllowed(false);
    }
}
