/*
 * Callback contract for reacting when a window gains or loses focus.
 */
package com.cyvonex.song.play.interfaces;

public interface OnWindowFocusChangedListener {
    public void onWindowFocusChanged(boolean hasFocus);
}
