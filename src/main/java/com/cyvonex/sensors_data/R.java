package com.cyvonex.sensors_data;

public final class R {
}
