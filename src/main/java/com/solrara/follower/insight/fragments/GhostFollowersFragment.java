/*
 * Shows the ghost followers, the followers that MainFragment found missing from the followings, in
 * a list on a page laid over the main screen. onCreateView binds an adapter to the list the
 * application object holds. onViewCreated then either loads a banner ad or, when ads are removed,
 * swaps the ad area for a description text. onCreateOptionsMenu empties the menu and sets this
 * page's title.
 */
package com.solrara.follower.insight.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.solrara.follower.insight.MyApplication;
import com.solrara.follower.insight.R;
import com.solrara.follower.insight.adapters.GhostFollowersAdapter;
import com.solrara.follower.insight.util.TabPage;

public class GhostFollowersFragment extends Fragment implements TabPage {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_ghost_followers, container, false);
        // Registers for options-menu callbacks so that onCreateOptionsMenu runs and puts this
        // page's name in the title.
        setHasOptionsMenu(true);

        // The adapter gets the application's ghost follower list as it stands now, and
        // MainFragment fills that list only after both fetches finish.
        GhostFollowersAdapter adapter = new GhostFollowersAdapter(getActivity(), MyApplication.getInstance().getGhostFollowers());
        ListView listView = viewRoot.findViewById(R.id.listview_ghost_followers);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!MyApplication.adsRemoved) {
            AdView mAdView = view.findViewById(R.id.adView_fragments);
            mAdView.loadAd(MyApplication.adRequest);
        } else {
            // The ad and info layouts are looked up through the activity, not this fragment's
            // view, so they must exist in the activity's current view tree.
            getActivity().findViewById(R.id.ad_layout_fragments).setVisibility(View.GONE);
            getActivity().findViewById(R.id.info_layout).setVisibility(View.VISIBLE);

            TextView infoTextView = getActivity().findViewById(R.id.info_layout_text);
            infoTextView.setText(getString(R.string.ghost_followers_description));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Let's not display a menu
        menu.clear();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Add a nice title
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.ghost_followers_text));
        }
    }
}
