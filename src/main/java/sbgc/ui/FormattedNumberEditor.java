package sbgc.ui;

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

	//------------------------------------------------------------------------------------------------------------------
	public FormattedNumberEditor(JSpinner spinner)
	{
		super(spinner);
		final JFormattedTextField ftf = getTextField();
		ftf.setEditable(true);
		ftf.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(format)));
		configure();
	}

	//------------------------------------------------------------------------------------------------------------------
	private void configure()
	{
		if (getSpinner().getModel() instanceof IFormatConfigurer)
			((IFormatConfigurer) getSpinner().getModel()).configureFormat(format);
		getTextField().setValue(getSpinner().getValue());
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void stateChanged(ChangeEvent e)
	{
		configure();
	}
}
//----------------------------------------------------------------------------------------------------------------------
