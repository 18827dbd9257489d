/*
 * Models an OSL shader as reported by oslinfo: a shader kind mapped to a numeric ID, a name,
 * metadata lines and an ordered list of Parameter objects, each holding a parsed data type, array
 * size, output flag and a space-separated value string. A parser creates parameters with
 * getNewParameter, fills them, and adds them in order with addParameter. toString(int) then
 * renders the shader as a header line followed by one indented line per parameter.
 * getDesktopShader takes the front window's source, finds the shader name, picks the folder of
 * compiled .oso files and returns the first shader that OslinfoParser parses from oslinfo output.
 * convertToArray places a table of shaders in order by each shader's index field.
 */
package FenvaTor.Osl;

import Preferences.Preferences_2;

import UI_BBXT.BBxt;

import UI_Desktop.Cutter;

import FenvaTor.ScriptHandler;
import FenvaTor.ScriptRegistry;

import UI_Tools.Rman.RenderInfo;

import Utilities.NumberUtils;
import Utilities.TextUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kernal.Tokenizers.Tokenizer;

/**
 * Class for Osl Shader.
 */
public class OslShader {

	private String name = "";
	private String type = "unknown";
	/**
	 * -1 when the kind is not recognised; the constructor maps shader, surface, displacement,
	 * light and volume to 0 to 4.
	 */
	private int typeID = -1;

	public int nodeid = -1;
	public String nodeidStr = "-1";

	private boolean nodeidSorted = false;

	public boolean getSorted() {
		return nodeidSorted;
	}

	public void setSorted(boolean b) {
		nodeidSorted = b;
	}

	public int getNumParams() {
		return listOfParams.size();
	}

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException when n is negative or not below
	 * getNumParams().
	 */
	public Parameter getParamAtIndex(int n) {
		return listOfParams.elementAt(n);
	}

	/**
	 * Slot used by convertToArray; a shader whose index is not below the table size is left out of
	 * the array.
	 */
	public int index = 0;

	/**
	 * Inner (non-static) class, so each Parameter is created through an OslShader instance, as
	 * getNewParameter does.
	 */
	public class Parameter {

		/**
		 * Scalar kinds are 1 to 8 and their array forms 9 to 16; int and int array were numbered
		 * after them as 17 and 18.
		 */
		public final static int UNKNOWN = 0;
		public final static int FLOAT = 1;
		public final static int POINT = 2;
		public final static int COLOR = 3;
		public final static int STRING = 4;
		public final static int VECTOR = 5;
		public final static int NORMAL = 6;
		public final static int MATRIX = 7;
		public final static int SHADER_OBJ = 8;
		public final static int FLOAT_ARRAY = 9;
		public final static int POINT_ARRAY = 10;
		public final static int COLOR_ARRAY = 11;
		public final static int STRING_ARRAY = 12;
		public final static int VECTOR_ARRAY = 13;
		public final static int NORMAL_ARRAY = 14;
		public final static int MATRIX_ARRAY = 15;
		public final static int SHADER_OBJ_ARRAY = 16;
		public final static int INT = 17;
		public final static int INT_ARRAY = 18;

		private String name = "";
		private String type = "unknown";
		private String modifier = "";
		private String space = "";
		private int typeID = UNKNOWN;
		/**
		 * Stays -1 until setArraySize matches a bracketed token, and becomes 0 when the brackets
		 * hold no integer.
		 */
		public int arraySize = -1;
		private boolean isOutputVariable = false;
		/**
		 * Collects value tokens; setValue appends with no separator and appendValue inserts a
		 * single space.
		 */
		private StringBuffer value = new StringBuffer();
		private Vector<String> metadata = new Vector<String>();
		private boolean isLockGeom = false;

		public String parserNotes = null;

		public void setName(String str) {
			name = str;
		}

		public String getName() {
			return name;
		}

		public void setModifier(String str) {
			modifier = str;
		}

		public String getModifier() {
			return modifier;
		}

		public void setIsOutput() {
			isOutputVariable = true;
		}

