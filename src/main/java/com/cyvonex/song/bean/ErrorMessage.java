package com.cyvonex.song.bean;

import com.cyvonex.song.proguard.NoProguard;

/**
 * Error body of a failed request: {"error":{"message":"..."}}.
 */
public class ErrorMessage implements NoProguard {
    private Error error;

    /**
     * Never null: a body without "error" gives an empty Error.
     */
    public Error getError() {
        if (error == null) {
            error = new Error();
        }
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public static class Error implements NoProguard {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
