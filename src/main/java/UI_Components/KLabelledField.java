/*
 * A text field with its label on the left, in a BorderLayout panel.
 */
package UI_Components;

import UI_Components.KTextField.KTextField;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class KLabelledField extends JPanel {

	/**
	 * Public, so callers such as PathSearchButton read and set the text directly.
	 */
	public KTextField field;

	public KLabelledField(String label, int columns, String text) {
		super(new BorderLayout());
		field = new KTextField(text, columns);
		add(new JLabel(label), BorderLayout.WEST);
		add(field, BorderLayout.CENTER);
	}
}
