/*
 * Gives the tools access to the desktop's front document through Cutter's static fields, and finds
 * the shader name in OSL source. Text, file and title are read again on each call, so they follow
 * the latest window.
 */
package UI_BBXT;

import UI_Desktop.Cutter;

import Utilities.FileUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers for the front document of the desktop.
 */
public class BBxt {

	// TYPE NAME [[ metadata ]] (
	private static final Pattern shaderDeclaration = Pattern.compile(
			"\\b(?:shader|surface|displacement|light|volume)\\s+(\\w+)\\s*(?:\\[\\[.*?\\]\\]\\s*)?\\(", Pattern.DOTALL);

	public static String getWindowText() {
		// Null before any Cutter has been built.
		return Cutter.frontText == null ? null : Cutter.frontText.getText();
	}

	public static File getWindowFile() {
		return Cutter.frontFile;
	}

	public static String getWindowTitle() {
		// An untitled window gives "untitled", as the frame title does.
		return Cutter.frontFile == null ? "untitled" : Cutter.frontFile.getName();
	}

	public static void save() {
		// Does nothing for an untitled window; otherwise the text is written with the platform's
		// default charset.
		if (Cutter.frontFile != null) {
			FileUtils.writeFile(Cutter.frontFile, getWindowText());
		}
	}

	public static String oslGetShaderName(String text) {
		Matcher m = shaderDeclaration.matcher(text);
		// The first declaration in the text wins, and DOTALL lets its [[ ]] metadata span lines:
		// shader blur_x [[ string help = "h" ]] ( gives blur_x, while "float x = 1;" gives null.
		return m.find() ? m.group(1) : null;
	}

	public static String oslGetShaderName() {
		String text = getWindowText();
		return text == null ? null : oslGetShaderName(text);
	}
}
