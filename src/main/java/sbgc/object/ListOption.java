/*
 * A named list entry that is available only when the connected board meets its minimum base
 * firmware version and has the required board feature; a zero in either field means no
 * requirement.
 */
package sbgc.object;

public class ListOption {
	public final int minFrwVer;
	public final int hasBoardFeature;
	public final String name;

	public ListOption(String name) {
		this(name, 0, 0);
	}

	public ListOption(String name, int minFrwVer) {
		this(name, minFrwVer, 0);
	}

	public ListOption(String name, int minFrwVer, int hasBoardFeatures) {
		this.name = name;
		this.minFrwVer = minFrwVer;
		this.hasBoardFeature = hasBoardFeatures;
	}

	public boolean available() {
		return (minFrwVer == 0 || BoardInfo.checkMinBaseFirmwareVer(minFrwVer)) &&
		       (hasBoardFeature == 0 || BoardInfo.hasBoardFeature(hasBoardFeature));
	}
}
