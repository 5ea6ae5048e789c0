package com.jalvebex.video.widget.framebar;

import android.view.MotionEvent;
import android.view.View;

class SceneTouchListener implements View.OnTouchListener {
    SceneAdapter adapter = null;
    
    /* (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View view, android.view.MotionEvent event) {
        boolean returnValue = false;
        // CANCEL is handled like UP, so the adapter sees the end of an aborted gesture too. Any
        // other action returns false, leaving the event unconsumed. adapter must be set before the
        // first touch.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // call the adapter callback implementation about touch moving
            returnValue = adapter.onTouchMove(view, event);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // call the adapter callback implementation about touch down
            returnValue = adapter.onTouchDown(view, event);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // call the adapter callback implementation about touch up            
            returnValue = adapter.onTouchUp(view, event);
        }
        return returnValue;
    }
}
