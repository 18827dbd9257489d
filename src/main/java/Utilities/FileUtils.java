/*
 * Small file helpers that log I/O failures through Cutter.setLog instead of throwing. A failed
 * read returns an empty array, and a failed write tells the caller nothing.
 */
package Utilities;

import UI_Desktop.Cutter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

	/**
	 * The JVM's working folder.
	 */
	public static File getPWDFile() {
		return new File(System.getProperty("user.dir"));
	}

	public static byte[] readAsBinary(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			Cutter.setLog("    Error:FileUtils.readAsBinary() - " + e.getMessage());
			return new byte[0];
		}
	}

	public static void writeAsBinary(File file, byte[] bytes) {
		try {
			Files.write(file.toPath(), bytes);
		} catch (IOException e) {
			Cutter.setLog("    Error:FileUtils.writeAsBinary() - " + e.getMessage());
		}
	}

	public static void writeFile(File file, String text) {
		// Encoded with the platform's default charset.
		writeAsBinary(file, text.getBytes());
	}
}
