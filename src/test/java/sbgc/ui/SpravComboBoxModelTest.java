/*
 * Checks SpravComboBoxModel built from an int array, where each element's id is its array index
 * and its name is the number. The tests cover selection by id, adding an unknown id, and selection
 * by name.
 */
package sbgc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;

import sbgc.object.Sprav;

public class SpravComboBoxModelTest {
	@Test
	public void idsAreArrayIndexesAndUnknownIdIsAdded() {
		List<Sprav> list = SpravComboBoxModel.getElementsFromArray(new int[] {10, 20});
		SpravComboBoxModel m = new SpravComboBoxModel(list);
		// Id 1 is the second element, "20". Id 7 is unknown: setCurrent returns false, while
		// setCurrentOrAdd appends "option<7>#7" to the same list, which grows to 3.
		m.setCurrentOrAdd(1);
		assertEquals("20", m.getSelectedItem());
		assertFalse(m.setCurrent(7));
		m.setCurrentOrAdd(7);
		assertEquals("option<7>#7", m.getSelectedItem());
		assertEquals(Integer.valueOf(7), m.getCurrent().getId());
		assertEquals(3, list.size());
	}

	@Test
	public void selectionByNameIgnoresCaseAndKeepsOnUnknownName() {
		List<Sprav> list = SpravComboBoxModel.getElementsFromArray(new int[] {5, 6});
		list.add(new Sprav(9, "Auto"));
		SpravComboBoxModel m = new SpravComboBoxModel(list);
		// Names match regardless of case. An unknown name leaves the element with id 9 selected.
		m.setSelectedItem("AUTO");
		assertEquals("Auto", m.getSelectedItem());
		m.setSelectedItem("none");
		assertEquals(Integer.valueOf(9), m.getCurrentId());
	}
}
