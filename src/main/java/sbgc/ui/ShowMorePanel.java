/*
 * Fixed-height hint strip holding one label with an icon and text from the panel's resource map.
 * initComponents builds the layout and sets the plain text. The constructor then replaces it with
 * the same resource formatted with two strings from the main view's resource map, a menu name and
 * one of its items. The order matters, because the label exists only after initComponents.
 */
package sbgc.ui;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import simplebgc_gui.SimpleBGC_GUIApp;
import simplebgc_gui.SimpleBGC_GUIView;

public class ShowMorePanel extends JPanel {
    public ShowMorePanel() {
        initComponents();
        
        // This panel's map supplies the message pattern, and the main view's map the menu texts
        // placed into it.
        ResourceMap resourceMap = Application.getInstance(SimpleBGC_GUIApp.class).getContext().getResourceMap(ShowMorePanel.class);
        ResourceMap resourceMapMain = Application.getInstance(SimpleBGC_GUIApp.class).getContext().getResourceMap(SimpleBGC_GUIView.class);
        jLabelHint.setText(resourceMap.getString("jLabelHint.text", new Object[]{resourceMapMain.getString("viewMenu.text"), resourceMapMain.getString("menuViewLevel.text")}));
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        jLabelHint = new JLabel();

        setBorder(BorderFactory.createEtchedBorder());
        // Width is unbounded, height capped at 100; minimum and preferred are both 705 by 50.
        setMaximumSize(new Dimension(2147483647, 100));
        setMinimumSize(new Dimension(705, 50));
        setName("Form"); // NOI18N
        setPreferredSize(new Dimension(705, 50));
        setLayout(new AbsoluteLayout());

        ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(simplebgc_gui.SimpleBGC_GUIApp.class).getContext().getResourceMap(ShowMorePanel.class);
        jLabelHint.setIcon(resourceMap.getIcon("jLabelHint.icon")); // NOI18N
        jLabelHint.setText(resourceMap.getString("jLabelHint.text")); // NOI18N
        jLabelHint.setName("jLabelHint"); // NOI18N
        // Placed at (20, 20); -1 for width and height keeps the label's preferred size.
        add(jLabelHint, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, -1, -1));

    }//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabelHint;
    // End of variables declaration//GEN-END:variables
}
