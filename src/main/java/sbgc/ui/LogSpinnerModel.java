/*
 * Spinner model whose integer steps 0..maxInt map to values growing by a constant ratio, so each
 * step is a fixed percentage change. valueInt is the only changing state. getValue, getNextValue
 * and getPreviousValue compute doubles from it with valueFromInt, while setValue goes the other
 * way through a logarithm rounded to the nearest step. configureFormat sets as many decimals as
 * one step needs at the current value.
 */
package sbgc.ui;

import java.text.DecimalFormat;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JSpinner;

//~--- classes ----------------------------------------------------------------

/**
 * Approximate logarithmic scale spinner model.
 * <p>
 * Assumes that logarithmic scale parameters (min, max, steps and offset) must
 * not be changed after model instantiation. Changing them breaks the model -
 * in that case simply instantiate a new model.
 * Use <code>setModelAndEditor</code> static method to setup the
 * spinner correctly.
 *
 */
public class LogSpinnerModel extends AbstractSpinnerModel implements IFormatConfigurer {

    //~--- fields -------------------------------------------------------------

    double  base;          // Value that corresponds to 0 (before offset processing)
    /**
     * Natural log of the ratio between neighbouring steps.
     */
    double  logStep;
    /**
     * Added to inputs before the log and subtracted from outputs, so the scale can reach zero or
     * negatives while value + offset stays positive.
     */
    double  offset;
    int     maxInt;
    int     valueInt = 0;    // current value in int "steps"

    //~--- methods ------------------------------------------------------------

    public static void setModelAndEditor(JSpinner spinner, double min, double max, int maxInt, double offset)
        throws IllegalArgumentException {
        // The spinner's current number carries over, snapped to the nearest step, and the editor
        // is replaced after the model is set.
        LogSpinnerModel m = new LogSpinnerModel(min, max, maxInt, offset);

        Object          val = spinner.getValue();

        if ((val != null) && (val instanceof Number)) {
            m.setValue(val);
        }

        spinner.setModel(m);
        spinner.setEditor(new FormattedNumberEditor(spinner));
    }

    //~--- constructors -------------------------------------------------------

    public LogSpinnerModel(double min, double max, int maxInt, double offset)
        throws IllegalArgumentException {
        this.maxInt = maxInt;
        this.offset = offset;
        // Only max is shifted; min becomes the base unshifted. Example: min 1, max 999, offset 1,
        // maxInt 30 gives max 1000 and logStep ln(1000)/30 ≈ 0.2303, so step 0 yields 0 and step
        // 30 yields 999.
        max         += this.offset;

        // The log and the division need a positive min, a shifted max above it and at least two
        // steps.
        if ((min <= 0) || (min >= max) || (maxInt <= 1)) {
            throw new IllegalArgumentException();
        }

        base    = min;
        logStep = Math.log(max / base) / maxInt;
    }

    //~--- get methods --------------------------------------------------------

    private Double valueFromInt(int valInt) {
        // In the example above, step 15 gives sqrt(1000) - 1 ≈ 30.6.
        return base * Math.exp(valInt * logStep) - offset;
    }

    //~--- methods ------------------------------------------------------------

    public int getValueInt() {
        return valueInt;
    }

    public void setValueInt(int valInt) {
        // Clamps into 0..maxInt and always fires, even when the step is unchanged.
        this.valueInt = constrain(valInt);
        fireStateChanged();
    }

    @Override
    public Object getValue() {
        return valueFromInt(valueInt);
    }

    @Override
    public void setValue(Object new_value) {
        if ((new_value != null) && (new_value instanceof Number)) {
            int prevInt = this.valueInt;
            // A positive shifted value goes to the nearest step; zero or negative goes to step 0.
            // An event fires only when the step changes.
            double val = ((Number) new_value).doubleValue() + offset;
            
            if (val > 0) {
                int valInt = (int) Math.round(Math.log(val / base) / logStep);
                valueInt = constrain(valInt);
            } else {
                valueInt = 0;
            }
            
            if (prevInt != this.valueInt)
                fireStateChanged();
        } else {
            // Null or a non-number throws rather than being ignored.
            throw new UnsupportedOperationException("Not a valid number.");
        }
    }

    @Override
    public Object getNextValue() {
        // Not clamped here; setValue clamps when the spinner applies it.
        return valueFromInt(valueInt + 1);
    }

    @Override
    public Object getPreviousValue() {
        return valueFromInt(valueInt - 1);
    }

    private int constrain(int valInt) {
        return Math.max(0, Math.min(valInt, maxInt));
    }

    @Override
    public void configureFormat(DecimalFormat df) {
        // Multiply the step size by 10 until it reaches 5; each pass adds a decimal. Example: a
        // step of 0.07 becomes 0.7 then 7, giving 2 digits, while a step of 5 or more gives 0.
        double delta = valueFromInt(valueInt + 1) - valueFromInt(valueInt);
        int    digits = 0;

        while (delta < 5) {
            delta  *= 10;
            digits += 1;
        }

        df.setMaximumFractionDigits(digits);
    }
}