		public boolean isOutput() {
			return isOutputVariable;
		}

		/**
		 * Changes only the numeric ID; the type text is left unchanged, so toString keeps printing
		 * the previous type name.
		 */
		public void setDataType(int intTypeID) {
			typeID = intTypeID;
		}

		public String getDataType() {
			return type;
		}

		public Vector<String> getMetaData() {
			return metadata;
		}

		public String getValue() {
			return value.toString();
		}

		public boolean isLockGeom() {
			return isLockGeom;
		}

		/**
		 * Any metadata line containing "lockgeom" sets the flag, and nothing here clears it again.
		 */
		public void appendMetaData(String str) {
			metadata.add(str);
			if (str.contains("lockgeom")) {
				isLockGeom = true;
			}
		}

		/**
		 * The full token text becomes the type string, but only the last token chooses the type
		 * ID. For example, a last token of color[4] gives COLOR_ARRAY with arraySize 4, and the
		 * method returns true.
		 */
		public boolean setDataType(String str) {
			String strs[];
			if (str.length() == 0) {
				Cutter.setLog("    Error:OSLParser.setDataType() - has been passed an empty type string.");
				Cutter.setLog("        Shader is named \"" + name + "\".");
				return false;
			}

			// Strip quotes
			str = Tokenizer.removeQuotes(str).trim();

			// Check for "output"
			if (str.startsWith("output ")) {
				// The check needs the trailing space, and substring(7) removes exactly the seven
				// characters of "output ".
				isOutputVariable = true;
				str = str.substring(7);
			}

			strs = TextUtils.tokenize(str);
			StringBuffer nameBuff = new StringBuffer();
			for (int n = 0; n < strs.length; n++) {
				nameBuff.append(strs[n]).append(" ");
			}
			type = nameBuff.toString().trim();
			typeID = UNKNOWN;
			String lastToken = strs[strs.length - 1];

			if (lastToken == null) {
				Cutter.setLog("    Error: OSLParser.Parametsr.setDataType() - substring = null");
				return false;
			}
			// Array prefixes are compared over their exact length, so float[3] matches here, while
			// a bare float falls through to the exact-name tests below.
			if (lastToken.regionMatches(0, "float[", 0, 6)) {
				typeID = FLOAT_ARRAY;
				setArraySize(lastToken);
				return true;
			} else if (lastToken.regionMatches(0, "point[", 0, 6)) {
				typeID = POINT_ARRAY;
				setArraySize(lastToken);
				return true;
			} else if (lastToken.regionMatches(0, "color[", 0, 6)) {
				typeID = COLOR_ARRAY;
				setArraySize(lastToken);
				return true;
			} else if (lastToken.regionMatches(0, "string[", 0, 7)) {
				typeID = STRING_ARRAY;
				setArraySize(lastToken);
				return true;
			} else if (lastToken.regionMatches(0, "vector[", 0, 7)) {
				typeID = VECTOR_ARRAY;
				setArraySize(lastToken);
				return true;
			} else if (lastToken.regionMatches(0, "normal[", 0, 7)) {
				typeID = NORMAL_ARRAY;
				setArraySize(lastToken);
				return true;
			} else if (lastToken.regionMatches(0, "matrix[", 0, 7)) {
				typeID = MATRIX_ARRAY;
				setArraySize(lastToken);
				return true;
			} else if (lastToken.regionMatches(0, "int[", 0, 4)) {
				typeID = INT_ARRAY;
				setArraySize(lastToken);
				return true;
			} else if (lastToken.regionMatches(0, "shader[", 0, 7)) {
				typeID = SHADER_OBJ_ARRAY;
				setArraySize(lastToken);
				return true;
			} else if (lastToken.equals("int")) {
				typeID = INT;
				return true;
			} else if (lastToken.equals("float")) {
				typeID = FLOAT;
				return true;
			} else if (lastToken.equals("point")) {
				typeID = POINT;
				return true;
			} else if (lastToken.equals("color")) {
				typeID = COLOR;
				return true;
			} else if (lastToken.equals("vector")) {
				typeID = VECTOR;
				return true;
			} else if (lastToken.equals("string")) {
				typeID = STRING;
				return true;
			} else if (lastToken.equals("normal")) {
				typeID = NORMAL;
				return true;
			} else if (lastToken.equals("matrix")) {
				typeID = MATRIX;
				return true;
			} else if (lastToken.equals("shader")) {
				typeID = SHADER_OBJ;
				return true;
			}
			// The type text set above is kept even when the ID stays UNKNOWN and false is
			// returned.
			typeID = UNKNOWN;
			Cutter.setLog("    Warning:OSLParser.Parameter.setDataType() - parameter named \"" + this.getName() + "\" expected a datatype.");
			Cutter.setLog("        but got \"" + lastToken + "\". The shader in question is \"" + name + "<\n" + "    is of unknown type >" + lastToken + "<");
			return false;
		}

