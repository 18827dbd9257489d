/*
 * Tests how compiled shaders are read back. One test compiles a source on the desktop with the
 * stub tools, then checks the shader's text form, node id, help and lockgeom flags. The other
 * feeds a hand-written oslinfo listing to OslinfoParser and checks the shaders and parameters it
 * gives.
 */
package FenvaTor.Osl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Preferences.Preferences_2;

import UI_Desktop.Cutter;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OslShaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsCompiledDesktopShader() throws Exception {
		// Points at the stub tools and turns duplication off, so only the compile's own output
		// appears.
		Preferences_2.write(Preferences_2.PATH_RMANTREE, new File("stubs").getAbsolutePath());
		Preferences_2.write(Preferences_2.PATH_USER_OSL_SHADERS, "");
		Preferences_2.write(Preferences_2.TOOL_RENDERMAN_OSO_DUPLICATION, "false");
		File src = tmp.newFile("plastic.osl");
		// The shader is named plastic_x, unlike the file plastic.osl, and the .oso waited for
		// below carries the shader name.
		Files.writeString(src.toPath(), "surface plastic_x [[ int rfm_nodeid = 1234, string help = \"A test\" ]] ("
				+ " float Kd = 0.500 [[ int lockgeom = 0 ]], color Cs = 1, string map = \"a.tx\", float w[2] = {1, 2},"
				+ " output color Cout = 0 ) { Cout = Cs * Kd; }\n");
		Cutter.main(new String[] { src.getPath() });
		assertTrue(OslShader.__compileDesktopShader());
		File oso = new File(tmp.getRoot(), "plastic_x.oso");
		// Polls until the .oso has content, up to about 20 seconds, since the compile does not
		// block.
		for (int i = 0; i < 200 && oso.length() == 0; i++) {
			Thread.sleep(100);
		}

		OslShader shader = OslShader.getDesktopShader(OslCompilerManager.OSL_ENV_PIXAR);
		// 0.500 comes back as 0.5, and colors become three values: Cs = 1 gives [1 1 1] and Cout =
		// 0 gives [0 0 0]; each parameter line is indented by one tab.
		assertEquals("Surface \"plastic_x\"\n\t\"float Kd\" 0.5\n\t\"color Cs\" [1 1 1]\n\t\"string map\" [\"a.tx\"]\n"
				+ "\t\"float[2] w\" [1 2]\n\t\"output color Cout\" [0 0 0]\n\t", shader.toString(1));
		assertEquals("1234", shader.getNodeIdStr());
		assertEquals("A test", shader.getHelpStr());
		// Kd carries lockgeom = 0 in its metadata and is expected to report true, while Cs, with
		// none, reports false.
		assertTrue(shader.getParamAtIndex(0).isLockGeom());
		assertFalse(shader.getParamAtIndex(1).isLockGeom());

		// an untitled window, with no shader folder set, has no place to look in
		Cutter.main(new String[0]);
		// Text is set on the Swing thread; the window has no file and no shader folder is set, so
		// no shader is found.
		SwingUtilities.invokeAndWait(() -> Cutter.frontText.setText("surface plastic_x ( ) { }"));
		assertNull(OslShader.getDesktopShader(OslCompilerManager.OSL_ENV_PIXAR));
	}

	@Test
	public void parsesOslinfoOutput() {
		// An empty bin folder will do, since only parsing runs.
		OslinfoParser parser = new OslinfoParser("");
		// Headers start at column zero and parameter lines are indented, as the line patterns
		// need.
		OslShader[] shaders = parser.parseRawOsoInfo("shader \"first\"\n"
				+ "\t\tmetadata: int rfm_nodeid = 7\n"
				+ "    \"P\" \"point\"\n"
				+ "\t\tDefault value: \"world\" [ 1 2 3 ]\n"
				+ "\t\tmetadata: string help = \"param help\"\n"
				+ "    \"s\" \"string\"\n"
				+ "\t\tDefault value: \"a b\"\n"
				+ "    \"q\" \"output float[]\"\n"
				+ "\t\tUnknown default value\n"
				+ "    \"x\" \"struct\"\n"
				+ "displacement \"second\"\n");
		assertEquals(2, shaders.length);
		assertEquals("first", shaders[0].getName());
		assertEquals("Displacement", shaders[1].getType());
		// second has no metadata, so its node id is -1.
		assertEquals(-1, shaders[1].getNodeId());

		OslShader first = shaders[0];
		assertEquals(7, first.getNodeId());
		// The help line comes after parameter P, so it belongs to P and the shader's help stays
		// empty.
		assertEquals("", first.getHelpStr());
		OslShader.Parameter p = first.getParamAtIndex(0);
		// The space name world is kept apart from the values, so only [1 2 3] shows here.
		assertEquals("\"point P\" [1 2 3]", p.toString());
		assertTrue(p.dump().contains("space: world"));
		assertEquals("[string help = \"param help\"]", p.getMetaData().toString());
		// A default with only a quoted token stays one string value, "a b".
		assertEquals("\"string s\" [\"a b\"]", first.getParamAtIndex(1).toString());
		OslShader.Parameter q = first.getParamAtIndex(2);
		assertTrue(q.isOutput());
		assertEquals(OslShader.Parameter.FLOAT_ARRAY, q.dataTypeID());
		// An unknown default leaves the array size at 0 and the value empty.
		assertEquals(0, q.arraySize);
		assertEquals("", q.getValue());
		// struct maps to no known type, so its id is UNKNOWN.
		assertEquals(OslShader.Parameter.UNKNOWN, first.getParamAtIndex(3).dataTypeID());

		// Text with no shader header gives null.
		assertNull(parser.parseRawOsoInfo("ERROR opening shader \"none\" (No such file or directory)\n"));
	}
}
