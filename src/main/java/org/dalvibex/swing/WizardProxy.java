/*
 * A wizard page that wraps a separately supplied component and keeps its button permissions and
 * enabled state as bits in a BitSet. Flags start from defaults and change through a constraint
 * string, setConstraint, or the setters, and the setters also ask the wizard to reset its buttons.
 * Typed accessors read and write the map returned by the wizard's getProps, and the remaining
 * hooks are empty defaults for subclasses.
 */
package org.dalvibex.swing;

import java.awt.Component;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
A page of a Wizard that wraps a separately supplied component.  The button
permissions (next, previous, finish, cancel) and the enabled state are kept as
flags, which can be given as a constraint string such as "nofinish, disable".
The default methods can be overridden.

Please note that WizardTest demonstrates how to create a test harness with some WizardProxies

@see WizardPanel
@see Wizard
@see WizardTest
*/
public abstract class WizardProxy
{
	protected Wizard wizard;
	protected String title;
	protected Component component;
	private BitSet flags = new BitSet();
	private static final int WIZARD_NEXT = 0;
	private static final int WIZARD_PREVIOUS = 1;
	private static final int WIZARD_FINISH = 2;
	private static final int WIZARD_CANCEL = 3;
	private static final int WIZARD_ENABLED = 4;
	private static final int WIZARD_BITSET_MAX = 10;

	/**
	 * Maps lower-case words to flag indices; "prev" is another name for "previous", and a negative
	 * value marks a word that clears its flag, so "disable" maps to minus the enabled index.
	 */
	private static Map<String,Integer> constraintMap = new HashMap<String,Integer>();
		
	static {
		constraintMap.put("next", new Integer(WIZARD_NEXT));
		constraintMap.put("previous", new Integer(WIZARD_PREVIOUS));
		constraintMap.put("prev", new Integer(WIZARD_PREVIOUS));
		constraintMap.put("finish", new Integer(WIZARD_FINISH));
		constraintMap.put("cancel", new Integer(WIZARD_CANCEL));
		constraintMap.put("enable", new Integer(WIZARD_ENABLED));
		constraintMap.put("disable", new Integer(-WIZARD_ENABLED));		
	}
	
	private WizardProxy() { throw new Error("WizardProxy() constructor"); }
	
	public WizardProxy(Wizard wizard, String title) 
	{
		this(wizard,title,null); 
	}
	
	public WizardProxy(Wizard wizard, String title, JComponent component) 
	{
		this.wizard = wizard;
		this.title = title;
		this.component = component;
		// Flags are written directly here, so construction never calls resetButtons.
		defaultConstraints();
	}
	
	public WizardProxy(Wizard wizard, String title, JComponent component,String constraints)
	{
		this(wizard,title,component);
		defaultConstraints();	
		// An unknown word resets every flag to the defaults and discards the words applied before
		// it, so "disable, bogus" leaves the page enabled.
		try { setConstraints(constraints); }
		catch (ProxyConstraintException e) { defaultConstraints(); }
	}
	
	/**
	 * Next, previous and cancel are allowed, finish is not, and the page is enabled.
	 */
	private void defaultConstraints()
	{
		flags.set(WIZARD_NEXT,true);		
		flags.set(WIZARD_PREVIOUS,true);		
		flags.set(WIZARD_FINISH,false);		
		flags.set(WIZARD_CANCEL,true);		
		flags.set(WIZARD_ENABLED,true);
	}
	
	private void setConstraints(String constraints) throws ProxyConstraintException
	{
		// Splits on commas or semicolons with any surrounding whitespace; whitespace at either end
		// of the whole string stays on that word and makes its lookup fail.
		String[] cons = constraints.split("\\s*[,;]\\s*");
		for (int i = 0; i < cons.length; i++) setConstraint(cons[i]);
	}

