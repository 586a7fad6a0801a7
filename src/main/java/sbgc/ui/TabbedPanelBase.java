/*
 * Base for a settings tab that holds group panels and lays them out in a vertically scrolling
 * two-column grid. A subclass adds its groups with addGroupPanels and then calls prepareLayout,
 * which takes them out of the tab and keeps them in an array. showGroups must come after that,
 * because it fills the content panel that prepareLayout creates. Each showGroups call rebuilds the
 * grid from the groups that GroupView.canShowGroup admits, and adds a "More" panel when some group
 * is hidden. Connection state comes from the main view, and the title comes from a resource map
 * looked up for the concrete subclass.
 */
package sbgc.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;
import org.jdesktop.application.ResourceMap;

import sbgc.object.BoardInfo;
import sbgc.ui.groups.IGroupPanel;
import sbgc.utils.Log;

import simplebgc_gui.SimpleBGC_GUIApp;
import simplebgc_gui.SimpleBGC_GUIView;

public abstract class TabbedPanelBase extends javax.swing.JPanel implements ITabbedPanel {

	protected final SimpleBGC_GUIView mainView;
	protected final ResourceMap resourceMap;
	protected final ResourceMap appResourceMap;
	protected final Log logger;

	/**
	 * Snapshot of the group panels taken by prepareLayout; it is null until then, which makes the
	 * group queries report none.
	 */
	private Component[] groups = null;
	protected JPanel contentPanel = null;

	//----------------------------------------------------------------------------------------------
	protected static SpinnerNumberModel spinnerModel_50u(){
		return new SpinnerNumberModel(0, 0, 50, 1);
	}

	protected static SpinnerNumberModel spinnerModel_100u(){
		return new SpinnerNumberModel(0, 0, 100, 1);
	}

	protected static SpinnerNumberModel spinnerModel_100s(){
		return new SpinnerNumberModel(0, -100, 100, 1);
	}

	protected static SpinnerNumberModel spinnerModel_255u(){
		return new SpinnerNumberModel(0, 0, 255, 1);
	}

	protected static SpinnerNumberModel spinnerModel_500u(){
		// Step 2, so the arrows move by even numbers.
		return new SpinnerNumberModel(0, 0, 500, 2);        
	}

	protected static SpinnerNumberModel spinnerModel_127s(){
		return new SpinnerNumberModel(0, -127, 127, 1);   
	}

	protected static SpinnerNumberModel spinnerModel_50f(){
		return new SpinnerNumberModel(0.0, 0.0, 0.5, 0.01);
	}

	protected static SpinnerNumberModel spinnerModel_255f(){
		return new SpinnerNumberModel(0.0, 0.0, 2.55, 0.01);
	}

	protected static SpinnerNumberModel spinnerModel_25_5f(){
		return new SpinnerNumberModel(0.0, 0.0, 25.5, 0.1);
	}   

	protected static SpinnerNumberModel spinnerModel_16u() {
		return new SpinnerNumberModel(0, 0, 16, 1);
	}

	protected static SpinnerNumberModel spinnerModel_5000f() {
		return new SpinnerNumberModel(0.0, 0.0, 50.0, 0.01);

	}

	protected static SpinnerNumberModel spinnerModel_word(){
		return new SpinnerNumberModel(0, -32768, 32767, 1);   		
	}

	protected static SpinnerNumberModel spinnerModel_1000u(){
		return new SpinnerNumberModel(0, 0, 1000, 1);   		
	}

	protected static void setSpinnerNumberModelAndEditor( JSpinner spinner, SpinnerNumberModel model)
	{
		final Object val = spinner.getValue();
		// The old value carries over only if its class matches the new model's value: an Integer 5
		// moving to a Double model is dropped, and the spinner starts at 0.0.
		if (val != null && val.getClass().isInstance(model.getValue()))
			model.setValue(val);

		spinner.setModel(model);
		spinner.setEditor(new JSpinner.NumberEditor(spinner));
	}
	//----------------------------------------------------------------------------------------------

