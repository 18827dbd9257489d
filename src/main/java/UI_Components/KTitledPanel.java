/*
 * A GridBagLayout panel framed by a titled border that shows the given title.
 */
package UI_Components;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class KTitledPanel extends JPanel {

	public KTitledPanel(String title) {
		super(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(title));
	}
}