	public void setConstraint(String value) throws ProxyConstraintException
	{
		// Matching ignores case: "NoNext" becomes "nonext", then "next" with the value false.
		String val = value.toLowerCase();
		boolean boolVal = true;
		
		// a leading "no" negates the constraint
		if (val.startsWith("no")) {
			val = val.replaceFirst("^no","");
			boolVal = false;
		}			
		
		Integer flag = constraintMap.get(val);
		if (flag == null) 
		    throw new ProxyConstraintException(value,"Invalid constraint");
		
		// negative entries are inverted flags (e.g. "disable")
		int index = flag;
		// For example, "nodisable" gives "disable" with false; the index -4 becomes 4 and the
		// value flips to true, which enables the page.
		if (index < 0) {
			index = -index;
			boolVal = !boolVal;
		}

		flags.set(index,boolVal);	
	}
	
	public String getTitle() { return title; }
	public Wizard getWizard() { return wizard; }
	public Component getComponent() { return component; }
	public void setComponent(JComponent component) { this.component = component; }

	public boolean isNextAllowed() { return flags.get(WIZARD_NEXT); }
	/**
	 * The setters need a non-null wizard, since each calls resetButtons after changing its bit.
	 */
	public void setNextAllowed(boolean value) { flags.set(WIZARD_NEXT,value); wizard.resetButtons(); }
	/**
	 * Writes back the unchanged value only so that resetButtons runs again.
	 */
	public void resetNextAllowed() { setNextAllowed(isNextAllowed()); }
		
	public boolean isPreviousAllowed() { return flags.get(WIZARD_PREVIOUS); }
	public void setPreviousAllowed(boolean value) { flags.set(WIZARD_PREVIOUS,value); wizard.resetButtons(); }
	
	public boolean isFinishAllowed() { return flags.get(WIZARD_FINISH); }
	public void setFinishAllowed(boolean value) { flags.set(WIZARD_FINISH,value); wizard.resetButtons(); }
	/**
	 * Does not depend on the finish flag and returns false unless overridden.
	 */
	public boolean mayFinish() { return false; }
	
	public boolean isCancelAllowed() { return flags.get(WIZARD_CANCEL); }
	public void setCancelAllowed(boolean value) { flags.set(WIZARD_CANCEL,value); wizard.resetButtons(); }
	
	public boolean isEnabled() { return flags.get(WIZARD_ENABLED); }
	public void setEnabled(boolean value) { flags.set(WIZARD_ENABLED,value); wizard.resetButtons(); }
	
	public void showPanel() { }
	public Object getProxyData() { return null; }
	public void possiblyResetValues() { }
	public void reformatPanel(Component mainComponent) { }
	public void revertValues() { }
	public void setValues() { }
	public void reinit() { }
	public void checkValues() throws Exception { }

	class ProxyConstraintException extends Exception 
	{
		private ProxyConstraintException() { super(); }
		
		public ProxyConstraintException(String value,String message)
		{
			super("Invalid Proxy Constraint " + value + ": " + message);
		}
	}

	private final Map<String,Object> getProps()
	{
		return getWizard().getProps();
	}
	
	public Object getProperty(String name) 
	{
		return getProps().get(name); 
	}
	public String getStringProperty(String name)
	{
		// A missing name throws NullPointerException, because toString is called on the null
		// lookup result.
		return getProps().get(name).toString();
	}
	public boolean getBooleanProperty(String name)
	{
		// Each cast throws ClassCastException for a value of another type, and unboxing a missing
		// entry throws NullPointerException.
		return ((Boolean)(getProps().get(name))).booleanValue();
	}
	public int getIntegerProperty(String name)
	{
		return ((Integer)(getProps().get(name))).intValue();
	}
	public float getFloatProperty(String name)
	{
		return ((Float)(getProps().get(name))).floatValue();
	}
	protected void clearProperties()
	{
		getProps().clear();
	}
	protected void setProperty(String name,Object value)
	{
		getProps().put(name,value);		
	}
}
