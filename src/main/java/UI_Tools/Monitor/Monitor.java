/*
 * Shows text in one shared window, created on first use, with a tab per panel name. Each append
 * makes the panel if it is new, selects its tab and shows the window, so the latest output is in
 * front.
 */
package UI_Tools.Monitor;

import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * A window of tabs, one text panel per name, for process output and reports.
 */
public class Monitor {

	private static JFrame frame = null;
	private static JTabbedPane tabs = new JTabbedPane();
	/**
	 * Keyed by name, so every call with the same name, e.g. "PRMan OSL Compile", adds to one tab.
	 */
	private static Hashtable<String, JTextArea> panels = new Hashtable<String, JTextArea>();

	public static void appendPanelText(String panel, String text) {
		if (frame == null) {
			frame = new JFrame("Monitor");
			frame.add(tabs);
			frame.setSize(600, 400);
		}
		JTextArea area = panels.get(panel);
		if (area == null) {
			area = new JTextArea();
			area.setEditable(false);
			panels.put(panel, area);
			tabs.addTab(panel, new JScrollPane(area));
		}
		area.append(text + "\n");
		// The area's parent is the viewport, and its parent is the scroll pane that was added as
		// the tab.
		tabs.setSelectedComponent(area.getParent().getParent());
		frame.setVisible(true);
	}
}
