package sbgc.ui.groups;

/**
 * A group of controls in a tab. Every implementation is a java.awt.Component.
 */
public interface IGroupPanel {
	/**
	 * One of GroupView.BASIC, ADVANCED, EXPERT or DEBUG.
	 */
	int getViewLevel();
}
