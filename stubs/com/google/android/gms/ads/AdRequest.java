package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request (the ad library is not served): nothing is ever fetched.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
