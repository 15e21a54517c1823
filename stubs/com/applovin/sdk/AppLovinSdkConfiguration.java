/*
 * Stand-in for the AppLovin SDK's configuration: no consent dialog applies here.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    public enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }

    public ConsentDialogState getConsentDialogState() {
        // Fixed regardless of region here.
        return ConsentDialogState.DOES_NOT_APPLY;
    }
}
