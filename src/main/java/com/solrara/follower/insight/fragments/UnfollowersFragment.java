/*
 * Builds the unfollowers page: a list bound directly to MyApplication's unfollowers list, a banner
 * or description below it, and an action bar with no menu items and the page's title. A tap passes
 * the user to addToWhitelist, which removes them from that same list. The list is then redrawn,
 * and the home screen, found by tag t1, recounts. The ad choice is read from the static adsRemoved
 * each time the view is made.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.solrara.follower.insight.MyApplication;
import com.solrara.follower.insight.R;
import com.solrara.follower.insight.adapters.UsersAdapter;
import com.solrara.follower.insight.util.TabPage;

/**
 * Shows the unfollowers that MainFragment.computeDifferences stored in MyApplication: users this
 * account follows who do not follow it back. A tap on one puts them on the whitelist.
 */
public class UnfollowersFragment extends Fragment implements TabPage {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_unfollowers, container, false);
        // Needed for onCreateOptionsMenu below to run, which clears the menu and sets this page's
        // title.
        setHasOptionsMenu(true);

        final UsersAdapter adapter = new UsersAdapter(getActivity(), MyApplication.getInstance().getUnfollowers());
        ListView listView = viewRoot.findViewById(R.id.listview_unfollowers);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyApplication.getInstance().addToWhitelist(adapter.getItem(position));
                // The adapter shares the list addToWhitelist just changed, so it must be told to
                // redraw. With the test account's one unfollower, a tap empties the list, and the
                // home screen then shows 0 unfollowers and 1 whitelisted.
                adapter.notifyDataSetChanged();
                ((MainFragment) getFragmentManager().findFragmentByTag("t1")).updateCounts();
            }
        });

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!MyApplication.adsRemoved) {
            AdView mAdView = view.findViewById(R.id.adView_fragments);
            mAdView.loadAd(MyApplication.adRequest);
        } else {
            // With ads off, the banner area is hidden and this page's description shown in its
            // place; these views are looked up through the activity, not through this fragment's
            // view.
            getActivity().findViewById(R.id.ad_layout_fragments).setVisibility(View.GONE);
            getActivity().findViewById(R.id.info_layout).setVisibility(View.VISIBLE);

            TextView infoTextView = getActivity().findViewById(R.id.info_layout_text);
            infoTextView.setText(getString(R.string.unfollowers_description));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Let's not display a menu
        menu.clear();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.unfollowers_text));
        }
    }
}
