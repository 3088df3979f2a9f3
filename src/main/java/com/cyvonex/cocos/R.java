package com.cyvonex.cocos;

public final class R {
  public static final class mipmap {
    public static final int logo=0x7f030002;
    public static final int ic_launcher=0x7f030000;
  }
  public static final class string {
    public static final int app_name=0x7f070047;
  }
}
