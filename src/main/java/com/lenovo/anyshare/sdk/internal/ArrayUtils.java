/*
 * Binary search over an int array sorted ascending, returning the index of a matching element or
 * -1 when none matches.
 */
package com.lenovo.anyshare.sdk.internal;

public final class ArrayUtils {

    public static int binarySearch(int[] a, int value) {
        int ret = -1;

        int lo = 0;
        // For an empty array hi is -1, so the loop is skipped and -1 is returned.
        int hi = a.length - 1;
        while (lo <= hi) {
            int mid = (int) ((lo + hi) / 2);
            int midVal = a[mid];
            if (midVal == value) {
                ret = mid;
                break;
            } else if (midVal < value) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }

        return ret;
    }

}
