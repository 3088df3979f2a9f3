/*
 * Stand-in for the Sensors analytics SDK's exception for event data it refuses. Unchecked, so that
 * callers may catch it (SensorsDataUtils) or not (Tracker).
 */
package com.sensorsdata.analytics.android.sdk.exceptions;

public class InvalidDataException extends RuntimeException {

    public InvalidDataException(String message) {
        super(message);
    }
}
