package sbgc.ui.groups;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import sbgc.ui.GroupView;

/**
 * The debug log: a line for each debug message, the newest last; the oldest lines go past
 * MAX_LINES.
 */
public class DebugLogGroup extends JPanel implements IGroupPanel {
	static final int MAX_LINES = 1000;

	private final JTextArea log = new JTextArea();

	public DebugLogGroup() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Debug log"));
		log.setEditable(false);
		add(new JScrollPane(log), BorderLayout.CENTER);
		setPreferredSize(new Dimension(ValueGroupPanel.WIDE, 300));
	}

	@Override
	public int getViewLevel() {
		return GroupView.DEBUG;
	}

	public void addLine(String line) {
		log.append(line + "\n");
		try {
			// the line after the last newline is empty and not counted
			final int lines = log.getLineCount() - 1;
			if (lines > MAX_LINES)
				log.replaceRange("", 0, log.getLineEndOffset(lines - MAX_LINES - 1));
		} catch (BadLocationException e) {
		}
		log.setCaretPosition(log.getDocument().getLength());
	}
}
