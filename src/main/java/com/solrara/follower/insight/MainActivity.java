package com.solrara.follower.insight;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.solrara.follower.insight.fragments.MainFragment;

/** Holds the home screen (MainFragment, tag t1) and the pages it opens over it (t2 to t5). */
public class MainActivity extends AppCompatActivity {

    /** Page clicks, counted from 1: MainFragment.maybeShowInterstitial shows the ad on every fourth. */
    public static int interstitialCounter = 1;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        interstitialAd = new InterstitialAd(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_home, new MainFragment(), "t1").commit();
        }
    }

    /** Called when a fetch has ended: loads the interstitial that a later fourth click shows. */
    public void onDataLoaded() {
        if (!MyApplication.adsRemoved) {
            interstitialAd.loadAd(MyApplication.adRequest);
        }
    }

    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /** Opens the like meter's address, telling it where the user came from. */
    public void openLikeMeter(String source) {
        Uri address = Uri.parse(getString(R.string.likemeter_url)).buildUpon()
                .appendQueryParameter("referrer", source).build();
        startActivity(new Intent(Intent.ACTION_VIEW, address));
    }
}
