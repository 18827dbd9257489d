/*
 * A plain JCheckBox made with its text and its starting state.
 */
package UI_Components;

import javax.swing.JCheckBox;

public class KCheckBox extends JCheckBox {

	public KCheckBox(String text, boolean selected) {
		super(text, selected);
	}
}
