/*
 * Spinner editor that lets the standard editor handle a new value first, then rounds that value to
 * the nearest multiple of the SpinnerNumberModel step. It writes the rounded value back to the
 * model, and also to the text field when rounding changed it. It acts only on "value" changes that
 * carry a Number on a spinner with a SpinnerNumberModel. Every other model and event keeps the
 * standard behaviour.
 */
package sbgc.ui;

import java.beans.PropertyChangeEvent;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

// NumberEditor that snaps a newly entered value to the model's step size
//----------------------------------------------------------------------------------------------------------------------
public class SpinnerNumberEditor extends JSpinner.NumberEditor 
{
	//------------------------------------------------------------------------------------------------------------------
	public SpinnerNumberEditor(JSpinner js)
	{
        super(js);
	}

	//------------------------------------------------------------------------------------------------------------------
	public SpinnerNumberEditor(JSpinner js, String format)
	{
        super(js, format);
    }
    
	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void stateChanged(ChangeEvent e)
	{
		super.stateChanged(e);
    }    
    
	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		super.propertyChange(e);
		
		if(e.getPropertyName().equals("value") && e.getNewValue() instanceof Number)
		{
			JSpinner s = getSpinner();
			if(s != null)
			{
				SpinnerModel m = s.getModel();
				if(m != null && (m instanceof SpinnerNumberModel) && m.getValue() instanceof Number)
				{
					try
					{
						Number step = ((SpinnerNumberModel) m).getStepSize();
						Number val = (Number) e.getNewValue();
						Number old_val = (Number) m.getValue();
						// An integer step of 1 or more snaps in whole numbers: with step 2, a
						// typed 7 gives round(3.5) = 4, so 8. A step below 1 truncates to 0 here
						// and takes the double branch, so step 0.01 turns 0.237 into 0.24. A step
						// that is not positive keeps the value as typed.
						int step_int = step.intValue();
						if(step_int >= 1)
							m.setValue((int) Math.round(val.doubleValue() / step_int) * step_int);
						else
						{
							double step_double = step.doubleValue();
							if(step_double > 0.0)
								m.setValue(Math.round(val.doubleValue() / step_double) * step_double);
							else
								m.setValue(val);							
						}
						// The text field is rewritten only when snapping moved the value away from
						// what the model held before rounding, so a value already on a step leaves
						// the field alone.
						if(old_val.doubleValue() != ((Number) m.getValue()).doubleValue())
							getTextField().setValue(m.getValue());
					}
					catch(Exception ignore) { ignore.printStackTrace(); } 
				}
			}
		}
	}
};
//----------------------------------------------------------------------------------------------------------------------
