package UI_Components.KTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * A text field whose action listeners also hear "released" after each key release.
 */
public class KTextField extends JTextField {

	public KTextField(String text, int columns) {
		super(text, columns);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				for (ActionListener l : getActionListeners()) {
					l.actionPerformed(new ActionEvent(KTextField.this, ActionEvent.ACTION_PERFORMED, "released"));
				}
			}
		});
	}
}