	protected TabbedPanelBase( final SimpleBGC_GUIView mainView)
	{
		this.mainView = mainView;

		// The per-class map is looked up for the concrete subclass, so each tab reads its own
		// "panel.title" and other keys.
		appResourceMap = SimpleBGC_GUIApp.getResourceMap();
		resourceMap = SimpleBGC_GUIApp.getResourceMap(this.getClass());
		logger = new Log(Logger.getLogger(this.getClass().getName()));
	}

	protected void addGroupPanels(IGroupPanel[] groupPanels)
	{
		for (IGroupPanel gp: groupPanels) {
			// The bounds set below become each group's preferred and minimum size once
			// prepareLayout reads getSize, so every group ends up 15 pixels taller than it asked
			// for.
			Component c = (Component)gp;
			add(c);
			// pad the preferred height
			c.setBounds(0, 0, c.getPreferredSize().width, c.getPreferredSize().height + 15);
		}
	}


	protected void prepareLayout()
	{
		// Groups added after this call are not in the snapshot and will never be laid out.
		groups = this.getComponents();

		// keep the current sizes of the groups and take them out of this panel
		for( Component c : groups) {
			c.setPreferredSize(c.getSize());
			c.setMinimumSize(c.getSize());
			this.remove(c);
		}

		// From here on the tab holds only the scroll pane; the groups live in contentPanel, which
		// showGroups refills.
		contentPanel = new JPanel();

		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setViewportView(contentPanel);

		// Wheel and arrow scrolling move 15 pixels per step.
		scrollPane.getVerticalScrollBar().setUnitIncrement(15);

		this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		this.add(scrollPane);
	}



