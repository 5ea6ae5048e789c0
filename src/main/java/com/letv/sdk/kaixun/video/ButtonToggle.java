/*
 * Declares an empty public class with no fields or methods.
 */
package com.letv.sdk.kaixun.video;

public class ButtonToggle {
}
