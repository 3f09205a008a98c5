/*
 * Shows the mutual followers, the followings that MainFragment did not flag as unfollowers, in a
 * list on a page laid over the main screen. onCreateView binds an adapter to the list the
 * application object holds. onViewCreated either loads a banner ad or, when ads are removed, hides
 * the ad area and shows a description text. onCreateOptionsMenu empties the menu and sets this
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
import com.solrara.follower.insight.adapters.MutualFollowersAdapter;
import com.solrara.follower.insight.util.TabPage;

public class MutualFollowersFragment extends Fragment implements TabPage {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_mutual_followers, container, false);
        // Needed for onCreateOptionsMenu to be called, which is where this page's title is set.
        setHasOptionsMenu(true);

        // The adapter receives the application's mutual follower list as it is now, and
        // MainFragment fills that list only after both fetches complete.
        MutualFollowersAdapter adapter = new MutualFollowersAdapter(getActivity(), MyApplication.getInstance().getMutualFollowers());
        ListView listView = viewRoot.findViewById(R.id.listview_mutual_followers);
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
            // These layouts are found through the activity rather than this fragment's view, so
            // they must be present in the activity's current view tree.
            getActivity().findViewById(R.id.ad_layout_fragments).setVisibility(View.GONE);
            getActivity().findViewById(R.id.info_layout).setVisibility(View.VISIBLE);

            TextView infoTextView = getActivity().findViewById(R.id.info_layout_text);
            infoTextView.setText(getString(R.string.mutual_followers_description));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Let's not display a menu
        menu.clear();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Add a nice title
        if(actionBar != null) {
            actionBar.setTitle(getString(R.string.mutual_followers_text));
        }
    }
}
