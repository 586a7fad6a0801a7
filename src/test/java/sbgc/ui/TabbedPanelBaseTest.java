/*
 * Checks the static helpers of TabbedPanelBase that fit new models into existing spinners and
 * combo boxes, and that enable or disable a component tree. The model tests run on the Swing
 * thread.
 */
package sbgc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TabbedPanelBaseTest {
	@Test
	public void spinnerModelKeepsOldValueOnlyOfSameClass() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JSpinner spinner = new JSpinner(new SpinnerNumberModel(40, 0, 100, 1));
			// Both models hold integers, so the old 40 is kept and shown.
			TabbedPanelBase.setSpinnerNumberModelAndEditor(spinner, TabbedPanelBase.spinnerModel_50u());
			assertEquals(40, spinner.getValue());
			assertEquals("40", ((JSpinner.NumberEditor) spinner.getEditor()).getTextField().getText());
			// The new model holds doubles, so the Integer 40 is not carried over and the value
			// becomes 0.0.
			TabbedPanelBase.setSpinnerNumberModelAndEditor(spinner, TabbedPanelBase.spinnerModel_50f());
			assertEquals(0.0, spinner.getValue());
		});
	}

	@Test
	public void comboBoxModelKeepsSelectionWhereItExists() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JComboBox cb = new JComboBox(new String[] {"10", "20"});
			cb.setSelectedItem("20");
			SpravComboBoxModel m = new SpravComboBoxModel(SpravComboBoxModel.getElementsFromArray(new int[] {5, 20}));
			// "20" was selected and is at index 1 of the new model, so the new model's current id
			// becomes 1.
			TabbedPanelBase.setComboBoxDefaultModel(cb, m);
			assertEquals(Integer.valueOf(1), m.getCurrentId());
			// The new model has no "20", so the selection becomes null.
			TabbedPanelBase.setComboBoxDefaultModel(cb, new SpravComboBoxModel(SpravComboBoxModel.getElementsFromArray(new int[] {5})));
			assertEquals(null, cb.getSelectedItem());
		});
	}

	@Test
	public void enabledTreeKeepsFlaggedComponentsDisabled() {
		JPanel root = new JPanel(), flagged = new JPanel();
		JButton child = new JButton(), grandchild = new JButton();
		// The flag marks a panel to stay disabled when the tree is enabled again.
		flagged.putClientProperty(GroupView.PROP_DISABLED, Boolean.TRUE);
		root.add(child);
		root.add(flagged);
		flagged.add(grandchild);
		TabbedPanelBase.setEnabledTree(root, false);
		assertFalse(root.isEnabled() || child.isEnabled() || grandchild.isEnabled());
		// Enabling reaches the grandchild inside the flagged panel, but the flagged panel itself
		// stays disabled.
		TabbedPanelBase.setEnabledTree(root, true);
		assertTrue(root.isEnabled() && child.isEnabled() && grandchild.isEnabled());
		assertFalse(flagged.isEnabled());
	}
}
