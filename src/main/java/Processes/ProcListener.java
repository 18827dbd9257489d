/*
 * Callbacks that ProcessManager makes for a launched process: one at start, one per output line
 * and one at the end.
 */
package Processes;

public interface ProcListener {

	void processStarted(String procName, String[] progarray, String procID);

	void processSentString(String procID, String output);

	void processFinished(String[] progarray);
}
