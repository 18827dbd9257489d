/*
 * Watches a compile process and copies the front shader's compiled .oso file into a duplication
 * folder once the process ends. Any output chunk containing one of the error words marks a
 * failure, and a failure stops the copy. The .oso is looked for in the user OSL shader folder, or
 * next to the window file when that preference is blank, and then in the working directory. The
 * copy is skipped when duplication is set to "false" or its path is blank, and a successful copy
 * is reported to a monitor panel.
 */
package FenvaTor.Osl;

import Preferences.Preferences_2;

import Processes.ProcListener;

import UI_BBXT.BBxt;

import UI_Desktop.Cutter;

import UI_Tools.Monitor.Monitor;

import Utilities.FileUtils;
import Utilities.TextUtils;

import java.io.File;

public class OslShaderDuplicator implements ProcListener {

	/**
	 * Words are checked in order, and the scan stops at the first one found in the output.
	 */
	static String[] errors = new String[]{"Failed", "Error:", "Error", "Unknown", "Can't"};

	/**
	 * Once set to true, the flag is never reset by this class.
	 */
	private boolean failure = false;

	private boolean failureHappened(String output) {
		for (int n = 0; n < errors.length; n++) {
			if (TextUtils.contains(output, errors[n], true)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void processStarted(String procName, String[] progarray, String procID) {
	}

	@Override
	public void processSentString(String procID, String output) {
		// After the first failure, later output is no longer scanned.
		if (failure) {
			return;
		}
		failure = failureHappened(output);
	}

	@Override
	public void processFinished(String[] progarray) {
		if (failure) {
			return;
		}

		String shdName = BBxt.oslGetShaderName();
		if (shdName == null) {
			// no shader implemented in the current desktop file
			Cutter.setLog("    Error:OslShaderDuplicator.processFinished() - front document does not implement a Osl shader!");
			return;
		}
		File originalShdFile = null;
		String oslShdPath = Preferences_2.get(Preferences_2.PATH_USER_OSL_SHADERS);
		File srcFile = BBxt.getWindowFile();
		String ext = ".oso";
		if (srcFile == null) {
			Cutter.setLog("    Error:OslShaderDuplicator.processFinished() - BBxt.getWindowFile() returned null!");
			return;
		}
		// Only a blank shader-folder preference sends the search to the source file's folder;
		// otherwise the preference folder is used.
		if (oslShdPath.trim().length()==0) {
			originalShdFile = new File(srcFile.getParentFile(), shdName+ext);
		}
		if (originalShdFile == null) {
			originalShdFile = new File(oslShdPath, shdName+ext);
		}

		// Falls back to the working directory when the first choice has no such .oso.
		if (!originalShdFile.exists()) {
			originalShdFile = new File(FileUtils.getPWDFile(), shdName+ext);
		}

		if (!originalShdFile.exists()) {
			Cutter.setLog("    Error:OslShaderDuplicator.processFinished() - cannot find original shader \""+originalShdFile.getPath()+"\"");
			return;
		}

		String boolStr = Preferences_2.get(Preferences_2.TOOL_RENDERMAN_OSO_DUPLICATION);
		// Only the exact text "false" turns duplication off; any other value lets the copy go
		// ahead.
		if (boolStr.equals("false")) {
			return;
		}

		String dupPath = Preferences_2.get(Preferences_2.TOOL_RENDERMAN_OSO_DUPLICATION_PATH);

		// check the path
		if (dupPath.trim().length()==0) {
			return;
		}
		File dupDir = new File(dupPath);
		if (dupDir == null || !dupDir.exists()){
			Cutter.setLog("    Error:OslShaderDuplicator.processFinished() - cannot find duplication directory:");
			Cutter.setLog("        \"" + dupPath + "\"");
			return;
		}

		// copy the binary from one dir to the other
		byte[] bytes = FileUtils.readAsBinary(originalShdFile.getPath());
		// The copy keeps the shader's .oso name and replaces any existing file of that name in the
		// duplication folder.
		File copiedShdFile = new File(dupDir, shdName + ext);
		FileUtils.writeAsBinary(copiedShdFile, bytes);

		String msg = "\nA duplicate of \"" + shdName+ext + "\" has been copied to \n-> " + dupPath + "/";
		Monitor.appendPanelText("PRMan OSL Compile", msg);

		return;
	}
}
