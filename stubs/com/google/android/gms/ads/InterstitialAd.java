/*
 * Stand-in for the ads SDK (com.google.android.gms.ads), an ad service that is not rebuilt here: it
 * contacts nothing. Only the members that this app calls.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

/** A full-screen ad. Loading only marks it loaded; showing it puts up a plain dialog in its place. */
public class InterstitialAd {
    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        new AlertDialog.Builder(context).setMessage("Ad").show();
    }
}
