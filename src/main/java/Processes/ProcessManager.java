/*
 * One reader thread per launch reads the output and posts each callback with invokeLater. The
 * Swing thread therefore gets processStarted, then the lines in order, then processFinished. With
 * showOutput on, each line also goes to the Monitor tab named after the manager.
 */
package Processes;

import UI_Desktop.Cutter;

import UI_Tools.Monitor.Monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.SwingUtilities;

/**
 * Runs a command and hands its start, output lines and end to a listener on the Swing thread.
 * launch() returns false, with no callbacks, when the command cannot be started.
 */
public class ProcessManager {

	private String name;

	public ProcessManager(String name) {
		this.name = name;
	}

	public boolean launch(String[] cmd, File dir, boolean waitFor, ProcListener listener, boolean showOutput) {
		Process proc;
		try {
			// stderr is merged into stdout so one reader sees both; a null dir makes the process
			// use the JVM's working folder.
			proc = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		} catch (IOException e) {
			Cutter.setLog("    Error:ProcessManager.launch() - " + e.getMessage());
			return false;
		}
		// The pid as text, handed to the listener to identify the process.
		String procID = "" + proc.pid();
		Thread reader = new Thread(() -> {
			if (listener != null) {
				SwingUtilities.invokeLater(() -> listener.processStarted(name, cmd, procID));
			}
			try (BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					// Copied into a final local so that the posted lambda keeps this line's text.
					String output = line;
					SwingUtilities.invokeLater(() -> {
						if (showOutput) {
							Monitor.appendPanelText(name, output);
						}
						if (listener != null) {
							listener.processSentString(procID, output);
						}
					});
				}
				// Waits for exit after the output ends, so processFinished is posted only once the
				// process is over; an I/O error or interrupt is logged and processFinished still
				// follows.
				proc.waitFor();
			} catch (IOException | InterruptedException e) {
				Cutter.setLog("    Error:ProcessManager.launch() - " + e.getMessage());
			}
			if (listener != null) {
				SwingUtilities.invokeLater(() -> listener.processFinished(cmd));
			}
		});
		reader.start();
		// With waitFor this returns after the reader has posted all its callbacks, but they may
		// still be queued on the Swing thread; the tests drain them with an empty invokeAndWait.
		if (waitFor) {
			try {
				reader.join();
			} catch (InterruptedException e) {
			}
		}
		return true;
	}
}
