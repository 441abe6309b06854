// Stand-in for Crashlytics (a crash-report service): there is no such service here, so nothing is recorded.
package com.crashlytics.android;

public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
    }
}
