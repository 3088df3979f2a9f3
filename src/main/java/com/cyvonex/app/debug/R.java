package com.cyvonex.app.debug;

public final class R {
}
