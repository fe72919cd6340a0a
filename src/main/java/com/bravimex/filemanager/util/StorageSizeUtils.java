/*
 * Rounds a byte size up to a power-of-two GiB tier: below 3 GiB gives 4 GiB, 3 to 8 GiB gives 8
 * GiB, and larger sizes give the next power of two, so 12 GiB becomes 16 GiB.
 */
package com.bravimex.filemanager.util;

public class StorageSizeUtils {
	public static long roundToSizeTier(long size) {
		long roundSize = size;
		if (size >= 3221225472l && size <= 8589934592l) {
			roundSize = 8589934592l;
		} else if (size > 3221225472l) {
			for (int index = 3; index <= 8; index++) {
				if ((size >= (Math.pow(2, index) * 1073741824L))
						&& (size <= (Math.pow(2, index + 1) * 1073741824L))) {
					roundSize = (long) (Math.pow(2, index + 1) * 1073741824L);
					break;
				}
			}
		} else {
			roundSize = 4294967296l;
		}

		return roundSize;
	}

}
