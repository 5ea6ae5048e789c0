/*
 * Maps the gallery's pinch gestures onto the SceneAdapter: start goes to onPinch, each change to
 * onPinchEnd, and the end to onZoomFinished.
 */
package com.jalvebex.video.widget.framebar;

class ScenePinchZoomListener implements KasGallery.OnPinchZoomGestureListener {
    SceneAdapter adapter = null;

    @Override
    public void onPinchStarted(float pin, float startedpin) {
        adapter.onPinch(pin, startedpin);
    }

    @Override
    public void onPinchChanged(float pinch, float startedPin) {
        adapter.onPinchEnd(pinch, startedPin);
    }

    @Override
    public void onPinchEnded() {
        adapter.onZoomFinished();
    }
}
