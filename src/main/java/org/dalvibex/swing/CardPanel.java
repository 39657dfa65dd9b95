/*
 * Keeps a JPanel on its own CardLayout so each child is added under a card name and brought
 * forward by that name with show; the add overloads that take no name throw Error.
 */
package org.dalvibex.swing;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A thin wrapper for the CardLayout.
 */
public class CardPanel extends JPanel
{
  protected CardLayout myLayout = null;

  public CardPanel()
  {
    super();
    setLayout(myLayout = new CardLayout());
  }

  //
  // Switch off normal add methods
  //

  public Component add(Component comp)
  {
    throw new Error("CardPanel.add(comp) not available");
  }

  public Component add(Component comp, int index)
  {
    throw new Error("CardPanel.add(comp, index) not available");
  }

  public void add(Component comp, Object obj)
  {
    throw new Error("CardPanel.add(comp, obj) not available");
  }

  public void add(Component comp, Object obj, int index)
  {
    throw new Error("CardPanel.add(comp, obj, index) not available");
  }

  //
  // Add methods that take a card name
  //

  public Component add(String name, Component comp)
  {
    // Container.add(String, Component) registers the name with the layout without going through
    // the overloads blocked here.
    return super.add(name, comp);
  }


  public Component add(Component comp, String name)
  {
    // The argument order is swapped so this form also registers comp under name.
    return super.add(name, comp);
  }


  public void show(String name)
  {
    // CardLayout leaves the current card showing if no card has this name.
    myLayout.show(this, name);
  }
}
