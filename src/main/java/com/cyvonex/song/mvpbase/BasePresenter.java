package com.cyvonex.song.mvpbase;

/**
 * Implementations cancel pending requests and drop view references here.
 */
public interface BasePresenter {
    void detachView();
}
