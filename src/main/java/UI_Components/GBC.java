/*
 * A GridBagConstraints set up in one call; its arguments put ipadx and ipady before anchor, fill
 * and insets, unlike the superclass constructor.
 */
package UI_Components;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GBC extends GridBagConstraints {

	public GBC(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
			int ipadx, int ipady, int anchor, int fill, Insets insets) {
		super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
	}
}
