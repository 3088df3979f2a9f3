package com.cyvonex.app.account;

/**
 * Which overload fires depends on which notifyLoginResult variant the manager calls.
 */
public interface LoginResultListener {

  public abstract void onResult(int resultCode);

  /**
   * 登录结果回调
   *
   * @param statusCode Http返回码
   * @param resultCode 此返回码为业务状态码,直接被客户端使用
   * @param resultMsg 错误信息
   */
  void onResult(int statusCode, String resultCode, String resultMsg);
}
