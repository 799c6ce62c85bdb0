/*
 * Groups integer attribute ids into six constant arrays. Five hold runs of consecutive ids that
 * together form one unbroken range, and one holds a single id outside it.
 */
package se.quararo.tvguide;

public final class AttrIds {
	public static final int firstAttrIds[] = {
		2130771968, 2130771969, 2130771970
	};
	public static final int androidAttrIds[] = {
		16842828
	};
	public static final int secondAttrIds[] = {
		2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977,
		2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984
	};
	public static final int thirdAttrIds[] = {
		2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006,
		2130772007
	};
	public static final int fourthAttrIds[] = {
		2130771985, 2130771986, 2130771987, 2130771988
	};
	public static final int fifthAttrIds[] = {
		2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995,
		2130771996, 2130771997, 2130771998, 2130771999
	};
}
