package FenvaTor;

import FenvaTor.Osl.OslCompilerManager;

import java.util.Hashtable;

/**
 * The handler that runs or compiles a script, by file extension.
 */
public class ScriptRegistry {

	private static Hashtable<String, ScriptHandler> handlers = new Hashtable<String, ScriptHandler>();

	static {
		handlers.put(".osl", new OslCompilerManager());
	}

	public static ScriptHandler getHandlerForExtension(String ext) {
		return handlers.get(ext);
	}
}