		final static String PRE_BRACKET = "([^\\[]*)\\[";

		final static String BRACKET_CONTENT = "([^\\]]*)";

		final static String POST_BRACKET = "\\]((.*))";

		// group 2 holds the text between the brackets, i.e. the array size
		Pattern arraySizePattern = Pattern.compile(PRE_BRACKET + BRACKET_CONTENT + POST_BRACKET);

		/**
		 * For float[ 8 ], group 2 is " 8 ", which is trimmed to 8. For float[] the empty group
		 * fails to parse and arraySize becomes 0. A token with no brackets does not match, so
		 * arraySize is left unchanged.
		 */
		public void setArraySize(String str) {
			Matcher m = arraySizePattern.matcher(str);
			if (m.matches()) {
				try {
					arraySize = Integer.parseInt(m.group(2).trim());
				} catch (NumberFormatException e) {
					arraySize = 0;
				}
			}
		}

		public boolean setSpaceName(String str) {
			if (str.length() == 0) {
				return false;
			}
			space = str;
			return true;
		}

		/**
		 * Replaces the whole value with the text as given, without the clip applied by setValue
		 * and appendValue.
		 */
		public void setAbsValue(String value) {
			this.value.setLength(0);
			this.value.append(value);
		}

		/**
		 * Appends directly after any existing text, so two calls with "1" and "2" give the clipped
		 * tokens run together with no space.
		 */
		public boolean setValue(String str) {
			if (str.length() == 0) {
				return false;
			}
			value.append(NumberUtils.clip(str));
			return true;
		}

		/**
		 * Calling this with "1" and then "2" gives the two clipped tokens joined by one space;
		 * empty input is rejected before anything changes.
		 */
		public boolean appendValue(String str) {
			if (str.length() == 0) {
				return false;
			}
			if (value.length() == 0) {
				value.append(NumberUtils.clip(str));
			} else {
				value.append(" " + NumberUtils.clip(str));
			}
			return true;
		}

		/**
		 * Always adds a leading space, even to an empty buffer; toString trims the value inside
		 * brackets, so that space does not show there.
		 */
		public boolean appendStringValue(String str) {
			value.append(" " + str);
			return true;
		}

		public int dataTypeID() {
			return typeID;
		}

		public String dump() {
			StringBuffer buff = new StringBuffer();
			buff.append(toString()).append("\n");

			buff.append("space: ").append(space).append("\n");
			buff.append("typeID: ").append(typeID).append("\n");
			buff.append("isOutputVariable: ").append(isOutputVariable).append("\n");
			buff.append("value: ").append(value).append("\n");

			buff.append("metadata: ").append(metadata).append("\n");

			buff.append("isLockGeom: ").append(isLockGeom).append("\n");

			return buff.toString();
		}

		/**
		 * Only FLOAT values are printed bare; every other kind, INT included, is wrapped in
		 * brackets. For example, an output float Kd holding 0.5 prints as "output float Kd" 0.5,
		 * and a color c holding 1 0 0 prints as "color c" [1 0 0].
		 */
		@Override
		public String toString() {
			StringBuffer paramOutBuf = new StringBuffer();

			paramOutBuf.append("\"");
			if (isOutputVariable) {
				paramOutBuf.append("output ");
			}
			paramOutBuf.append(type).append(" ").append(TextUtils.removeQuotes(name)).append("\" ");

			if (typeID == FLOAT) { // float case
				paramOutBuf.append(value.toString());
			} else {
				paramOutBuf.append("[").append(value.toString().trim()).append("]");
			}
			return paramOutBuf.toString();
		}
	} // end Class Parameter

