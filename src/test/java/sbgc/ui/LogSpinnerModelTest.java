/*
 * Checks LogSpinnerModel, which moves a spinner onto logarithmic steps, through a real JSpinner.
 * logSpinner() builds a spinner with a plain numeric model holding the starting value. It then
 * installs the log model and editor for 0.01..100 with 4 intervals and offset 0, and returns the
 * editor's text field. The tests read the snapped value, step it, or type into the field and
 * commit.
 */
package sbgc.ui;

import static org.junit.Assert.assertEquals;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LogSpinnerModelTest {
	private JSpinner spinner;

	// Steps 0..4 of 0.01..100 are 0.01, 0.1, 1, 10 and 100
	private JFormattedTextField logSpinner(double value) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			spinner = new JSpinner(new SpinnerNumberModel(value, -1000.0, 1000.0, 1.0));
			// The value already in the spinner is carried over onto a step. For example, 30 lies
			// between steps 10 and 100 and becomes 10, while 500 lies past the top and becomes
			// 100.
			LogSpinnerModel.setModelAndEditor(spinner, 0.01, 100, 4, 0);
		});
		// setModelAndEditor installs a FormattedNumberEditor; with any other editor this cast
		// throws.
		return ((FormattedNumberEditor) spinner.getEditor()).getTextField();
	}

	private double value() {
		return ((Number) spinner.getValue()).doubleValue();
	}

	@Test
	public void setModelAndEditorSnapsAndClampsTheOldValue() throws Exception {
		logSpinner(30);
		assertEquals(10, value(), 1e-9);
		logSpinner(500);
		assertEquals(100, value(), 1e-9);
	}

	@Test
	public void stepsStopAtTheEnds() throws Exception {
		logSpinner(10);
		SwingUtilities.invokeAndWait(() -> spinner.setValue(spinner.getNextValue()));
		assertEquals(100, value(), 1e-9);
		// Stepping again from the top step leaves the value at 100.
		SwingUtilities.invokeAndWait(() -> spinner.setValue(spinner.getNextValue()));
		assertEquals(100, value(), 1e-9);
	}

	@Test
	public void offsetShiftsTheScaleAndLowValuesGoToStepZero() {
		// base 1, top 100: steps 0, 9, 99
		LogSpinnerModel m = new LogSpinnerModel(1, 99, 2, 1);
		// 9.5 lies between steps 9 and 99, so it goes to step index 1, value 9. Below that, -5
		// lies under the base and goes to step 0, whose value is 0.
		m.setValue(9.5);
		assertEquals(1, m.getValueInt());
		assertEquals(9, (Double) m.getValue(), 1e-9);
		m.setValue(-5);
		assertEquals(0, (Double) m.getValue(), 1e-9);
	}

	@Test
	public void formatShowsTheDigitsOfOneStep() throws Exception {
		JFormattedTextField ftf = logSpinner(0.01);
		// The text shows as many decimals as the step needs: two for 0.01, none for 10.
		assertEquals("0.01", ftf.getText());
		SwingUtilities.invokeAndWait(() -> spinner.setValue(10));
		assertEquals("10", ftf.getText());
	}

	@Test
	public void typedValueIsCommittedSnapped() throws Exception {
		JFormattedTextField ftf = logSpinner(10);
		String[] shown = new String[2];
		double[] v = new double[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				ftf.setText("70");
				// Typed 70 lies nearer 100 than 10 on the log scale (its log is about 1.85), so it
				// commits as 100.
				ftf.commitEdit();
				v[0] = value();
				shown[0] = ftf.getText();
				// Snaps back to the step it was on: no change event, still shown snapped
				ftf.setText("120");
				// 120 is past the top step, so it commits as 100. The field is rewritten to "100"
				// even though the value does not change.
				ftf.commitEdit();
				v[1] = value();
				shown[1] = ftf.getText();
			} catch (java.text.ParseException e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(100, v[0], 1e-9);
		assertEquals(100, v[1], 1e-9);
		assertEquals("100", shown[0]);
		assertEquals("100", shown[1]);
	}
}
