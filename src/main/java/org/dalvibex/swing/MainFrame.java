package org.dalvibex.swing;

import javax.swing.JFrame;

import org.dalvibex.macosx.OSXApp;

/** Our JFrame for the main window that contains the MainMenu
 *
 */
public class MainFrame extends JFrame {
   public MainFrame(String name) {
      super(name);
   }

   /**
    * Forwards to the OSXApp singleton; this frame itself is not changed.
    */
   public void enablePreferences(boolean enabled) {
      OSXApp.getInstance().enablePreferences(enabled);
   }
}
