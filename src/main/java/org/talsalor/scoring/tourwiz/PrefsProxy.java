/*
 * Puts a PrefsPanel into a wizard as a page and passes the revert, set, check and repopulate calls
 * on to that panel. Finish stays disabled on this page.
 */
package org.talsalor.scoring.tourwiz;

import org.dalvibex.swing.Wizard;
import org.dalvibex.swing.WizardProxy;
import org.talsalor.scoring.MasterData;
import org.talsalor.scoring.PrefsPanel;
import org.talsalor.scoring.TournamentWizard;

public class PrefsProxy extends WizardProxy
{
    private PrefsPanel panel;

    public PrefsProxy(Wizard wizard, String title, PrefsPanel panel)
    {
        super(wizard, title);
        this.panel = panel;
        setComponent(panel);
        setFinishAllowed(false);
    }

    public void revertValues() {
        panel.revertValues();
    }

    public void reinit() {
        // Only a TournamentWizard can supply the master data, so any other wizard is an error.
        if (!(getWizard() instanceof TournamentWizard)) {
            throw new RuntimeException("PrefsProxy called " +
                "outside TournamentWizard");
        }

        TournamentWizard tourwiz = (TournamentWizard)getWizard();
        // Points the panel at the wizard's master data, then reverts so its fields show those
        // values.
        panel.resetMaster(tourwiz.getMasterData());
        revertValues();
    }

    public void setValues() {
        panel.setValues();
    }

    public void repopulateMaster(MasterData data) {
        panel.repopulateMaster(data);
    }

    public void checkValues() throws Exception {
        panel.checkValues();
    }
}
