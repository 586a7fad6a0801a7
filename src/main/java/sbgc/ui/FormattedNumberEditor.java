package sbgc.ui;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

// Number editor whose format the model configures on each change, when the model is an
// IFormatConfigurer
//----------------------------------------------------------------------------------------------------------------------
public class FormattedNumberEditor extends JSpinner.DefaultEditor
{
	private final DecimalFormat format = new DecimalFormat("0.#");
	// getSpinner() is null until the spinner adds this editor, so the constructor's spinner is kept
	private final JSpinner spinner;

	//------------------------------------------------------------------------------------------------------------------
	public FormattedNumberEditor(JSpinner spinner)
	{
		super(spinner);
		this.spinner = spinner;
		final JFormattedTextField ftf = getTextField();
		ftf.setEditable(true);
		ftf.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(format)));
		configure();
	}

	//------------------------------------------------------------------------------------------------------------------
	private void configure()
	{
		if (spinner.getModel() instanceof IFormatConfigurer)
			((IFormatConfigurer) spinner.getModel()).configureFormat(format);
		getTextField().setValue(spinner.getValue());
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void stateChanged(ChangeEvent e)
	{
		configure();
	}

	//------------------------------------------------------------------------------------------------------------------
	// A typed value that the model snaps back to its current step fires no change, so the model's value is shown here
	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		super.propertyChange(e);
		if ("value".equals(e.getPropertyName()) && !spinner.getValue().equals(getTextField().getValue()))
			configure();
	}
}
//----------------------------------------------------------------------------------------------------------------------
