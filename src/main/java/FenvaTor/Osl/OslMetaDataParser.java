/*
 * Pulls the node id and the help text out of oslinfo metadata lines with anchored patterns, taking
 * the first line in the list that matches.
 */
package FenvaTor.Osl;

import Utilities.TextUtils;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads values out of the metadata lines that oslinfo prints, e.g. "int rfm_nodeid = 1234".
 */
public class OslMetaDataParser {

	/**
	 * The ^ anchor means the line must begin with the type word, and the id may be negative.
	 */
	private static final Pattern nodeId = Pattern.compile("^int\\s+rfm_nodeid\\s*=\\s*(-?\\d+)");
	private static final Pattern help = Pattern.compile("^string\\s+help\\s*=\\s*(.*)");

	private static String find(Vector<String> metadata, Pattern p) {
		for (String data : metadata) {
			Matcher m = p.matcher(data);
			if (m.find()) {
				return m.group(1);
			}
		}
		return null;
	}

	public static int getNodeId(OslShader shader) {
		String id = find(shader.getMetaData(), nodeId);
		// -1 when no line matches, as for the shader "second" in the parser test.
		return id == null ? -1 : Integer.parseInt(id);
	}

	public static String getHelp(Vector<String> metadata) {
		String text = find(metadata, help);
		// Quotes are stripped everywhere in the text before trimming: string help = "A test" gives
		// A test, and no help line gives "".
		return text == null ? "" : TextUtils.removeQuotes(text).trim();
	}
}
