package com.cyvonex.song.mvpbase;

/**
 * T is the paired presenter type; a presenter registers itself here from its constructor.
 */
public interface BaseView<T> {
	void setPresenter(T presenter);
}
