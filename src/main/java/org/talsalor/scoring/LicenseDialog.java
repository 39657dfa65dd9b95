/*
 * Builds a read-only text area holding a fixed license text and returns it either as a bare panel
 * or wrapped in a modal dialog with an OK button. Each entry of the text array starts with a
 * one-character prefix that createDialog strips off. Entries marked for centering are padded by
 * center so they sit in the middle of COLUMNS. The panel, text area and dialog are rebuilt from
 * scratch on every call to getLicensePanel or showDialog, and each call replaces the static
 * fields.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.FontFactory;

//--------------------------------------------------------------------------
/**  A dialog showing the software license */

public class LicenseDialog
{
  /**
   * Set only by the full-dialog path of createDialog, so it stays null if only getLicensePanel has
   * run.
   */
  private static JDialog dialog = null;

  // first character of each line: 'C' = centered, 'L' = left aligned
  private static String text[] = {
  "CSoftware License",
  "",
  "CCopyright (c) 1997, 1999-2026 Alex Doe, Sam Roe, Pat Poe,",
  "CChris Loe, Dana Moe, Lee Noe, Robin Zoe",
  "",
  "LPermission is hereby granted, free of charge, to any person obtaining a",
  "Lcopy of this software and associated documentation files (the",
  "L\"Software\"), to deal in the Software without restriction, including",
  "Lwithout limitation the rights to use, copy, modify, merge, publish,",
  "Ldistribute, sublicense, and/or sell copies of the Software, and to",
  "Lpermit persons to whom the Software is furnished to do so, subject to",
  "Lthe following conditions:",
  "",
  "LThe above copyright notice and this permission notice shall be included",
  "Lin all copies or substantial portions of the Software.",
  "",
  "LTHE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS",
  "LOR IMPLIED, INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF",
  "LMERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE AND NONINFRINGEMENT.",
  "LIN NO EVENT SHALL THE AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY",
  "LCLAIM, DAMAGES OR OTHER LIABILITY, WHETHER IN AN ACTION OF CONTRACT,",
  "LTORT OR OTHERWISE, ARISING FROM, OUT OF OR IN CONNECTION WITH THE",
  "LSOFTWARE OR THE USE OR OTHER DEALINGS IN THE SOFTWARE."
  };

  
  /**
   * Rows and columns of the text area; COLUMNS is also the width center pads against, so changing
   * it moves every centered line.
   */
  private static int LINES = 24;
  private static int COLUMNS = 80;
  
  /**
   * Appended after every entry, blank ones included, so each array entry becomes exactly one row.
   */
  private static String eol = System.getProperty("line.separator");

  /**
   * A fixed-width font is what makes padding with spaces look centered.
   */
  private static java.awt.Font font =  FontFactory.getFont("Monospaced", Font.BOLD, 12);
  private static JPanel licensePanel = null;

  private static void createDialog(boolean justPanel)  {
    licensePanel = new JPanel(new BorderLayout());
    JTextArea textArea = new JTextArea(LINES, COLUMNS);
    JScrollPane sp = new JScrollPane(textArea);
    textArea.setEditable(false);
    textArea.setFont(font);
    for (int i=0; i<text.length; i++) {
      StringBuffer line = new StringBuffer(COLUMNS);
      // Empty entries skip prefix handling and give a blank row; any prefix other than C leaves
      // the text as written.
      if (text[i].length() > 0) {
        line.append(text[i].substring(1));
        switch (text[i].charAt(0)) {
          case 'C': center(line);
        }
      }
      line.append(eol);
      // Inserting at the current text length appends, which keeps the rows in array order.
      textArea.insert(line.toString(), textArea.getText().length());
    }
    sp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    licensePanel.add(sp, BorderLayout.CENTER);

    // Returns before any dialog is built, leaving the dialog field as it was.
    if (justPanel)  {
      return;
    }

    dialog = new JDialog((JFrame)null, true/*create modal dialog*/);
    dialog.setModal(true);
    dialog.setVisible(false);
    dialog.setTitle("License");
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    // The close button disposes the window and this listener then also hides it, while OK only
    // hides it.
    dialog.addWindowListener(new WindowAdapter()  {
      @Override
      public void windowClosed(WindowEvent e)  {
              dialog.setVisible(false);
      }
    });
    ButtonPanel bp = new ButtonPanel();
    JButton b = new JButton("OK");
    b.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)  {
        dialog.setVisible(false);
      }
    });
    bp.addButton(b);

    JPanel p = new JPanel(new BorderLayout());
    p.add(licensePanel, BorderLayout.CENTER);
    p.add(bp, BorderLayout.SOUTH);
    dialog.setContentPane(p);
    dialog.pack();
    DiniUtils.checkWindow(dialog);
    Utils.centerWindow(dialog);
  }


  public static JPanel getLicensePanel()  {
    createDialog(true/*just panel*/);
    return (licensePanel);
  }


  /**
   * Example: a 16-character line gives lead (80 - 16) / 2 = 32; a line longer than COLUMNS gives a
   * negative lead and is left unpadded.
   */
  private static void center(StringBuffer text)  {
    int lead = (COLUMNS - text.length()) / 2;
    if (lead < 0)  {
      return;
    }
    text.insert(0, StringUtils.stringRepeat(lead, ' '));
  }


  public static void showDialog()  {
    createDialog(false/*full dialog*/);
    // The dialog is modal, so this call returns only after OK or the close button hides it.
    dialog.show();
  }
  

}
