/*
 * Abstract Swing panel base for one wizard page: it holds the owning Wizard and a title. Its
 * default hooks allow every button and keep the panel enabled, while reformat, revert, set and
 * check do nothing until overridden.
 */
package org.dalvibex.swing;

import javax.swing.JPanel;

public abstract class WizardPanel extends javax.swing.JPanel {
	protected Wizard wizard;
	protected String title;
	
	private WizardPanel() { throw new Error("WizardPanel() constructor"); }
	
	public WizardPanel(Wizard wizard, String title) {
		this.wizard = wizard;
		this.title = title;
	}
	
	public String getTitle() { return title; }
	public Wizard getWizard() { return wizard; }
		
	public boolean isNextAllowed() { return true; }
	public boolean isPreviousAllowed() { return true; }
	public boolean isFinishAllowed() { return true; }
	public boolean isCancelAllowed() { return true; }
	public boolean isPanelEnabled() { return true; }
	
	public void reformatPanel() { }
	public void revertValues() { }
	public void setValues() { }
	public void checkValues() throws Exception { }
}
