/*
 * Stand-in for the ads SDK (com.google.android.gms.ads), an ad service that is not rebuilt here: it
 * contacts nothing. Only the members that this app calls.
 */
package com.google.android.gms.ads;

/** What an ad is asked for with. This stand-in holds nothing. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
