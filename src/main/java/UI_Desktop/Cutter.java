/*
 * Builds the editor window and keeps the front document in static fields that BBxt and the tools
 * read. Each new Cutter replaces those fields, so the latest window is always the front document.
 * main() reads the file named by the first argument, then builds and shows the window on the Swing
 * thread and waits for that.
 */
package UI_Desktop;

import FenvaTor.Osl.OslCompilerManager;

import UI_Tools.FtpSendTool.FtpSendTool;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The desktop: one editor window on a shader or web file, with the menus that start the tools.
 */
public class Cutter extends JFrame {

	/**
	 * The front document: its text and its file (null when untitled).
	 */
	public static JTextArea frontText = null;
	/**
	 * Set by the constructor; the tests open several windows in a row, and the last one wins.
	 */
	public static File frontFile = null;

	public Cutter(File file, String text) {
		super(file == null ? "untitled" : file.getName());
		frontFile = file;
		frontText = new JTextArea(text, 30, 80);
		add(new JScrollPane(frontText));

		JMenuBar menuBar = new JMenuBar();
		JMenu tools = new JMenu("Tools");
		JMenuItem ftpItem = new JMenuItem("FtpSend Tool");
		// Each click calls FtpSendTool.init with this item and shows the window it returns.
		ftpItem.addActionListener(e -> FtpSendTool.init(ftpItem).setVisible(true));
		tools.add(ftpItem);
		menuBar.add(tools);
		// The Osl menu comes second, so Tools stays menu 0, which the FTP tests click.
		menuBar.add(OslCompilerManager.createMenu());
		setJMenuBar(menuBar);

		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
	}

	/**
	 * Writes to standard output only.
	 */
	public static void setLog(String str) {
		System.out.println(str);
	}

	public static void main(String[] args) throws Exception {
		// Made absolute so that getParentFile() is not null for a bare file name.
		File file = args.length > 0 ? new File(args[0]).getAbsoluteFile() : null;
		// A missing file opens empty but keeps its name, so a later save creates it.
		String text = (file != null && file.exists()) ? new String(Files.readAllBytes(file.toPath())) : "";
		// invokeAndWait, so the static fields are set by the time main returns.
		SwingUtilities.invokeAndWait(() -> new Cutter(file, text).setVisible(true));
	}
}
