/*
 * Combo box model over a list of Sprav rows that shows each row's name and tracks the selection
 * both as that name string and as the matching row. Swing selects by name through
 * setSelectedItem(Object), while program code selects by id through setCurrent or setCurrentOrAdd.
 * Both paths end in the private setSelectedItem(Sprav), which updates the two selection fields
 * together and notifies listeners. Names match case-insensitively and ids by equals, and the first
 * matching row wins.
 */
package sbgc.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import sbgc.object.Sprav;

//----------------------------------------------------------------------------------------------------------------------

public class SpravComboBoxModel extends AbstractListModel implements ComboBoxModel {

	/**
	 * Name of the selected row as shown in the list; stays null until some lookup finds a row.
	 */
	private Object selectedItem = null;
	private final List<Sprav> elements;
	private Sprav current = null;

	//------------------------------------------------------------------------------------------------------------------
	public SpravComboBoxModel( List<Sprav> ops)
	{
		// The caller's list is kept by reference, so rows added by setCurrentOrAdd appear in it,
		// and it must accept add.
		this.elements = ops;
	}

	//------------------------------------------------------------------------------------------------------------------
	public SpravComboBoxModel( List<Sprav> ops, ComboBoxModel prevModel)
	{
		this(ops);
		// The selection carries over by name, so it survives only if a row with that name exists
		// in the new list.
		if (prevModel != null)
			setSelectedItem(prevModel.getSelectedItem());
	}

	//------------------------------------------------------------------------------------------------------------------
	public SpravComboBoxModel( List<Sprav> ops, int selectedId)
	{
		this(ops);
		setCurrentOrAdd(selectedId, "item");
	}

	//------------------------------------------------------------------------------------------------------------------
	public SpravComboBoxModel( List<Sprav> ops, int selectedId, String itemName)
	{
		this(ops);
		setCurrentOrAdd(selectedId, itemName);
	}

	//------------------------------------------------------------------------------------------------------------------
	public static List<Sprav> getElementsFromArray( int[] arr)
	{
		// Row ids are array positions and names are the values as text: {10, 20} gives rows (0,
		// "10") and (1, "20").
		final ArrayList<Sprav> list = new ArrayList<Sprav>(arr.length);
		for (int i=0; i<arr.length; i++)
			list.add(new Sprav(i, Integer.toString(arr[i])));
		return list;
	}

	//------------------------------------------------------------------------------------------------------------------
	public static List<Sprav> elementsFromHashMap( HashMap<Integer,String> map)
	{
		final ArrayList<Sprav> list = new ArrayList<Sprav>(map.size());
		// Rows come out in HashMap iteration order, not in key order.
		for(Map.Entry<Integer,String> entry : map.entrySet())
			list.add(new Sprav(entry.getKey(), entry.getValue()));
		return list;
	}

	//------------------------------------------------------------------------------------------------------------------
	Sprav findElement(Integer id)
	{
		for(Sprav row : elements)
			if (row.getId().equals(id))
				return row;
		return null;
	}

	//------------------------------------------------------------------------------------------------------------------
	Sprav findElement(String name)
	{
		for(Sprav row : elements)
			if (row.getName().equalsIgnoreCase(name))
				return row;
		return null;
	}

	//------------------------------------------------------------------------------------------------------------------
	private void setSelectedItem(Sprav row)
	{
		// A null row, as returned by a failed lookup, leaves both selection fields unchanged.
		if (row != null)
		{
			selectedItem = row.getName();
			current = row;
			// The index range -1..-1 is the Swing convention for announcing a selection change
			// rather than an edit of the list.
			super.fireContentsChanged(this, -1, -1);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public Object getElementAt(int i)
	{
		return elements.get(i).getName();
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public int getSize()
	{
		return elements.size();
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	final public void setSelectedItem(Object newValue)
	{
		if(newValue == null)
			return;
		// Swing hands back the displayed name, so the value must be a String; a name with no
		// matching row is ignored.
		setSelectedItem(findElement((String)newValue));
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public Object getSelectedItem()
	{
		return selectedItem;
	}

	//------------------------------------------------------------------------------------------------------------------
	public Sprav getCurrent()
	{
		return current;
	}

	//------------------------------------------------------------------------------------------------------------------
	public Integer getCurrentId()
	{
		if (current != null)
			return current.getId();
		// Zero stands for nothing selected, so callers can't tell that apart from a selected row
		// whose id is 0.
		return 0;
	}

	//------------------------------------------------------------------------------------------------------------------
	public boolean setCurrent(Integer id) // returns success
	{
		Sprav row = findElement(id);

		if (row != null)
		{
			setSelectedItem(row);
			return true;
		}

		return false;
	}

	//------------------------------------------------------------------------------------------------------------------
	public void setCurrentOrAdd(Integer id)
	{
		setCurrentOrAdd(id, "option<" + id + ">");
	}

	//------------------------------------------------------------------------------------------------------------------
	public void setCurrentOrAdd( Integer id, String itemName)
	{
		Sprav row = findElement(id);

		if (row != null)
			setSelectedItem(row);
		else
		{
			// A missing id gets a new row named from the given name plus the id: id 7 with "item"
			// becomes "item#7", and the one-argument overload makes "option<7>#7".
			row = new Sprav(id, itemName + "#" + id);
			elements.add(row);
			setSelectedItem(row);
		}
	}
}
//----------------------------------------------------------------------------------------------------------------------
