package com.cyvonex.song.interfaces;

/**
 * Lets a component react to a back press and report the result as a boolean.
 */
public interface OnBackPressedListener {
	boolean onBackPressed();
}
