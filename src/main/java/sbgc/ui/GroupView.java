package sbgc.ui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

import sbgc.ui.groups.IGroupPanel;
import sbgc.utils.Settings;

/**
 * The view level chosen in View -> View level, and the rules that show groups and their controls
 * by it. A control takes its level from the client property "viewLevel", and is kept disabled by
 * the client property "disabled".
 */
public class GroupView {
	public static final int BASIC = 0;
	public static final int ADVANCED = 1;
	public static final int EXPERT = 2;
	public static final int DEBUG = 3;

	public static final String PROP_VIEW_LEVEL = "viewLevel";
	public static final String PROP_DISABLED = "disabled";

	//----------------------------------------------------------------------------------------------
	public static int getViewLevel() {
		try {
			return Integer.parseInt(Settings.get("view.level", "0"));
		} catch (NumberFormatException e) {
			return BASIC;
		}
	}

	public static void setViewLevel(int level) {
		Settings.set("view.level", Integer.toString(level));
	}

	//----------------------------------------------------------------------------------------------
	static int getLevel(Component c) {
		if (c instanceof IGroupPanel)
			return ((IGroupPanel) c).getViewLevel();
		if (c instanceof JComponent) {
			Object level = ((JComponent) c).getClientProperty(PROP_VIEW_LEVEL);
			if (level instanceof Integer)
				return (Integer) level;
		}
		return BASIC;
	}

	//----------------------------------------------------------------------------------------------
	// With checkDebug, a DEBUG group shows only while the tab is connected in debug mode; without
	// it, a DEBUG group never counts as hidden by the view level
	public static boolean canShowGroup(Component group, TabbedPanelBase tab, boolean checkDebug) {
		int level = getLevel(group);
		if (level == DEBUG)
			return !checkDebug || tab.isConnectedDebugMode();
		return level <= getViewLevel();
	}

	//----------------------------------------------------------------------------------------------
	public static void processComponentChildsViewLevel(Component c) {
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				child.setVisible(getLevel(child) <= getViewLevel());
				processComponentChildsViewLevel(child);
			}
	}

	//----------------------------------------------------------------------------------------------
	public static boolean isComponentEnabled(Component c) {
		return !(c instanceof JComponent && Boolean.TRUE.equals(((JComponent) c).getClientProperty(PROP_DISABLED)));
	}
}
