package sbgc.ui;

import java.text.DecimalFormat;

/**
 * A spinner model that sets the number format of its editor for the current value.
 */
public interface IFormatConfigurer {
	void configureFormat(DecimalFormat df);
}
