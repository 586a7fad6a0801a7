/*
 * A plain id and name pair with an optional property map, used to build value lists. forIntArray
 * turns each int into an entry whose id and name are that number. findInArray returns the name of
 * the first entry whose id matches, or null if none does.
 */
package sbgc.object;

import java.util.ArrayList;
import java.util.HashMap;

public class Sprav {
	private Integer id;
	private String name;
	private HashMap<String, Object> props;

	public Sprav(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public Sprav(Integer id, String name, HashMap<String, Object> props) {
		this(id, name);
		this.props = props;
	}

	public Sprav() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns null for every name when no property map was given.
	 */
	public Object getProp(String name) {
		return props != null ? props.get(name) : null;
	}

	public static ArrayList<Sprav> forIntArray(int[] array) {

		ArrayList<Sprav> list = new ArrayList<Sprav>(array.length);
		for (int val : array)
			list.add(new Sprav(val, Integer.toString(val)));
		return list;
	}

	public static String findInArray(ArrayList<Sprav> list, int id) {

		for (Sprav item : list) {
			if (item.id == id)
				return item.name;
		}

		return null;
	}

}
