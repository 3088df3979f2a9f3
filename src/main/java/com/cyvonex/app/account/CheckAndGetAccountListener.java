/*
 * Receives the outcome of an account check, either as an int code or as a string of custom
 * parameters.
 */
package com.cyvonex.app.account;

public interface CheckAndGetAccountListener {
    void onResult(int resultCode);
    void onResult(String customParams);
}
