/*
 * Abstract base that keeps an enabled flag, false until set, and a protected callback for
 * subclasses, supplied through setCallBack.
 */
package com.letv.sdk.kaixun.video.play;

public abstract class BasePlayController {
    private boolean enabled;
    protected PlayControllerCallBack callBack;

    public void setCallBack(PlayControllerCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
