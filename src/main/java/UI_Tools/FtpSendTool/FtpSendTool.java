/*
 * Builds a Swing tool window that uploads the file open in the current editor window to an FTP
 * server. It does this by writing a shell script that drives the command-line ftp client through a
 * here-document, then launching that script. Titled inner panels load their values from
 * Preferences_2 when constructed and write them back in saveSelf. Edits in the fields run
 * checkToolStatus, which enables the send button only when a window file, host, user name,
 * password and remote path are all present. The ProcListener callbacks then colour the button by
 * outcome and delete the script and any generated .htm file.
 */
package UI_Tools.FtpSendTool;

import Preferences.Preferences_2;

import Processes.ProcListener;
import Processes.ProcessManager;

import UI_BBXT.BBxt;

import UI_Components.GBC;
import UI_Components.KButton.PathSearchButton;
import UI_Components.KCheckBox;
import UI_Components.KLabelledField;
import UI_Components.KTextField.KSerialTextField;
import UI_Components.KTextField.KTextField;
import UI_Components.KTitledPanel;

import UI_Desktop.Cutter;

import UI_Tools.KTools;

import Utilities.EncryptionUtils;
import Utilities.EnvUtils;
import Utilities.FileUtils;
import Utilities.HTMLUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

public class FtpSendTool extends KTools
							implements ActionListener, CaretListener, ProcListener {

	/**
	 * Enter in the host field reaches the outer actionPerformed, which may re-check whether
	 * sending is possible.
	 */
	private class HostPanel extends KTitledPanel {
		private KLabelledField hostField = new KLabelledField(" Name", 20, "");
		public HostPanel() {
			super(" FTP Host Name ");
			hostField.field.setText(Preferences_2.get(Preferences_2.TOOL_FTPSEND_HOSTNAME));
			add(hostField, new GBC(0, 0, 1, 1, 1.0, 1.0, -5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0)));
			hostField.field.addActionListener(FtpSendTool.this);
		}
		private void saveSelf() {
			Preferences_2.write(Preferences_2.TOOL_FTPSEND_HOSTNAME, getHostName());
		}
		/**
		 * The file argument is ignored; an update only persists the current host name.
		 */
		public void updateUI(File f) { saveSelf(); }
		public String getHostName() { return hostField.field.getText(); }
		/**
		 * Compares by reference, so only this panel's own field instance matches.
		 */
		boolean isHostTextField(KTextField field) { return field == hostField.field; }
	}
	
	// Username & Password
	private class NamePasswordPanel extends KTitledPanel {
		JLabel name_label = new JLabel(" Name");
		/**
		 * Both fields are JPasswordField, so the user name is masked as well and both are read
		 * back as char arrays. Each caret move runs checkToolStatus.
		 */
		JPasswordField nameField = new JPasswordField("");	
		JLabel pass_label = new JLabel(" Password");
		JPasswordField passField = new JPasswordField("");	
		public NamePasswordPanel() {
			super(" User Name & Password ");
			// get any saved values
			try {
				// Stored values are encrypted. If decrypting the name throws, the password is
				// never loaded, and both fields stay empty apart from the printed exception.
				String encryptedUserName = Preferences_2.get(Preferences_2.TOOL_FTPSEND_USERNAME);
				String decryptedUserName = EncryptionUtils.decrypt(encryptedUserName);
				nameField.setText(decryptedUserName);

				String encryptedPassword = Preferences_2.get(Preferences_2.TOOL_FTPSEND_USERPASS);
				String decryptedPassword = EncryptionUtils.decrypt(encryptedPassword);
				passField.setText(decryptedPassword);

			} catch (Exception e) {
				System.out.println("    Exception: FtpSendTool " +e.toString());
			}

			nameField.setColumns(15);
			passField.setColumns(15);
			add(name_label, new GBC(0, 0, 1, 1, 1.0, 0.0, -5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0)));
			add(nameField, new GBC(1, 0, 1, 1, 1.0, 0.0, -5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0)));
			add(pass_label, new GBC(0, 1, 1, 1, 1.0, 0.0, -5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0)));
			add(passField, new GBC(1, 1, 1, 1, 1.0, 1.0, -5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0)));
			nameField.addCaretListener(FtpSendTool.this);
			passField.addCaretListener(FtpSendTool.this);
		}
		/**
		 * Both writes share one try, so a failure while encrypting the name also skips saving the
		 * password.
		 */
		public void saveSelf() {
			try {
				// save username
				String encryptedName = EncryptionUtils.encrypt(getUserName());
				Preferences_2.write(Preferences_2.TOOL_FTPSEND_USERNAME, encryptedName);
				// save password
				String encryptedPassword = EncryptionUtils.encrypt(getPassword());
				Preferences_2.write(Preferences_2.TOOL_FTPSEND_USERPASS, encryptedPassword);
			} catch (Exception e) {
					System.out.println("Writing: "+e.toString());
			}
		}
		public void updateUI(File f) { saveSelf(); }
		public char[] getUserName() { return nameField.getPassword(); }
		public char[] getPassword() { return passField.getPassword(); }
		/**
		 * Both checks compare by reference, not by content.
		 */
		boolean isNameField(JPasswordField field) { return field == nameField; }
		boolean isPasswordField(JPasswordField field) { return field == passField; }
	}

	// Local File and Directory to Send
	private class LocalDirFilePanel extends KTitledPanel {
		private KLabelledField filepathField = new KLabelledField(" Path", 20, "");
		/**
		 * The button fills filepathField and is limited to plain files.
		 */
		private PathSearchButton filesearch = new PathSearchButton(filepathField, "?", "Choose Directory", JFileChooser.FILES_ONLY);
		public LocalDirFilePanel() {
			super(" Local File to Send ");
			filepathField.field.setText(Preferences_2.get(Preferences_2.TOOL_FTPSEND_FILENAME));
			add(filepathField, new GBC(0, 0, 1, 1, 1.0, 0.0, -5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0)));
			add(filesearch, new GBC(1, 0, 1, 1, 1.0, 1.0, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5)));
			filepathField.field.addActionListener(FtpSendTool.this);
		}
		private void saveSelf() {
			Preferences_2.write(Preferences_2.TOOL_FTPSEND_FILENAME, getPath());
		}
		public void updateUI(File f) { saveSelf(); }
		public String getPath() { return filepathField.field.getText(); }
		/**
		 * Returns null when the typed path has no parent part: "notes.txt" gives null, while
		 * "/tmp/notes.txt" gives "/tmp".
		 */
		public String getDir() {
			File f = new File(filepathField.field.getText());
			return f.getParent();		
		}
	}
	
	private class SendOptionsPanel extends KTitledPanel {
		
		private KCheckBox sendAsHTML =new KCheckBox("Send as html", false);
		private KCheckBox sendAsIndex =new KCheckBox("Send as index.htm", false);

		public SendOptionsPanel() {
			super(" Options ");
			
			// assign the selected state of the HTML Encoded button
			sendAsHTML.setSelected(!"false".equals(Preferences_2.get(Preferences_2.TOOL_FTPSEND_SEND_AS_HTML)));
			// Any stored value other than exactly "false" turns a box on, so only an explicit
			// "false" leaves it off.
			sendAsIndex.setSelected(!"false".equals(Preferences_2.get(Preferences_2.TOOL_FTPSEND_SEND_AS_INDEX_HTML)));
			
			add(sendAsHTML, new GBC(0, 0, 1, 1, 1.0, 0.0, -5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0)));
			add(sendAsIndex, new GBC(0, 1, 1, 1, 1.0, 1.0, -5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0)));
			
			// The index name is applied only inside the HTML branch of the send handler, so
			// selecting index also forces HTML on. Deselecting index leaves HTML unchanged.
			sendAsIndex.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if ( e.getStateChange( ) == ItemEvent.SELECTED ) {
						sendAsHTML.setSelected(true);
					}
				}
			});
		}

		private void saveSelf() {
			// assign the selected state of the HTML Encoded button
			Preferences_2.write(Preferences_2.TOOL_FTPSEND_SEND_AS_HTML, sendAsHTML.isSelected() ? "true" : "false");
			Preferences_2.write(Preferences_2.TOOL_FTPSEND_SEND_AS_INDEX_HTML, sendAsIndex.isSelected() ? "true" : "false");
		}
		
		public void updateUI(File f) { saveSelf(); }

		public boolean sendAsHTML() { return sendAsHTML.isSelected(); }
		public boolean sendAsIndex() { return sendAsIndex.isSelected(); }
	}

	
	// Remote Directory to Receive
	private class RemoteDirPanel extends KTitledPanel {
		private KSerialTextField remotePathField = new KSerialTextField(" Path", "", 18);
		public RemoteDirPanel() {
			super(" Remote Directory to Receive ");
			remotePathField.setText(Preferences_2.get(Preferences_2.TOOL_FTPSEND_HOST_PWD));
			add(remotePathField, new GBC(0, 0, 1, 1, 1.0, 1.0, -5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0)));
			remotePathField.addActionListener(FtpSendTool.this);

		}
		/**
		 * The path goes both to the preference key and to the field's own saveSelf.
		 */
		private void saveSelf() {
			Preferences_2.write(Preferences_2.TOOL_FTPSEND_HOST_PWD, getPath());
			remotePathField.saveSelf();
		}
		public void updateUI(File f) { saveSelf(); }
		public String getPath() { return remotePathField.getText(); }
	}

	// MAIN CLASS CONTENT BELOW
	
	protected static FtpSendTool tool = null;
	/**
	 * These initializers run before the constructor body, so the panels exist when it lays them
	 * out.
	 */
	HostPanel hostPanel = new HostPanel();
	NamePasswordPanel namePassPanel = new NamePasswordPanel();
	RemoteDirPanel remotePanel = new RemoteDirPanel();
	SendOptionsPanel optionsPanel = new SendOptionsPanel();
	JButton sendButton = new JButton("Send File");
	/**
	 * ftpOutfile and htmFile carry the temporary files from a send to processFinished, which
	 * deletes them and resets both to null.
	 */
	File ftpOutfile = null;
	File htmFile = null;

	/**
	 * Lazy single instance: later calls return the first tool and ignore their menuItem argument.
	 */
	public static FtpSendTool init(JMenuItem menuItem) {
		if (tool != null) return tool;
		tool = new FtpSendTool(menuItem);
		return tool;
	}

	public FtpSendTool(JMenuItem menuItem) {
		super("FtpSend Tool", menuItem, Preferences_2.TOOL_FTPSEND);	
		contentPane.add(sendButton, new GBC(0, 0, 1, 1, 1.0, 0.0, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 5, 2, 5)));
		contentPane.add(hostPanel, new GBC(0, 1, 1, 1, 1.0, 0.0, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 5)));
		contentPane.add(namePassPanel, new GBC(0, 2, 1, 1, 1.0, 0.0, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 5)));
		contentPane.add(remotePanel, new GBC(0, 3, 1, 1, 1.0, 0.0, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 5)));
		contentPane.add(optionsPanel, new GBC(0, 4, 1, 1, 1.0, 1.0, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 5)));
				
		// The button stays disabled until checkToolStatus finds every required value.
		sendButton.setEnabled(false);
		sendButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				StringBuffer buf = new StringBuffer();
				// "-n" stops ftp logging in by itself, so the credentials are sent as quote
				// USER/PASS lines. The host is single-quoted by shellQuote. The quoted 'EOF'
				// delimiter keeps the shell from expanding anything in the here-document body.
				buf.append("ftp -n ").append(shellQuote(hostPanel.getHostName())).append(" << 'EOF'\n");
				// append(char[]) adds the characters themselves, so the masked values go into the
				// script as plain text.
				buf.append("quote USER ").append(namePassPanel.getUserName()).append("\n");
				buf.append("quote PASS ").append(namePassPanel.getPassword()).append("\n");
				
				buf.append("cd ").append(remotePanel.getPath()).append("\n");
				
				// ensure the current file has the correct contents (is saved)
				String localName = null;
				String localDir = null;				
				// With no window file nothing further happens: no script is written and nothing is
				// launched.
				File f = BBxt.getWindowFile();
				if (f != null) {
					localName = f.getName();
					localDir = f.getParent();
					// Saving first makes the file on disk match the editor before it is uploaded.
					BBxt.save();
					
					// generate html file text in memory
					if (optionsPanel.sendAsHTML()) {
						String htmlText = HTMLUtils.generateHTML(null, false);

						// write an htm file to local dir if there is something to write
						if (htmlText.trim().length() > 0) {

							// re-name the html file
							if (optionsPanel.sendAsIndex()) {
								localName = "index";
							}
							// Worked example: "notes.txt" becomes "notes.txt.htm", or "index.htm"
							// when the index option is on.
							localName += ".htm";

							// make the filespec for the selected file
							htmFile = new File(localDir, localName);

							// save the data to disk
							FileUtils.writeFile(htmFile, htmlText);
						}
					}

					// A bare file name works because the script runs with the file's own directory
					// as its working directory.
					buf.append("put \"").append(localName).append("\"\n");
					buf.append("quit\n");			
					buf.append("EOF\n");

					// write the ftp script to a hidden file
					ftpOutfile = new File(localDir, ".ftp_send");
					// The script holds the password, so only the owner may read, write and run it.
					// The rights are set while the file is empty, before the script is written. It
					// has to be executable because it is launched directly.
					FileUtils.writeFile(ftpOutfile, "");
					// With ownerOnly false, the first three calls clear each permission for
					// everyone. The next three, with ownerOnly true, grant it back to the owner
					// alone.
					ftpOutfile.setReadable(false, false);
					ftpOutfile.setWritable(false, false);
					ftpOutfile.setExecutable(false, false);
					ftpOutfile.setReadable(true, true);
					ftpOutfile.setWritable(true, true);
					ftpOutfile.setExecutable(true, true);
					FileUtils.writeFile(ftpOutfile, buf.toString());

					// launch the ftp application with the filespec
					try {
						// invokeLater defers the launch until after this handler returns, so the
						// surrounding try only guards the scheduling call.
						SwingUtilities.invokeLater(new Runnable() { public void run() {
							File envDir = ftpOutfile.getParentFile();
							// create a process launcher for the ftp script
							String ftpCommand[] = new String[] {
									"./"+ftpOutfile.getName()
							};
							ProcessManager ftpProcess = new ProcessManager("untitled");							
							// Passing this tool as the listener routes the process's start, output
							// and finish callbacks back to it.
							// If the script cannot be launched, no callback comes to delete it.
							if (!ftpProcess.launch(ftpCommand, envDir, false, FtpSendTool.this, true)) {
								ftpOutfile.delete();
							}
														
							// On Windows a leading dot does not hide a file, so attrib +H sets the
							// hidden attribute. This process runs with no listener.
							if (EnvUtils.isWinEnvironment()) {
								String[] hideCommand = {"C:\\WINDOWS\\system32\\cmd", "/c", "attrib", "+H", ftpOutfile.getName()};
								ProcessManager hideProcess = new ProcessManager("Dos");
								hideProcess.launch(hideCommand, envDir, false, null, true);
							}
						}});
					} catch (Exception e1) {}
				}
			}
		});
		
		pack();
		setVisible(false);
		setInitialPosition();
	}
	
	/**
	 * Cleared by processStarted, set by processSentString when output looks like an error, and
	 * read by processFinished.
	 */
	private boolean processError = false;

	/**
	 * Wraps the text in single quotes and turns each embedded quote into '\''. For example,
	 * O'Brien becomes 'O'\''Brien'.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Blue and disabled while the upload runs, which blocks a second send.
	 */
	@Override public void processStarted(String procName, String[] progarray, String procID) { // is called by ProcListener
		processError = false;
		sendButton.setForeground(Color.BLUE);
		sendButton.setEnabled(false);
	}

	/**
	 * Black means no error text was seen, red means at least one line matched. The button is
	 * enabled again in both cases.
	 */
	@Override public void processFinished(String[] progarray) {		// is called by ProcListener
		if (!processError) {
			sendButton.setForeground(Color.BLACK);
		} else {
			sendButton.setForeground(Color.RED);
		}
		sendButton.setEnabled(true);

		Cutter.setLog("    Info:FtpSendTool = processFinished()");
		// delete hidden ftp command file
		if ((ftpOutfile != null) && ftpOutfile.exists()) {
			ftpOutfile.delete();
			ftpOutfile = null;
		}
		
		if ((htmFile != null) && htmFile.exists()) {
			htmFile.delete();
			htmFile = null;
		}
	}

	@Override public void processSentString(String procID, String output) {	// is called by ProcListener
		// Matching is case-sensitive substring search. For example, "Not connected." matches "Not
		// ", and "Login failed." also re-enables the button before the process ends.
		if (output.contains("failed")||output.contains("No")||output.contains("Not ")||output.contains("not ")) {
			processError = true;
			Cutter.setLog("    Error: FtpSendTool.processSentString() - "+output);
			if (output.contains("failed")) {
				sendButton.setEnabled(true);
			}
		}
	}

	@Override
	protected void toolSelectionHappened() {}
	
	@Override
	protected void toolDeSelectionHappened(JTextComponent compLostFocus) {}

	/**
	 * A change of document re-evaluates whether the current window can be sent.
	 */
	@Override
	protected void adjustUI(String docname) { 
		checkToolStatus(); 
	}
	
	@Override
	protected void adjustUI(int tabIndex) {}
	
	@Override
	protected void saveSelf() {
		super.saveSelf();
		hostPanel.saveSelf();
		namePassPanel.saveSelf();
		remotePanel.saveSelf();
		optionsPanel.saveSelf();		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any event whose action command is not "released" is ignored.
		if (!e.getActionCommand().equals("released")) return;

		checkToolStatus();
	}

	@Override
	public void caretUpdate(CaretEvent e) {
		checkToolStatus();
	}
	
	/**
	 * filepath is always the empty string here, so the file test depends only on
	 * BBxt.getWindowFile(). The checks run in order and stop at the first failure. For example, a
	 * host of "  " trims to empty and disables the button.
	 */
	public void checkToolStatus() {
		String hostname = hostPanel.getHostName();
		char [] username = namePassPanel.getUserName();
		char [] userpass = namePassPanel.getPassword();
		String filepath = "";
		String remotepath = remotePanel.getPath();
		boolean isOK = true;
		// there has to be a file selected
		if ((filepath.trim().length() == 0) && (BBxt.getWindowFile() == null)) { isOK = false; }
		// there has to be a host name
		if (isOK && (hostname.trim().length() == 0)) { isOK = false; }
		// there has to be a user name
		if (isOK && (username.length == 0)) { isOK = false; }
		// there has to be a password
		if (isOK && (userpass.length == 0)) { isOK = false; }
		// there has to be a remote dir spec
		if (isOK && (remotepath.trim().length() == 0)) { isOK = false; }
		// The label changes only when sending is possible, so a disabled button keeps its previous
		// text.
		if (isOK) { sendButton.setText("Send "+ BBxt.getWindowTitle()); }
		sendButton.setEnabled(isOK);
	}
}
