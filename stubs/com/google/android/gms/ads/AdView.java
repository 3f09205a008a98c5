/*
 * Stand-in for the ads SDK (com.google.android.gms.ads), an ad service that is not rebuilt here: it
 * contacts nothing. Only the members that this app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A banner, for layouts. Loading an ad only shows the word "Ad" in its place. */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
