/*
 * A handler that acts on a script file, such as OslCompilerManager for .osl.
 */
package FenvaTor;

import java.io.File;

public interface ScriptHandler {

	void execute(File file);
}
