/*
 * Handles .osl scripts by running oslc from the RenderMan bin folder, and builds the desktop's Osl
 * menu. execute() starts the compile through ProcessManager without waiting for it, passes an
 * OslShaderDuplicator as the listener and shows the output in a Monitor tab. The menu's Compile
 * item goes through OslShader.__compileDesktopShader(). Its two Parameters items read the front
 * document's compiled shader for one renderer environment and print its parameters, node id and
 * help to the Monitor.
 */
package FenvaTor.Osl;

import FenvaTor.ScriptHandler;

import Preferences.Preferences_2;

import Processes.ProcessManager;

import UI_Desktop.Cutter;

import UI_Tools.Monitor.Monitor;

import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Compiles .osl files with RenderMan's oslc, and makes the Osl menu of the desktop.
 */
public class OslCompilerManager implements ScriptHandler {

	/**
	 * Environment codes passed to OslShader.getDesktopShader() to choose which renderer's shader
	 * is read; the two Parameters items differ only by this value.
	 */
	public static final int OSL_ENV_PIXAR = 0;
	public static final int OSL_ENV_ARNOLD = 1;

	/**
	 * Built from the preferences on each call; an unset path gives just "/bin", because
	 * Preferences_2.get() returns "" for a missing key.
	 */
	public static String getRmanBin() {
		return Preferences_2.get(Preferences_2.PATH_RMANTREE) + "/bin";
	}

	public static String getArnoldBin() {
		return Preferences_2.get(Preferences_2.PATH_ARNOLD) + "/bin";
	}

	/**
	 * Compiles into the user's shader folder when one is set, else beside the source.
	 */
	@Override
	public void execute(File file) {
		String dirPath = Preferences_2.get(Preferences_2.PATH_USER_OSL_SHADERS);
		// A blank or whitespace-only preference counts as unset, so with nothing set /a/b/x.osl
		// gets /a/b as its folder.
		File dir = dirPath.trim().length() == 0 ? file.getParentFile() : new File(dirPath);
		// The folder is not an argument to oslc; it becomes the process's working directory below.
		String[] cmd = { getRmanBin() + "/oslc", file.getPath() };
		// With waitFor false this returns at once; if oslc cannot start, ProcessManager only logs
		// it and the listener gets no calls.
		new ProcessManager("PRMan OSL Compile").launch(cmd, dir, false, new OslShaderDuplicator(), true);
	}

	public static JMenu createMenu() {
		JMenu menu = new JMenu("Osl");
		JMenuItem compile = new JMenuItem("Compile");
		compile.addActionListener(e -> {
			// A false result is taken to mean the front document has no file, and the log line is
			// the only feedback.
			if (!OslShader.__compileDesktopShader()) {
				Cutter.setLog("    Error:OslCompilerManager - the front document has no file to compile.");
			}
		});
		menu.add(compile);
		addParametersItem(menu, "Parameters (RenderMan)", OSL_ENV_PIXAR);
		addParametersItem(menu, "Parameters (Arnold)", OSL_ENV_ARNOLD);
		return menu;
	}

	private static void addParametersItem(JMenu menu, String label, int oslEnv) {
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(e -> {
			// Null means no compiled shader was found; the item then logs and opens no Monitor
			// tab.
			OslShader shader = OslShader.getDesktopShader(oslEnv);
			if (shader == null) {
				Cutter.setLog("    Error:OslCompilerManager - no compiled shader found for the front document.");
				return;
			}
			// In the tests toString(1) ends with a newline and a tab, so "node id:" starts on a
			// new, indented line.
			Monitor.appendPanelText("OSL Parameters", shader.toString(1) + "node id: " + shader.getNodeIdStr()
					+ "\nhelp: " + shader.getHelpStr());
		});
		menu.add(item);
	}
}
