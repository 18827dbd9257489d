package Utilities;

import UI_BBXT.BBxt;

public class HTMLUtils {

	/**
	 * The text (null: the front window's) escaped in a pre block, inside a whole page titled with
	 * the window title unless bodyOnly.
	 */
	public static String generateHTML(String text, boolean bodyOnly) {
		if (text == null) {
			text = BBxt.getWindowText();
		}
		String body = "<pre>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</pre>\n";
		if (bodyOnly) {
			return body;
		}
		return "<html>\n<head><title>" + BBxt.getWindowTitle() + "</title></head>\n<body>\n" + body + "</body>\n</html>\n";
	}
}
