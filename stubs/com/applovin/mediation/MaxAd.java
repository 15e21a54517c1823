/*
 * Stand-in for AppLovin MAX's ad: the unit, the network that filled it and its format.
 */
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    String getFormat();
}
