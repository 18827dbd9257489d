package UI_Components.KButton;

import UI_Components.KLabelledField;

import javax.swing.JButton;
import javax.swing.JFileChooser;

/**
 * Lets the user choose a file or folder and puts its path into the field.
 */
public class PathSearchButton extends JButton {

	public PathSearchButton(KLabelledField target, String label, String title, int mode) {
		super(label);
		addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(target.field.getText());
			chooser.setDialogTitle(title);
			chooser.setFileSelectionMode(mode);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				target.field.setText(chooser.getSelectedFile().getPath());
			}
		});
	}
}
