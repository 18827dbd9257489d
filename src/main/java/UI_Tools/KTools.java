/*
 * Base for tool windows that remember their screen position in the preferences. Showing a window
 * first calls adjustUI with the front document's title. The closing event calls saveSelf(), which
 * stores the position and which subclasses may extend. Subclasses supply the adjustUI and
 * selection hooks.
 */
package UI_Tools;

import Preferences.Preferences_2;

import UI_BBXT.BBxt;

import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * A tool window: it adjusts to the front document when shown, and saves itself when closed.
 */
public abstract class KTools extends JFrame {

	/**
	 * Set as the content pane in the constructor, so subclasses add their controls here.
	 */
	protected JPanel contentPane = new JPanel(new GridBagLayout());
	private String prefKey;

	/**
	 * prefKey names the preference that holds the position as "x,y".
	 */
	public KTools(String title, JMenuItem item, String prefKey) {
		super(title);
		this.prefKey = prefKey;
		setContentPane(contentPane);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				saveSelf();
			}
		});
	}

	@Override
	public void setVisible(boolean b) {
		// adjustUI runs only when showing, and before the window appears.
		if (b) {
			adjustUI(BBxt.getWindowTitle());
		}
		super.setVisible(b);
	}

	/**
	 * Puts the window where it was last closed.
	 */
	protected void setInitialPosition() {
		// An unset key gives "", which splits into one element, so the window stays put; "120,80"
		// moves it to x 120, y 80.
		String[] xy = Preferences_2.get(prefKey).split(",");
		if (xy.length == 2) {
			setLocation(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
		}
	}

	protected void saveSelf() {
		// Stored as "x,y", the form that setInitialPosition reads.
		Preferences_2.write(prefKey, getX() + "," + getY());
	}

	protected abstract void toolSelectionHappened();

	protected abstract void toolDeSelectionHappened(JTextComponent compLostFocus);

	protected abstract void adjustUI(String docname);

	protected abstract void adjustUI(int tabIndex);
}
