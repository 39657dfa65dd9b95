/*
 * Lays out a startup status panel in MigLayout rows: program name, version line, an optional logo,
 * the JVM version, an optional message, three status labels and two progress bars. Callers update
 * the labels through setters and fetch a bar through getProgressBar. Which bar that returns
 * depends on the phase set with setPhaseNumber: phase 1 selects the Reading files bar and any
 * other number selects the Initializing bar. The fonts are static; the first constructed instance
 * creates them and later instances share them.
 */
package org.talsalor.scoring;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.Utils;
import org.dalvibex.util.FontFactory;
import org.talsalor.Version;

public class LoadingPanel extends JPanel
{
  public static final String LOGO = Version.getLogoFile();

  /**
   * Null until the first constructor call fills them; being public and static, any change affects
   * every panel.
   */
  public static Font boldFont   = null;
  public static Font normalFont = null;
  public static Font bigFont    = null;
  public JPanel mainPanel = null;
  public JPanel botPanel  = null;

  private JProgressBar progressBar1  = null;
  private JProgressBar progressBar2  = null;
  private JLabel loadingMessage      = null;
  private JLabel teamCountMessage    = null;
  private JLabel phaseMessage        = null;

  /**
   * Only the value 1 is tested, so 0, 2 or any other value all select progressBar2.
   */
  private int currentPhase = 1;  // rather than 0 for starters

  public JProgressBar getProgressBar()  {
    if (currentPhase == 1)  {
      return(progressBar1);
    }
    return(progressBar2);
  }
  
  public void setTeamCount(int count)  {

    teamCountMessage.setText("Teams loaded: " + count);
  }

  public void setProgress(String msg)  {
    loadingMessage.setText(msg);
  }

  private JLabel labelWithFont(String msg, Font font)  {
    JLabel label = new JLabel(msg, SwingConstants.CENTER);
    label.setFont(font);
    return(label);
  }

  private JLabel rLabelWithFont(String msg, Font font)  {
    JLabel label = new JLabel(msg, SwingConstants.RIGHT);
    label.setFont(font);
    return(label);
  }

  public void setPhaseMessage(String message) {
    phaseMessage.setText(message);
  }
  
  public void setPhaseNumber(int phase)  {
    currentPhase = phase;
    // A single space rather than empty text keeps the label at its row height, so the layout does
    // not jump when text arrives.
    phaseMessage.setText(" ");
  }

  public LoadingPanel(String program, String msg)  {
    if (boldFont == null) {
      boldFont = FontFactory.getFont("SansSerif", Font.BOLD,  12);
    }
    if (normalFont == null) {
      normalFont = FontFactory.getFont("SansSerif", Font.PLAIN, 12);
    }
    if (bigFont == null) {
      bigFont   = FontFactory.getFont("SansSerif", Font.BOLD,  18);
    }

    // Every row below spans the full width and wraps, except the two progress rows.
    setLayout(new MigLayout("center", "", ""));
    
    add(labelWithFont(program, bigFont), "center, span, wrap");
    add(labelWithFont("Version " + Version.getDispVersion() + " -- " +
                      Version.getReleaseDate(), boldFont), "center, span, wrap");
    add(Box.createVerticalStrut(5), "wrap");
    Icon i = Utils.loadImageIcon(LOGO);
    // If the logo cannot be loaded, both the image row and its spacer are skipped.
    if (i != null)  {
      add(new JLabel(i, SwingConstants.CENTER), "center, span, wrap");
      add(Box.createVerticalStrut(5), "wrap");
    }
    add(labelWithFont("Detected JVM Version " +
                      Utils.getVMVersionString(), 
                      normalFont), "center, span, wrap");
    add(Box.createVerticalStrut(2), "wrap");
    if (msg != null)  {
      add(labelWithFont(msg, boldFont), "center, span, wrap");
      add(Box.createVerticalStrut(5), "wrap");
    }
    phaseMessage = labelWithFont(" ", boldFont);
    add(phaseMessage, "center, span, wrap");
    add(Box.createVerticalStrut(2), "wrap");
    loadingMessage = labelWithFont(" ", boldFont);
    add(loadingMessage, "center, span, wrap");
    add(Box.createVerticalStrut(2), "wrap");
    teamCountMessage = labelWithFont(" ", normalFont);
    add(teamCountMessage, "center, span, wrap");
    add(Box.createVerticalStrut(2), "wrap");
    
    // The label, bar and blank filler take fixed widths of 20, 75 and 5 percent, which together
    // fill the row.
    add(rLabelWithFont("Reading files:", normalFont),
                "align right, width 20%!, gpx 0, growx 0");
    progressBar1 = new JProgressBar(SwingConstants.HORIZONTAL);
    // Native look and feels keep their own progress bar border; all others get padding around a
    // lowered bevel.
    if (!UIManager.getLookAndFeel().isNativeLookAndFeel()) {
      progressBar1.setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5),
                                                new BevelBorder(BevelBorder.LOWERED)));
    }
    add(progressBar1, "width 75%!");
    add(new JLabel(" "), "width 5%!, wrap");
    add(Box.createVerticalStrut(2), "wrap");

    add(rLabelWithFont("Initializing:", normalFont), "align right, width 20%!");
    progressBar2 = new JProgressBar(SwingConstants.HORIZONTAL);
    if (!UIManager.getLookAndFeel().isNativeLookAndFeel()) {
      progressBar2.setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5),
                                                new BevelBorder(BevelBorder.LOWERED)));
    }
    add(progressBar2, "width 75%!");
    add(new JLabel(" "), "width 5%!, wrap");
    add(Box.createVerticalStrut(2), "wrap");

    // Clears the phase label and makes progressBar1 the active bar.
    setPhaseNumber(1);

    setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));

    invalidate();
    validate();
    repaint();
  }

  
  /**
   * Stand-alone check that shows a filled-in panel in a frame and prints the packed frame size.
   */
  public static void main(String[] args)  {
    JFrame f = new JFrame("Testing");
    LoadingPanel lp = new LoadingPanel("PROGRAM", "MESSAGE");
    lp.setPhaseNumber(1);
    lp.setPhaseMessage("PHASE MESSAGE");
    // The bars and labels are reached through private fields directly, which works only because
    // main is in the same class.
    lp.progressBar1.setMinimum(0);
    lp.progressBar1.setMaximum(100);
    lp.progressBar1.setValue(10);
    lp.progressBar2.setMinimum(0);
    lp.progressBar2.setMaximum(100);
    lp.progressBar2.setValue(50);
    lp.loadingMessage.setText("LOADING MESSAGE");
    lp.teamCountMessage.setText("TEAM COUNT MESSAGE");
    f.setContentPane(lp);
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    f.pack();
    f.show();
    System.out.println(f.getSize().toString());
  }
  
}
