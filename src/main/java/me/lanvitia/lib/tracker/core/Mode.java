package me.lanvitia.lib.tracker.core;

/**
 * How the tracker runs: Debug turns the analytics SDK's debugging on.
 */
public enum Mode {
    Debug, Release
}
