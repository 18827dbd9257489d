/*
 * Turns the verbose listing of oslinfo into OslShader objects. getRawOslInfo() runs the tool from
 * the given bin folder and returns its merged output as one string. parseRawOsoInfo() walks that
 * text line by line as a small state machine: a shader header opens a shader, a parameter line
 * opens a parameter, and metadata and default-value lines attach to whichever of the two is
 * current. Node ids are set only after every line has been read.
 */
package FenvaTor.Osl;

import UI_Desktop.Cutter;

import Utilities.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a renderer's oslinfo on compiled shaders and parses its verbose output.
 */
public class OslinfoParser {

	/**
	 * Matched against the whole untrimmed line, so a header must start at column zero; group 1 is
	 * the type word and group 2 the quoted name.
	 */
	private static final Pattern shaderLine = Pattern.compile("(shader|surface|displacement|light|volume) \"([^\"]*)\"");
	/**
	 * A parameter line must start with whitespace and hold a quoted name and then a quoted type,
	 * e.g. "P" "point"; it is also matched untrimmed.
	 */
	private static final Pattern paramLine = Pattern.compile("\\s+\"([^\"]*)\" \"([^\"]*)\"");
	// a quoted string, or a word outside the brackets of an array
	private static final Pattern valueToken = Pattern.compile("\"[^\"]*\"|[^\\s\\[\\]]+");

	private String binDir;

	public OslinfoParser(String binDir) {
		this.binDir = binDir;
	}

	/**
	 * stderr is merged into the result, and readAllBytes blocks until the tool closes its output.
	 * A start failure is logged and yields "", which holds no header, so parsing it gives no
	 * shaders.
	 */
	public String getRawOslInfo(String[] names, File dir) {
		String[] cmd = new String[names.length + 2];
		cmd[0] = binDir + "/oslinfo";
		cmd[1] = "-v";
		// The names go from index 2 on, after the tool path and -v.
		System.arraycopy(names, 0, cmd, 2, names.length);
		try {
			Process proc = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
			return new String(proc.getInputStream().readAllBytes());
		} catch (IOException e) {
			Cutter.setLog("    Error:OslinfoParser.getRawOslInfo() - " + e.getMessage());
			return "";
		}
	}

	/**
	 * Returns the shaders in the order oslinfo printed them, or null when there are none.
	 */
	public OslShader[] parseRawOsoInfo(String rawtext) {
		// Keyed by print order, 0 for the first header, 1 for the next, and so on.
		Hashtable<Integer, OslShader> shaders = new Hashtable<Integer, OslShader>();
		OslShader shader = null;
		OslShader.Parameter param = null;
		for (String line : rawtext.split("\n")) {
			Matcher m;
			String text = line.trim();
			// A header resets param, so the metadata lines that follow belong to the shader until
			// a parameter line appears.
			if ((m = shaderLine.matcher(line)).matches()) {
				shader = new OslShader(m.group(1));
				shader.setName(m.group(2));
				shader.index = shaders.size();
				shaders.put(shader.index, shader);
				param = null;
			} else if (shader == null) {
				continue;
			} else if ((m = paramLine.matcher(line)).matches()) {
				param = shader.getNewParameter();
				param.setName(m.group(1));
				param.setDataType(m.group(2));
				shader.addParameter(param);
			} else if (text.startsWith("metadata: ")) {
				if (param == null) {
					// substring(10) drops the ten characters of "metadata: ".
					shader.appendMetaData(text.substring(10));
				} else {
					param.appendMetaData(text.substring(10));
				}
			} else if (param != null && text.startsWith("Default value: ")) {
				Vector<String> tokens = new Vector<String>();
				boolean hasNumbers = false;
				// substring(15) drops "Default value: ". For "world" [ 1 2 3 ] the tokens are
				// "world", 1, 2 and 3; brackets never become tokens.
				for (m = valueToken.matcher(text.substring(15)); m.find();) {
					tokens.add(m.group());
					hasNumbers |= !m.group().startsWith("\"");
				}
				for (String token : tokens) {
					if (!token.startsWith("\"")) {
						param.appendValue(token);
					} else if (hasNumbers) {
						param.setSpaceName(TextUtils.removeQuotes(token));
					} else {
						param.appendStringValue(token);
					}
				}
			}
		}
		// Done after the loop so that each shader's metadata is complete before its node id is
		// read from it.
		for (OslShader s : shaders.values()) {
			s.setNodeId();
		}
		return OslShader.convertToArray(shaders);
	}
}
