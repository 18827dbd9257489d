package UI_Components.KTextField;

import Preferences.Preferences_2;

import UI_Components.KLabelledField;

import java.awt.event.ActionListener;

/**
 * A labelled text field that keeps its text in the preferences, under a key made from its label.
 */
public class KSerialTextField extends KLabelledField {

	private String key;

	public KSerialTextField(String label, String text, int columns) {
		super(label, columns, text);
		key = "KSerialTextField." + label.trim();
		String saved = Preferences_2.get(key);
		if (saved.length() > 0) {
			setText(saved);
		}
	}

	public void saveSelf() {
		Preferences_2.write(key, getText());
	}

	public String getText() {
		return field.getText();
	}

	public void setText(String text) {
		field.setText(text);
	}

	public void addActionListener(ActionListener l) {
		field.addActionListener(l);
	}
}
