/*
 * Cross-fades between two equally sized images. The constructor rejects icons of different sizes
 * and starts a java.util.Timer. After 2 seconds the timer runs every 25 ms, each time requesting a
 * repaint and moving one hundredth of the weight from the first image to the second, and it
 * cancels itself once the first image's weight reaches zero. paint composes both images into an
 * offscreen ARGB buffer with the current weights and draws it inside the component's insets.
 */
package org.dalvibex.swing;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ImageBlender extends JComponent {
    private Image first = null;
    private Image last = null;
    private boolean holding = true;
    private long firstTime = -1;
    private Dimension dim = null;
    private BufferedImage dest;
    private float sourcePercentage = 1.0f;
    private float destinationPercentage = 0.0f;
    /**
     * 100 steps at 25 ms each makes the fade last roughly 2.5 seconds after the 2 second initial
     * delay.
     */
    private static int STEPS = 100;
    private static float STEP_CHANGE = 1.0f / (float)STEPS;
    private static int FIRST_DELAY = 2000;
    private static int SLEEP_DELAY = 25;
    private Insets insets;

    public ImageBlender(ImageIcon firstIcon, ImageIcon lastIcon) {
	first = firstIcon.getImage();
	last = lastIcon.getImage();
	Dimension firstDim = new Dimension(firstIcon.getIconWidth(), firstIcon.getIconHeight());
	dim = new Dimension(lastIcon.getIconWidth(), lastIcon.getIconHeight());
	if (!firstDim.equals(dim)) {
	    throw new Error("Icon dimensions are dissimilar (" + firstDim + ") != (" + dim + ")");
	}

	dest = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_ARGB);

	java.util.Timer timer = new java.util.Timer();
	TimerTask task = new TimerTask() {
		public void run() {
		    repaint();
		    // Float steps of 0.01 do not land exactly on zero, so the clamp below sets the final
		    // weights to 0 and 1 before the task cancels.
		    sourcePercentage -= STEP_CHANGE;
		    destinationPercentage += STEP_CHANGE;
		    if (sourcePercentage < 0.0f) {
			sourcePercentage = 0.0f;
			destinationPercentage = 1.0f;

			System.out.println("Seconds to complete:  " + (System.currentTimeMillis() - firstTime));
			cancel();
		    }
		}
	    };
	timer.schedule(task, FIRST_DELAY, SLEEP_DELAY);
    }

    /**
     * Preferred, minimum and maximum sizes all return the icons' shared dimensions, so layouts are
     * asked for exactly the image size.
     */
    public Dimension getPreferredSize() {  return dim; }
    public Dimension getMinimumSize() {  return dim; }
    public Dimension getMaximumSize() {  return dim; }

    private static int compSymbol = -1;

    /**
     * Looks up the XOR rule by reflection once and caches it in the static compSymbol; if that
     * lookup fails for any reason, SRC_OVER is used instead.
     */
    private static final AlphaComposite getXOR(float percentage) {
	if (compSymbol == -1) {
	    try {
		Class cls = Class.forName("java.awt.AlphaComposite");
		if (cls == null) { throw new Exception("not found");}
		Field field = cls.getField("XOR");
		if (field == null) { throw new Exception("not found");}
		compSymbol = field.getInt(null);
	    } catch (Exception exc) {
		compSymbol = AlphaComposite.SRC_OVER;
	    }
	}
	return AlphaComposite.getInstance(compSymbol, percentage);
    }

    public void paint(Graphics g) {
	if (firstTime == -1) {
	    firstTime = System.currentTimeMillis();
	}
	if (insets == null) { insets = getInsets(); }
	g.translate(insets.left, insets.top);
	Graphics2D g2d = (Graphics2D) g;
	Graphics2D destG = dest.createGraphics();
	// SRC with sourcePercentage as alpha overwrites the whole buffer with the faded first image,
	// so nothing from the previous frame remains.
	destG.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC, sourcePercentage));
	destG.drawImage(first,0,0,this);
	// holding is true only until the first paint finishes, so the very first frame shows the first
	// image alone.
	if (!holding) {
	    destG.setComposite( getXOR(destinationPercentage) );
	    destG.drawImage(last,0,0,this);
	}

	g2d.drawImage(dest, 0, 0, this);
	holding = false;
    }

    public static ImageIcon loadImageIcon(String imageName) {
	if (imageName == null) { return null; }

	String resourceName = imageName;
	// A name without a leading slash is looked up under /images/ on the classpath first, then
	// under images/ relative to the working directory. For example, "scoring/year.png" tries the
	// resource /images/scoring/year.png before the file images/scoring/year.png.
	if (resourceName.charAt(0) != '/') {
	    resourceName = "/images/" + resourceName;
	}
	ImageIcon icon = null;
	URL resource = ImageBlender.class.getResource(resourceName);
	if (resource != null) {
	    icon = new ImageIcon(ImageBlender.class.getResource(resourceName));
	}

	if (icon == null) {
	    String fileName = imageName;
	    if (imageName.charAt(0) != '/') {
		fileName = "images/" + fileName;
	    }
	    icon = new ImageIcon(fileName);
	}
	if (icon == null) {
	    throw new Error("Unable to find image <" + imageName + ">");
	}
	return icon;
    }

    public static void main(String[] args) {
	JFrame frame = new JFrame("Image Blender");
	ImageBlender comp = new ImageBlender(loadImageIcon("scoring/dilogo.png"),
					     loadImageIcon("scoring/year.png"));
	JPanel panel = new JPanel(new BorderLayout());
	panel.add(comp, BorderLayout.CENTER);
	frame.setContentPane(panel);
	frame.pack();
	frame.show();
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
}
