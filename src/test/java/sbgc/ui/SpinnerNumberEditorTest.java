/*
 * Types text into a spinner fitted with SpinnerNumberEditor, commits it on the Swing thread, and
 * returns the model value and the shown text. The tests check that typed numbers snap to the
 * nearest multiple of the model's step, for integer and for fractional steps.
 */
package sbgc.ui;

import static org.junit.Assert.assertEquals;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SpinnerNumberEditorTest {
	// Types the text into the spinner's editor and returns the committed value and the shown text
	private static Object[] type(SpinnerNumberModel model, String text) throws Exception {
		Object[] result = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			JSpinner spinner = new JSpinner(model);
			// The editor is replaced before typing, so the commit goes through
			// SpinnerNumberEditor's formatter.
			spinner.setEditor(new SpinnerNumberEditor(spinner));
			JFormattedTextField ftf = ((SpinnerNumberEditor) spinner.getEditor()).getTextField();
			ftf.setText(text);
			try {
				// A ParseException means the text was rejected. It is rethrown as an
				// AssertionError so the failure leaves invokeAndWait as a test failure.
				ftf.commitEdit();
			} catch (java.text.ParseException e) {
				throw new AssertionError(e);
			}
			result[0] = spinner.getValue();
			result[1] = ftf.getText();
		});
		return result;
	}

	@Test
	public void intStepRoundsToNearestMultiple() throws Exception {
		// 7 / 2 = 3.5 rounds up to 4 multiples, so the value is 8 and the field shows "8".
		Object[] r = type(new SpinnerNumberModel(0, 0, 100, 2), "7");
		assertEquals(8, r[0]);
		assertEquals("8", r[1]);
	}

	@Test
	public void fractionalStepRoundsToNearestMultiple() throws Exception {
		// 0.237 rounds to 24 steps of 0.01, and the text keeps the step's two decimals.
		Object[] r = type(new SpinnerNumberModel(0.0, 0.0, 1.0, 0.01), "0.237");
		assertEquals(0.24, (Double) r[0], 1e-9);
		assertEquals("0.24", r[1]);
	}
}
