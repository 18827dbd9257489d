/*
 * Tests the front document through BBxt. Opening a file shows its text, title and shader name, and
 * saving writes the edited text back. With no argument the window is untitled and has no file.
 */
package UI_Desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import UI_BBXT.BBxt;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CutterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void opensFileAndSavesEdits() throws Exception {
		File file = tmp.newFile("blur.osl");
		String text = "shader blur_x [[ string help = \"h\" ]] (float r = 1) { }\n";
		Files.writeString(file.toPath(), text);
		// main() returns once the window is built, so BBxt can read it at once.
		Cutter.main(new String[] { file.getPath() });
		assertEquals(text, BBxt.getWindowText());
		assertEquals("blur.osl", BBxt.getWindowTitle());
		assertEquals("blur_x", BBxt.oslGetShaderName());

		// Edited on the Swing thread, then saved from the test thread.
		SwingUtilities.invokeAndWait(() -> Cutter.frontText.setText("float x = 1;"));
		BBxt.save();
		assertEquals("float x = 1;", Files.readString(file.toPath()));
		// With no shader declaration left, the name lookup gives null.
		assertNull(BBxt.oslGetShaderName());
	}

	@Test
	public void opensUntitledWithoutFile() throws Exception {
		Cutter.main(new String[0]);
		assertEquals("", BBxt.getWindowText());
		assertEquals("untitled", BBxt.getWindowTitle());
		assertNull(BBxt.getWindowFile());
	}
}
