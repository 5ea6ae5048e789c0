/*
 * Declares an empty public class with no fields or methods.
 */
package com.letv.datastatistics.util;

public class DEs {
}
