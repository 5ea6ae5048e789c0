/*
 * Declares an empty final class that cannot be subclassed and holds no state.
 */
package evmetia.platform;

public final class MAndroidBitmapFactory {
}
