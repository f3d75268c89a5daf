package com.crashlytics.android;

/**
 * Stand-in for the crash-report service's kit (not served): it holds nothing.
 */
public class Crashlytics {
}
