/*
 * Callbacks fired as an account logs in, is about to log out, or has logged out.
 */
package com.cyvonex.app.account;

public interface AccountStateChangeListener {
    void onLogin();
    void onPreLogout();
    void onLogout(boolean isAuthLoginTokenExpire);
}
