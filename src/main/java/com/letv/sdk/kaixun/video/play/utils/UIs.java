/*
 * Static helpers for inflating views, reading the screen size, making a window full screen and
 * showing centered toasts. The screen-size and toast methods take their Context from the LetvSdk
 * singleton, not from a parameter. The screen-size methods need that context to be non-null. All
 * toast methods share one static Toast field.
 */
package com.letv.sdk.kaixun.video.play.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.letv.sdk.kaixun.video.LetvSdk;

public class UIs {

    /**
     * Holds the most recently shown toast. Only the resource-id overload cancels it before making
     * a new one.
     */
    private static Toast toast = null;

    public static View inflate3(Context context, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layout, root, attachToRoot);
    }

    public static View inflate4(final Context context, final int layout, final ViewGroup root) {
        // The two-argument inflate attaches the new view to root whenever root is non-null.
        return LayoutInflater.from(context).inflate(layout, root);
    }

    public static View inflate2(final LayoutInflater layourtInflater, final int layout, final ViewGroup root, final boolean attachToRoot) {
        return layourtInflater.inflate(layout, root, attachToRoot);
    }

    public static boolean isLandscape(Activity cxt) {
        // Compares against Configuration.ORIENTATION_LANDSCAPE (2), so portrait or undefined
        // orientation gives false.
        return cxt.getResources().getConfiguration().orientation == 2;
    }

    /**
     * Changes the existing layout params in place and does not request a layout. A null view, or a
     * view with no layout params yet, is ignored.
     */
    public static void fitToScreen(final View object) {
        if (object != null) {
            final ViewGroup.LayoutParams lp = object.getLayoutParams();
            if (lp != null) {
                lp.width = UIs.getScreenWidth();
                lp.height = UIs.getScreenHeight();
            }
        }
    }

    /**
     * Used to get screen width in pixels.
     *
     * @return Screen width in pixels.
     */
    public static int getScreenWidth() {
        // Display.getWidth follows the current rotation, so the value swaps with getScreenHeight
        // when the device turns.
        return ((WindowManager) LetvSdk.getInstance().getContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * Used to get screen height in pixels.
     *
     * @return Screen height in pixels.
     */
    public static int getScreenHeight() {
        return ((WindowManager) LetvSdk.getInstance().getContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * Switches the given activity's window to full screen mode.
     *
     * @param instance activity whose window is made full screen
     */
    public static void setFullScreen(Activity instance) {
        Window win = instance.getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Does nothing when the SDK context is null. Unlike the int overload, an earlier toast is not
     * cancelled first.
     */
    public static void showShortToast(String msg) {
        if (LetvSdk.getInstance().getContext() != null) {
            toast = Toast.makeText(LetvSdk.getInstance().getContext(), msg, Toast.LENGTH_SHORT);
            // Text and duration are set again after makeText, and the gravity centers the toast on
            // screen.
            toast.setText(msg);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Cancels the previous toast so rapid calls replace each other rather than stack. This
     * overload has no null-context check.
     */
    public static void showShortToast(int resId) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(LetvSdk.getInstance().getContext(), resId, Toast.LENGTH_SHORT);
        toast.setText(resId);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Same as the short string overload, but uses LENGTH_LONG and leaves the duration from
     * makeText.
     */
    public static void showLongToast(String msg) {
        if (LetvSdk.getInstance().getContext() != null) {
            toast = Toast.makeText(LetvSdk.getInstance().getContext(), msg, Toast.LENGTH_LONG);
            toast.setText(msg);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

}