	private File compiledShdDir = null;

	private Vector<String> metadata = new Vector<String>();
	private Vector<Parameter> listOfParams = new Vector<Parameter>();

	/**
	 * Matching is exact and case sensitive. The stored type is capitalised for every recognised
	 * kind except shader.
	 */
	public OslShader(String typename) {

		if (typename.compareTo("shader") == 0) {
			type = "shader";
			typeID = 0;
		} else if (typename.compareTo("surface") == 0) {
			type = "Surface";
			typeID = 1;
		} else if (typename.compareTo("displacement") == 0) {
			type = "Displacement";
			typeID = 2;
		} else if (typename.compareTo("light") == 0) {
			type = "Light";
			typeID = 3;
		} else if (typename.compareTo("volume") == 0) {
			type = "Volume";
			typeID = 4;
		} else {
			type = "unknown";
			typeID = -1;
		}
	}

	/**
	 * Keeps only the last path component, so a path such as dir/foo is stored as foo.
	 */
	public boolean setName(String shaderName) {
		if (shaderName.length() == 0) {
			return false;
		}
		String nameOnly = new File(shaderName).getName();
		this.name = nameOnly;
		return true;
	}

	public String getName() {
		return name;
	}

	public void setCompiledShdDir(File filepath) {
		compiledShdDir = filepath;
	}

