/*
 * Keeps three listener lists and fans login results, account-check results and account-state
 * changes out to them. The public actions (login, limiterlogin, logout, preLogout,
 * checkAndGetAccount, refreshToken) each hand their arguments straight to a protected abstract
 * hook that a subclass implements. The lists are private and the notify methods final, so
 * listeners hear about an outcome only when the subclass calls the matching notify method. Storage
 * of the access token and the refresh token is left wholly to the subclass.
 */
package com.cyvonex.app.account;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAccountManager {
  /**
   * 持有 {@link com.cyvonex.app.account.LoginResultListener} 实例集合
   */
  private List<LoginResultListener> mLoginResultListeners =
      new ArrayList<LoginResultListener>();

  /**
   * 持有 {@link com.cyvonex.app.account.CheckAndGetAccountListener} 实例集合
   */
  private List<CheckAndGetAccountListener> mCheckAndGetAccountListeners =
      new ArrayList<CheckAndGetAccountListener>();

  /**
   * 持有 {@link com.cyvonex.app.account.AccountStateChangeListener} 实例集合
   */
  private List<AccountStateChangeListener> mAccountStateChangeListeners =
      new ArrayList<AccountStateChangeListener>();

  /**
   * A listener added twice is kept twice and is called twice per notification.
   */
  public final void addLoginResultListener(LoginResultListener listener) {
    mLoginResultListeners.add(listener);
  }

  /**
   * ArrayList.remove drops only the first equal entry and does nothing when the listener is
   * absent, so a listener added twice needs two removals.
   */
  public final void removeLoginResultListener(LoginResultListener listener) {
    mLoginResultListeners.remove(listener);
  }

  public final void addCheckAndGetAccountListener(CheckAndGetAccountListener listener) {
    mCheckAndGetAccountListeners.add(listener);
  }

  public final void removeCheckAndGetAccountListener(CheckAndGetAccountListener listener) {
    mCheckAndGetAccountListeners.remove(listener);
  }

  public final void addAccountStateChangeListener(AccountStateChangeListener listener) {
    mAccountStateChangeListeners.add(listener);
  }

  public final void removeAccountStateChangeListener(AccountStateChangeListener listener) {
    mAccountStateChangeListeners.remove(listener);
  }

  /**
   * Listeners run in the order they were added, synchronously on the calling thread.
   */
  public final void notifyLoginResult(int resultCode) {
    for (LoginResultListener listener : mLoginResultListeners) {
      listener.onResult(resultCode);
    }
  }

  /**
   * 通知登录结果
   *
   * @param statusCode Http返回码
   * @param resultCode 此返回码为业务状态码,直接被客户端使用
   * @param resultMsg 错误信息
   */
  public final void notifyLoginResult(int statusCode, String resultCode, String resultMsg) {
    // Only the three-argument onResult is called here; listeners do not also get the single-int
    // callback.
    for (LoginResultListener listener : mLoginResultListeners) {

      listener.onResult(statusCode, resultCode, resultMsg);

    }
  }



  public final void notifyCheckAndGetAccountResult(int resultCode) {
    for (CheckAndGetAccountListener listener : mCheckAndGetAccountListeners) {
      listener.onResult(resultCode);
    }
  }

  /**
   * Uses the String overload of onResult, so a listener receives either this or the int form for a
   * given notification.
   */
  public final void notifyCheckAndGetAccountResult(String customParams) {
    for (CheckAndGetAccountListener listener : mCheckAndGetAccountListeners) {
      listener.onResult(customParams);
    }
  }

  public final void notifyAccountStateChangeToLogin() {
    for (AccountStateChangeListener listener : mAccountStateChangeListeners) {
      listener.onLogin();
    }
  }

  public final void notifyAccountStateChangeToPreLogout() {
    for (AccountStateChangeListener listener : mAccountStateChangeListeners) {
      listener.onPreLogout();
    }
  }

  /**
   * The flag is passed unchanged to every registered state listener.
   */
  public final void notifyAccountStateChangeToLogout(boolean isAuthLoginTokenExpire) {
    for (AccountStateChangeListener listener : mAccountStateChangeListeners) {
      listener.onLogout(isAuthLoginTokenExpire);
    }
  }

  /**
   * Only forwards to onLogin; no listener is told anything unless the subclass later calls
   * notifyLoginResult.
   */
  public void login(String username, String password) {
    onLogin(username, password);
  }

  /**
   * 带图形验证的登录
   */
  public void limiterlogin(String username, String password, String ticket, String randstr) {
    // The ticket and randstr values are passed through unchanged along with the credentials.
    onLimiterLogin(username, password, ticket, randstr);
  }


  /**
   * 退出登录
   */
  public void logout(boolean isAuthLoginTokenExpire) {
    // Does not notify state listeners itself; the subclass's onLogout decides whether to call
    // notifyAccountStateChangeToLogout.
    onLogout(isAuthLoginTokenExpire);
  }

  /**
   * 退出登录前
   */
  public void preLogout() {
    onPreLogout();
  }

  public void checkAndGetAccount(String secretKey) {
    onCheckAndGetAccount(secretKey);
  }

  public abstract String getToken();

  public abstract void setToken(String token);

  /**
   * Only forwards to onRefreshToken; it does not call setToken or setRefreshToken itself.
   */
  public void refreshToken(String token) {
    onRefreshToken(token);
  }

  public abstract String getRefreshToken();

  public abstract void setRefreshToken(String refreshToken);

  protected abstract void onLogin(String username, String password);

  protected abstract void onLimiterLogin(String username, String password, String ticket,
                                         String randstr);

  protected abstract void onLogout(boolean isAuthLoginTokenExpire);

  protected abstract void onPreLogout();

  protected abstract void onCheckAndGetAccount(String secretKey);

  protected abstract void onRefreshToken(String token);
}
