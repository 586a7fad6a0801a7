package sbgc.ui.groups;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A group that shows values: a titled border around rows of a name and a value label. A narrow
 * group fits one of the tab's two columns, a wide one spans both.
 */
public abstract class ValueGroupPanel extends JPanel implements IGroupPanel {
	public static final int NARROW = 350;
	public static final int WIDE = 705;

	private final int viewLevel;
	private final JLabel[] values;

	protected ValueGroupPanel(String title, int viewLevel, int width, String[] names)
	{
		super(new GridBagLayout());
		this.viewLevel = viewLevel;
		setBorder(BorderFactory.createTitledBorder(title));

		values = new JLabel[names.length];
		final GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(2, 5, 2, 10);
		for (int row = 0; row < names.length; row++) {
			c.gridy = row;
			// the last row takes the height left over, so the rows stay at the top
			c.weighty = row == names.length - 1 ? 1 : 0;
			c.gridx = 0;
			c.weightx = 0;
			add(new JLabel(names[row]), c);
			values[row] = new JLabel("-");
			c.gridx = 1;
			c.weightx = 1;
			add(values[row], c);
		}
		setPreferredSize(new Dimension(width, getPreferredSize().height));
	}

	@Override
	public int getViewLevel() {
		return viewLevel;
	}

	protected void setValue(int row, String text) {
		values[row].setText(text);
	}
}
