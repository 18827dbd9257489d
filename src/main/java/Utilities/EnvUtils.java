/*
 * Tells whether the JVM runs on Windows from the os.name prefix.
 */
package Utilities;

public class EnvUtils {

	public static boolean isWinEnvironment() {
		return System.getProperty("os.name").startsWith("Windows");
	}
}
