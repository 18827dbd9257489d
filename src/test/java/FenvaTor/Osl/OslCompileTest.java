/*
 * Checks the RenderMan compile end to end against stub tools in the stubs folder, which setUp
 * makes PATH_RMANTREE, with duplication into a temporary folder. One test compiles through the
 * desktop and polls for the copied .oso. The other waits for each compile itself and checks that a
 * failed compile, or duplication turned off, leaves the copy folder empty.
 */
package FenvaTor.Osl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Preferences.Preferences_2;

import Processes.ProcessManager;

import UI_Desktop.Cutter;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OslCompileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dupDir;

	@Before
	public void setUp() throws Exception {
		dupDir = tmp.newFolder("dup");
		// Written to the real preferences file, so these settings remain after the tests.
		Preferences_2.write(Preferences_2.PATH_RMANTREE, new File("stubs").getAbsolutePath());
		// Empty, so the compile runs beside the source.
		Preferences_2.write(Preferences_2.PATH_USER_OSL_SHADERS, "");
		Preferences_2.write(Preferences_2.TOOL_RENDERMAN_OSO_DUPLICATION, "true");
		Preferences_2.write(Preferences_2.TOOL_RENDERMAN_OSO_DUPLICATION_PATH, dupDir.getPath());
	}

	private File source(String text) throws Exception {
		// Always the same name, so a second call in one test overwrites the first source.
		File src = new File(tmp.getRoot(), "myshader.osl");
		Files.writeString(src.toPath(), text);
		// Opening the file in a new desktop makes it the front document that
		// __compileDesktopShader() reads.
		Cutter.main(new String[] { src.getPath() });
		return src;
	}

	// runs the compile as OslCompilerManager.execute() does, but waits for it to end
	private void compileAndWait(File src) throws Exception {
		String[] cmd = { OslCompilerManager.getRmanBin() + "/oslc", src.getPath() };
		// waitFor is true here, and the empty invokeAndWait then runs the listener callbacks still
		// queued on the Swing thread before the asserts.
		new ProcessManager("PRMan OSL Compile").launch(cmd, src.getParentFile(), true, new OslShaderDuplicator(), true);
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	public void compileFromDesktopDuplicatesOso() throws Exception {
		source("surface plastic_x ( float Kd = 0.5 ) { }\n");
		assertTrue(OslShader.__compileDesktopShader());
		File copy = new File(dupDir, "plastic_x.oso");
		// The desktop compile does not wait, so this polls up to 200 times at 100 ms, about 20
		// seconds.
		for (int i = 0; i < 200 && !copy.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(copy.exists());
		// The copy must match, byte for byte, the .oso made beside the source.
		assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "plastic_x.oso").toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void compileErrorOrDuplicationOffCopiesNothing() throws Exception {
		// an .oso left from an earlier compile must not be copied when this one fails
		Files.writeString(new File(tmp.getRoot(), "broken.oso").toPath(), "stale");
		// The missing closing parenthesis makes this compile fail.
		compileAndWait(source("surface broken ( float Kd = 0.5 {\n"));
		assertFalse(new File(dupDir, "broken.oso").exists());

		// With duplication off, a compile that succeeds must still copy nothing.
		Preferences_2.write(Preferences_2.TOOL_RENDERMAN_OSO_DUPLICATION, "false");
		compileAndWait(source("surface plastic_x ( float Kd = 0.5 ) { }\n"));
		assertTrue(new File(tmp.getRoot(), "plastic_x.oso").exists());
		assertFalse(new File(dupDir, "plastic_x.oso").exists());
	}
}
