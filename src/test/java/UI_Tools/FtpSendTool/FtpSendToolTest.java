/*
 * Drives the FTP send tool against an embedded Apache FtpServer with one user whose home is a
 * temporary folder. Before each test the preferences hold the host, the encrypted user name and
 * password, the remote folder and the HTML options. Each test opens a new tool through the
 * desktop's Tools menu. The tests check what lands in the server's folder, the send button's
 * colour and state, and what is saved on close. The send helper also checks the temporary script's
 * permissions while it exists, and that it is gone afterward.
 */
package UI_Tools.FtpSendTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Preferences.Preferences_2;

import UI_Components.KTextField.KTextField;

import UI_Desktop.Cutter;

import Utilities.EncryptionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpSendToolTest {

	/**
	 * Class-wide, so the server's folder and the document outlive each test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static FtpServer server;
	private static File ftpHome;
	private static File doc;

	@BeforeClass
	public static void startServer() throws Exception {
		ftpHome = tmp.newFolder("ftp");
		BaseUser user = new BaseUser();
		user.setName("sender");
		user.setPassword("secret");
		user.setHomeDirectory(ftpHome.getPath());
		// Write permission lets the user upload into its home folder.
		user.setAuthorities(List.of(new WritePermission()));
		// Holds the single user the tool logs in as.
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		FtpServerFactory factory = new FtpServerFactory();
		factory.setUserManager(users);
		ListenerFactory listener = new ListenerFactory();
		// The standard FTP port; the preferences give only a host name and no port.
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		server = factory.createServer();
		server.start();
		// Only the folder is made here; setUp writes the file itself.
		doc = new File(tmp.newFolder("docs"), "notes.txt");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Rewritten before each test so every send starts from the same text, whose < and & the
		// HTML test needs.
		Files.writeString(doc.toPath(), "a < b & c\n");
		Cutter.main(new String[] { doc.getPath() });
		Preferences_2.write(Preferences_2.TOOL_FTPSEND_HOSTNAME, "localhost");
		// Stored encrypted; the close test decrypts the password back.
		Preferences_2.write(Preferences_2.TOOL_FTPSEND_USERNAME, EncryptionUtils.encrypt("sender".toCharArray()));
		Preferences_2.write(Preferences_2.TOOL_FTPSEND_USERPASS, EncryptionUtils.encrypt("secret".toCharArray()));
		// The server folder to send into, here the user's home.
		Preferences_2.write(Preferences_2.TOOL_FTPSEND_HOST_PWD, "/");
		Preferences_2.write(Preferences_2.TOOL_FTPSEND_SEND_AS_HTML, "false");
		Preferences_2.write(Preferences_2.TOOL_FTPSEND_SEND_AS_INDEX_HTML, "false");
	}

	// a new tool, made from the desktop's Tools menu as the user does
	private static FtpSendTool openTool() throws Exception {
		// Cleared before the click, so the value read afterward comes from this click.
		FtpSendTool.tool = null;
		JFrame desktop = (JFrame) SwingUtilities.getWindowAncestor(Cutter.frontText);
		// Menu 0 is Tools and item 0 the FtpSend item, as Cutter builds them; the click runs on
		// the Swing thread.
		SwingUtilities.invokeAndWait(() -> desktop.getJMenuBar().getMenu(0).getItem(0).doClick());
		return FtpSendTool.tool;
	}

	private static void send(FtpSendTool tool) throws Exception {
		assertTrue(tool.sendButton.isEnabled());
		// The script that a send writes beside the document.
		File script = new File(doc.getParentFile(), ".ftp_send");
		// the script holds the password: only its owner may use it
		FutureTask<String> click = new FutureTask<>(() -> {
			tool.sendButton.doClick();
			// Read in the same Swing task as the click, while the script still exists.
			return PosixFilePermissions.toString(Files.getPosixFilePermissions(script.toPath()));
		});
		SwingUtilities.invokeAndWait(click);
		// rwx------: read, write and run for the owner only.
		assertEquals("rwx------", click.get());
		// Waits up to 300 times 100 ms, about 30 seconds, for the script to go, then lets pending
		// Swing events run.
		for (int i = 0; i < 300 && script.exists(); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(script.exists());
	}

	@Test
	public void sendsFrontDocument() throws Exception {
		FtpSendTool tool = openTool();
		assertEquals("Send notes.txt", tool.sendButton.getText());
		send(tool);
		assertEquals("a < b & c\n", Files.readString(new File(ftpHome, "notes.txt").toPath()));
		// Black marks a send that worked; refusedLoginMarksError expects red instead.
		assertEquals(Color.BLACK, tool.sendButton.getForeground());
	}

	@Test
	public void sendsEscapedHtmlAsIndex() throws Exception {
		Preferences_2.write(Preferences_2.TOOL_FTPSEND_SEND_AS_HTML, "true");
		Preferences_2.write(Preferences_2.TOOL_FTPSEND_SEND_AS_INDEX_HTML, "true");
		send(openTool());
		// Sent as index.htm with the text escaped inside pre, and no index.htm is left beside the
		// document.
		assertTrue(Files.readString(new File(ftpHome, "index.htm").toPath()).contains("<pre>a &lt; b &amp; c\n</pre>"));
		assertFalse(new File(doc.getParentFile(), "index.htm").exists());
	}

	@Test
	public void refusedLoginMarksError() throws Exception {
		// A wrong password, encrypted like the real one, so the login is refused.
		Preferences_2.write(Preferences_2.TOOL_FTPSEND_USERPASS, EncryptionUtils.encrypt("wrong".toCharArray()));
		// Deleted first, so that a file left by an earlier test cannot pass the check.
		new File(ftpHome, "notes.txt").delete();
		FtpSendTool tool = openTool();
		send(tool);
		assertEquals(Color.RED, tool.sendButton.getForeground());
		assertFalse(new File(ftpHome, "notes.txt").exists());
	}

	/**
	 * Depth-first search for the first KTextField, which the test takes to be the host field.
	 */
	private static KTextField hostField(Container c) {
		for (Component child : c.getComponents()) {
			KTextField found = child instanceof KTextField ? (KTextField) child : hostField((Container) child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void sendNeedsSavedDocumentAndHostAndSavesOnClose() throws Exception {
		FtpSendTool tool = openTool();
		KTextField host = hostField(tool.getContentPane());
		SwingUtilities.invokeAndWait(() -> {
			host.setText(" ");
			// A key release makes KTextField notify its action listeners, and a blank host then
			// disables sending.
			host.dispatchEvent(new KeyEvent(host, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
		});
		assertFalse(tool.sendButton.isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			host.setText("ftphost");
			host.dispatchEvent(new KeyEvent(host, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_1, '1'));
		});
		assertTrue(tool.sendButton.isEnabled());

		// Closing the window saves the fields: the host typed here, and a password that decrypts
		// to secret but does not show it as plain text.
		SwingUtilities.invokeAndWait(() -> tool.dispatchEvent(new WindowEvent(tool, WindowEvent.WINDOW_CLOSING)));
		assertEquals("ftphost", Preferences_2.get(Preferences_2.TOOL_FTPSEND_HOSTNAME));
		assertEquals("secret", EncryptionUtils.decrypt(Preferences_2.get(Preferences_2.TOOL_FTPSEND_USERPASS)));
		assertFalse(Preferences_2.get(Preferences_2.TOOL_FTPSEND_USERPASS).contains("secret"));

		// An untitled desktop has no file, so checkToolStatus() must disable sending.
		Cutter.main(new String[0]);
		tool.checkToolStatus();
		assertFalse(tool.sendButton.isEnabled());
	}
}
