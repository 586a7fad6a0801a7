/*
 * Lets the main view query a tab's groups, their visibility, its title and containers, and notify
 * it of connection and closing.
 */
package sbgc.ui;

public interface ITabbedPanel {
    boolean showGroups();

    boolean hasVisibleGroups();

    boolean hasHiddenGroups();

    String getTitle();

    java.awt.Component[] getGroups();

    java.awt.Component getComponent();

    java.awt.Container getParentContainer();

    void onConnected(boolean success);

    boolean onBeforeClose();
}