	//----------------------------------------------------------------------------------------------
	// Iteration through all groups in the tab and add them to contentPanel
	// Returns true when at least one group is added
	@Override
	public boolean showGroups()
	{
		// Clearing first lets repeated calls rebuild the grid from scratch as group visibility
		// changes.
		contentPanel.removeAll();

		final int targetWidth = 710; // desired width, a group narrower than half of it fits in one column
		boolean hasGroups = false;

		if( groups != null)
		{
			// iterate over the fields and autoshow them
			final GridBagLayout gridbag = new GridBagLayout();
			contentPanel.setLayout( gridbag);

			final GridBagConstraints c = new GridBagConstraints(); // предопределение констант
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.weightx = 1.0;
			c.gridheight = 1;
			c.gridx = 0;
			c.gridy = 0;

			// Iterate the list of groups and collect the visible ones
			final ArrayList<Component> list = new ArrayList<Component>(groups.length + 1);
			for( Component comp : groups) {
				if  (GroupView.canShowGroup(comp, this, true) )
				{
					list.add(comp);
					GroupView.processComponentChildsViewLevel(comp);// may change the state of the comp child components
					hasGroups = true;
				}
			}
			// add the panel "More"
			if ( hasHiddenGroups())
			{
				Component comp = new ShowMorePanel();
				list.add(comp);
			}

			// fill in the field on the basis of the list of groups
			for( Component comp : list) {

				// A group whose maximum height is Short.MAX_VALUE gets weight 1 and takes spare
				// height; one capped at 100 pixels gets about 0.003.
				c.weighty = comp.getMaximumSize().height / (double) Short.MAX_VALUE; // weight by the maximum vertical size

				// Trace with widths 300, 300, 600, 300: half of 710 is 355, so the first two take
				// (0,0) and (1,0) and the row advances. The 600 group spans both columns on row 1,
				// and the last 300 sits at (0,2). A wide group after a lone narrow one starts a
				// new row, which leaves the right cell empty.
				if( c.gridx < 2 && comp.getPreferredSize().width <= targetWidth/2) {// prefer to place a row of two columns, if get a more narrow group
					c.gridwidth = 1; // a single column
					// setConstraints keeps its own copy, so changing c for the next group leaves
					// this one's placement intact.
					gridbag.setConstraints( comp, c);
					c.gridx++;
					// both columns filled, go to the next row
					if( c.gridx == 2) {
						c.gridx = 0;
						c.gridy++;
					}
				} else { // wide panel
					if( c.gridx > 0) { // give a wide panel column to start from scratch
						c.gridx = 0;
						c.gridy++;
					}
					c.gridwidth = 2; // span both columns
					gridbag.setConstraints( comp, c);
					c.gridy++;
				}
				contentPanel.add(comp);
			}
		}

		contentPanel.validate();
		// Only real groups count here; the "More" panel alone does not make this true.
		return hasGroups;
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public boolean hasVisibleGroups()
	{
		if (groups == null)
			return false;
		for( Component c : groups) {
			// This uses the same check as showGroups, so true here means showGroups would place at
			// least one group.
			if( GroupView.canShowGroup(c, this, true))
				return true;
		}
		return false;
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public boolean hasHiddenGroups()
	{
		if( groups != null) {
			for( Component c : groups) {
				// A group that fails the check with false counts as hidden, and one such group is
				// enough to add the "More" panel.
				if( !GroupView.canShowGroup(c, this, false))
					return true;
			}
		}
		return false;
	}

	//----------------------------------------------------------------------------------------------
	// return the title of the tab
	@Override
	public String getTitle() {
		// The title is read from the subclass's own resource map, so each tab supplies its own
		// text under this key.
		return resourceMap.getString("panel.title");
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public Component[] getGroups() {
		return groups;
	}

	//----------------------------------------------------------------------------------------------
	// set default combobox model so keep old selection
	//----------------------------------------------------------------------------------------------
	public static void setComboBoxDefaultModel( JComboBox cb, ComboBoxModel model ) {
		// The old selection is restored through the new model's setSelectedItem; with
		// SpravComboBoxModel, a name missing from the new list leaves the selection unchanged.
		final Object sel = cb.getSelectedItem();
		cb.setModel(model);
		if (sel != null)
			cb.setSelectedItem(sel);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public Component getComponent() {return this;}

	//----------------------------------------------------------------------------------------------
	Container parentContainer = null;
	//----------------------------------------------------------------------------------------------
	public void setParentContainer( Container c) {parentContainer = c;}
	//----------------------------------------------------------------------------------------------
	@Override
	public Container getParentContainer() {return parentContainer;}


	//----------------------------------------------------------------------------------------------
	public boolean isPortConnected(){return mainView.isPortConnected(); }

	//----------------------------------------------------------------------------------------------
	public void setPortConnected( boolean b) {}

	//----------------------------------------------------------------------------------------------
	public boolean isConnected(){return mainView.isConnected(); }

	//----------------------------------------------------------------------------------------------
	public void setConnected( boolean b) { mainView.setConnected(b); }

	//----------------------------------------------------------------------------------------------
	public boolean isConnectedDebugMode(){ return isConnected() && (SimpleBGC_GUIApp.debugMode || BoardInfo.isDebugMode()); }

	//----------------------------------------------------------------------------------------------
	public void setConnectedDebugMode(boolean b) {}

	//----------------------------------------------------------------------------------------------
	// Recursively enables or disables a component tree, keeping components disabled
	// when they are not enabled on their own
	public static void setEnabledTree(Component parent, boolean state)
	{
		// A component is enabled only when state is true and GroupView.isComponentEnabled allows
		// it, so disabling always applies while enabling never overrides that check.
		parent.setEnabled( state && GroupView.isComponentEnabled(parent) );
		// Recursion alternates between this method and setEnabledTreeExclusive, reaching every
		// descendant once.
		setEnabledTreeExclusive(parent, state);
	}

	//----------------------------------------------------------------------------------------------
	public static void setEnabledTreeExclusive(Component parent, boolean state)
	{
		// Unlike setEnabledTree, this leaves the parent's own enabled state as it is and changes
		// only its descendants.
		if (parent instanceof Container)
			for( Component child : ((Container) parent).getComponents())
				setEnabledTree(child, state);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onConnected(boolean success)
	{
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public boolean onBeforeClose(){return true;} // allows to close

	//----------------------------------------------------------------------------------------------
}
