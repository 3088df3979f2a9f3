package com.cyvonex.song.router.intercept;

/**
 * 拦截器的info信息
 */
public class InterceptorInfo {
    /****************拦截器信息****************/
    //---------------------------------------首页拦截器---------------------------------------
    public static final String HOME_PAGE_CHECK_NAME = "首页拦截器";
    //拦截器优先级，越小级别越高
    public static final int HOME_PAGE_CHECK_PRIORITY = 2;
    //旁路标识
    public static final int HOME_PAGE_CHECK_FLAG = 0x00000001;
}