	public File getCompiledShdDir() {
		return compiledShdDir;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public int getTypeID() {
		return typeID;
	}

	public void addParameter(Parameter p) {
		listOfParams.addElement(p);
	}

	public Parameter getNewParameter() {
		return new Parameter();
	}

	public void appendMetaData(String str) {
		metadata.add(str);
	}

	public Vector<String> getMetaData() {
		return metadata;
	}

	/**
	 * Keeps the string form of the node ID in step with the numeric one that OslMetaDataParser
	 * works out.
	 */
	public void setNodeId() {
		this.nodeid = OslMetaDataParser.getNodeId(this);
		this.nodeidStr = "" + this.nodeid;
	}

	public int getNodeId() {
		return nodeid;
	}

	public String getNodeIdStr() {
		return nodeidStr;
	}

	public String getHelpStr() {
		return OslMetaDataParser.getHelp(metadata);
	}

	/**
	 * When no compiled-shader folder is set, this fills it from RenderInfo.get(13) as a side
	 * effect. With tabs = 1 and two parameters, the output is the header line, then a tab and the
	 * first parameter, then a tab and the second parameter, and finally one trailing tab with no
	 * newline after it.
	 */
	public String toString(int tabs) {
		StringBuffer buff = new StringBuffer();
		File csd = getCompiledShdDir();
		if (csd == null) {
			String csdPath = RenderInfo.get(13);
			this.setCompiledShdDir(new File(csdPath));
			csd = getCompiledShdDir();
		}
		String sysShadersPath = new File(RenderInfo.get(7)).getPath();
		boolean isUserShader = !csd.getPath().equals(sysShadersPath);
		String nameOnly = new File(name).getName();
		nameOnly = TextUtils.removeQuotes(nameOnly);
		String ribStatement = type + " \"" + nameOnly + "\"\n";
		buff.append(ribStatement);

		int n = 0;
		for (n = 0; n < listOfParams.size(); n++) {
			Parameter p = listOfParams.elementAt(n);
			for (int i = 0; i < tabs; i++) {
				buff.append('\t');
			}
			buff.append(p.toString()).append("\n");

		}
		// After the loop n equals the parameter count, so the trailing indentation is added only
		// when at least one parameter was written.
		if (n > 0) {
			for (int i = 0; i < tabs; i++) {
				buff.append('\t');
			}
		}

		return buff.toString();
	}

	/**
	 * Places each shader of the table at the position given by its index.
	 */
	public static OslShader[] convertToArray(Hashtable h) {
		if (h == null) {
			return null;
		}
		if (h.size() == 0) {
			return null;
		}

		// The array is the size of the table. Slots that no shader's index reaches stay null, and
		// when two shaders share an index, the one Hashtable enumerates last takes the slot.
		OslShader[] out = new OslShader[h.size()];
		for (Enumeration e = h.elements(); e.hasMoreElements();) {
			OslShader shader = (OslShader) e.nextElement();
			if (shader.index < h.size()) {
				out[shader.index] = shader;
			}
		}

		return out;
	}

	/**
	 * Fetch BBxt source text, run oslinfo on the compiled shader, parse output.
	 *
	 * @param oslEnv
	 *            selects the Pixar or Arnold oslinfo
	 */
	public static OslShader getDesktopShader(int oslEnv) {

		// always get current text from BBxt
		String srcText = BBxt.getWindowText();
		// Returns null when there is no window text, no shader name in it, no folder to look in, or
		// no oslinfo for the given environment.
		if (srcText == null) {
			return null;
		}

		// determine the name (not just the file name!) of the desktop shader
		String osoName = BBxt.oslGetShaderName(srcText);
		if (osoName == null) {
			return null;
		}

		// set the path to the user's compiled osl shader directory.
		String usrOSODirPath = "";
		// Any other environment leaves the folder path empty.
		if (oslEnv == OslCompilerManager.OSL_ENV_PIXAR) {
			usrOSODirPath = Preferences_2.get(Preferences_2.PATH_USER_OSL_SHADERS);
		} else if (oslEnv == OslCompilerManager.OSL_ENV_ARNOLD) {
			usrOSODirPath = Preferences_2.get(Preferences_2.PATH_USER_ARNOLD_OSL_SHADERS);
		}

		File usrOSODir = new File(usrOSODirPath);

		// if the designated user shader dir is not there, use the front window file's directory
		if (usrOSODir.exists() == false) {
			File windowFile = BBxt.getWindowFile();
			if (windowFile == null) {
				Cutter.setLog("    Error: OslShader.getDesktopShader() - no user shader directory and no window file!");
				return null;
			}
			usrOSODir = windowFile.getParentFile();
		}

		OslinfoParser parser;
		// An unrecognised environment returns null here, after the folder has already been
		// resolved.
		if (oslEnv == OslCompilerManager.OSL_ENV_ARNOLD) {
			Cutter.setLog("    Debug: OslShader.getDesktopShader() - using arnold parser");
			parser = new OslinfoParser(OslCompilerManager.getArnoldBin());
		} else if (oslEnv == OslCompilerManager.OSL_ENV_PIXAR) {
			Cutter.setLog("    Debug: OslShader.getDesktopShader() - using rman parser");
			parser = new OslinfoParser(OslCompilerManager.getRmanBin());
		} else {
			Cutter.setLog("    Error: OslShader.getDesktopShader() - oslinfo is not available!");
			return null;
		}

		// build string array of compiled *.oso file names for getRawOslInfo()
		String[] names = { osoName + ".oso" };

		// get oslinfo output
		String rawtext = parser.getRawOslInfo(names, usrOSODir);

		// parse shader parameters
		OslShader[] shaders = parser.parseRawOsoInfo(rawtext);

		// Only one .oso name was passed, so only the first parsed shader is returned.
		return (shaders == null ? null : shaders[0]);
	}

	/**
	 * The window is saved before the handler runs, so the handler works on the current text. When
	 * there is no .osl handler or no window file, nothing is saved and false is returned.
	 */
	static boolean __compileDesktopShader() {
		File file = BBxt.getWindowFile();
		ScriptHandler handler = ScriptRegistry.getHandlerForExtension(".osl");
		if (handler != null && file != null) {
			BBxt.save();
			handler.execute(file);
			return true;
		}
		return false;
	}
}
