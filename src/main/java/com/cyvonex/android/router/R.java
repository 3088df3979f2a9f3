package com.cyvonex.android.router;

public final class R {
    static final String ROUTER_GROUP_NAME = "__router__group";

}
