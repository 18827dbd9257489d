/*
 * Keeps user settings as string pairs in a properties file in the home folder. The file is read
 * lazily by the first get() into one static Properties object. write() updates that object and
 * then rewrites the whole file. The constants below are key names; other classes also store under
 * keys of their own.
 */
package Preferences;

import UI_Desktop.Cutter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * The user's preferences, a properties file in the home folder.
 */
public class Preferences_2 {

	/**
	 * Each constant's value is its own name, which is also the key text in the file.
	 */
	public static final String PATH_RMANTREE = "PATH_RMANTREE";
	public static final String PATH_ARNOLD = "PATH_ARNOLD";
	public static final String PATH_USER_OSL_SHADERS = "PATH_USER_OSL_SHADERS";
	public static final String PATH_USER_ARNOLD_OSL_SHADERS = "PATH_USER_ARNOLD_OSL_SHADERS";
	public static final String TOOL_RENDERMAN_OSO_DUPLICATION = "TOOL_RENDERMAN_OSO_DUPLICATION";
	public static final String TOOL_RENDERMAN_OSO_DUPLICATION_PATH = "TOOL_RENDERMAN_OSO_DUPLICATION_PATH";
	public static final String TOOL_FTPSEND = "TOOL_FTPSEND";
	public static final String TOOL_FTPSEND_HOSTNAME = "TOOL_FTPSEND_HOSTNAME";
	public static final String TOOL_FTPSEND_USERNAME = "TOOL_FTPSEND_USERNAME";
	public static final String TOOL_FTPSEND_USERPASS = "TOOL_FTPSEND_USERPASS";
	public static final String TOOL_FTPSEND_FILENAME = "TOOL_FTPSEND_FILENAME";
	public static final String TOOL_FTPSEND_HOST_PWD = "TOOL_FTPSEND_HOST_PWD";
	public static final String TOOL_FTPSEND_SEND_AS_HTML = "TOOL_FTPSEND_SEND_AS_HTML";
	public static final String TOOL_FTPSEND_SEND_AS_INDEX_HTML = "TOOL_FTPSEND_SEND_AS_INDEX_HTML";

	private static final File file = new File(System.getProperty("user.home"), ".cutter_preferences");
	/**
	 * Null until the first get().
	 */
	private static Properties props = null;

	/**
	 * Returns "" for a key that is not set.
	 */
	public static String get(String key) {
		if (props == null) {
			props = new Properties();
			// A missing or unreadable file leaves props empty, so every key reads as "" until it
			// is written.
			try (FileReader in = new FileReader(file)) {
				props.load(in);
			} catch (IOException e) {
				// no preferences saved yet
			}
		}
		return props.getProperty(key, "");
	}

	public static void write(String key, String value) {
		get(key);
		// The get() call just before loads the file first; without it props could still be null
		// here, and keys saved earlier would be lost when the file is stored.
		props.setProperty(key, value);
		// Creates the home folder if needed; FileWriter creates the file itself.
		file.getParentFile().mkdirs();
		// store() rewrites every key, not just this one; on failure the error is logged and the
		// new value still stays in memory.
		try (FileWriter out = new FileWriter(file)) {
			props.store(out, null);
		} catch (IOException e) {
			Cutter.setLog("    Error:Preferences_2.write() - " + e.getMessage());
		}
	}
}
