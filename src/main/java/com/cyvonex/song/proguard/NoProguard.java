/*
 * Declares an empty marker interface; implementing it adds no methods or behavior.
 */
package com.cyvonex.song.proguard;

public interface NoProguard {
}
