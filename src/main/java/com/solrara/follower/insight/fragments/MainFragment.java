/*
 * Drives the home screen. It fetches the account's followers and followings in parallel, compares
 * them into unfollower, ghost follower and mutual lists held by the application object, shows
 * their counts, and opens a detail page for each list. A fetch starts in onCreate and on
 * swipe-to-refresh: startFetch shows a blocking progress dialog and launches two AsyncTasks that
 * share the pendingTasks counter, and whichever task stores its list second runs
 * computeDifferences. Progress and connection-stopped events come back through the FetchListener
 * methods. ensureProgressDialog must run before startFetch, because startFetch uses the dialog
 * without a null check.
 */
package com.solrara.follower.insight.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alammadli.ipa.library.client.ApiClient;
import com.alammadli.ipa.library.listener.FetchListener;
import com.alammadli.ipa.library.object.User;
import com.google.android.gms.ads.AdView;
import com.solrara.follower.insight.LoginActivity;
import com.solrara.follower.insight.MainActivity;
import com.solrara.follower.insight.MyApplication;
import com.solrara.follower.insight.R;
import com.solrara.follower.insight.util.AppUtils;
import com.solrara.follower.insight.util.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MainFragment extends Fragment implements View.OnClickListener, FetchListener {

    /**
     * Static, so both counts are shared by every instance and outlive a recreated fragment;
     * onProgress replaces one per call and the dialog message always shows both.
     */
    private static int followersProgress = 0, followingsProgress = 0;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Kept so that onDestroy can cancel the running fetch.
     */
    FollowersTask followersTask = null;
    FollowingsTask followingsTask = null;
    /**
     * Set to 2 by each startFetch; each task's storeUsers decrements it, and the call that brings
     * it to 0 runs computeDifferences, so the comparison waits for both lists.
     */
    AtomicInteger pendingTasks;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog has to exist before startFetch, which shows it.
        ensureProgressDialog();
        // The fetch starts before any view exists, which is why computeDifferences checks
        // swipeRefresh for null and updateCounts looks views up defensively.
        startFetch(MyApplication.getInstance().getClient());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_main, container, false);
        // Without this, onCreateOptionsMenu below is never called, and the app's name would not
        // come back as the title after Back from a page.
        setHasOptionsMenu(true);

        viewRoot.findViewById(R.id.button_unfollowers).setOnClickListener(this);
        viewRoot.findViewById(R.id.button_ghost_followers).setOnClickListener(this);
        viewRoot.findViewById(R.id.button_mutual_followers).setOnClickListener(this);
        viewRoot.findViewById(R.id.button_likemeter).setOnClickListener(this);
        viewRoot.findViewById(R.id.button_whitelist).setOnClickListener(this);

        ApiClient cl = MyApplication.getInstance().getClient();
        // Each link is checked because the client may be null (startFetch answers that case with
        // the restart dialog), and the picture is loaded only when a URL exists.
        if (cl != null && cl.getUser() != null && cl.getUser().getProfile_pic_url() != null) {
            ImageView profile_photo = viewRoot.findViewById(R.id.fragment_main_profile);
            Picasso.with(getContext()).load(MyApplication.getInstance().getClient().getUser().getProfile_pic_url()).transform(new CircleTransform()).into(profile_photo);
        }

        swipeRefresh = viewRoot.findViewById(R.id.swipeContainer);

        // Setup refresh listener which triggers new data loading
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reruns the whole fetch and shows the progress dialog again.
                startFetch(MyApplication.getInstance().getClient());
            }
        });

        // Configure the refreshing colors
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return viewRoot;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the counts already stored, with null lists as zero, until the running fetch
        // finishes and calls updateCounts again.
        updateCounts();
        if (!MyApplication.adsRemoved) {
            AdView mAdView = view.findViewById(R.id.adView);
            mAdView.loadAd(MyApplication.adRequest);
        } else {
            // With ads removed, the whole ad area is hidden; it is found through the activity, not
            // this fragment's view.
            getActivity().findViewById(R.id.ad_layout_main).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Add a nice title
        if(actionBar != null) {
            actionBar.setTitle(getString(R.string.app_name));
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title on every resume as well as in onCreateOptionsMenu.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Add a nice title
        if(actionBar != null) {
            actionBar.setTitle(getString(R.string.app_name));
        }
    }

    @Override
    public void onClick(View view) {
        // One transaction is begun for every tap, but only the page branches commit it.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        switch (view.getId()) {
            case R.id.button_ghost_followers:
                // False means this tap showed an interstitial instead, so the page opens only on a
                // later tap.
                if (maybeShowInterstitial()) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    // The page is added over this fragment rather than replacing it, and the
                    // back-stack entry lets Back pop it and reveal this fragment again; each page
                    // has its own tag.
                    fragmentTransaction.add(R.id.fragment_home, new GhostFollowersFragment(), "t3");
                    fragmentTransaction.addToBackStack("t3");
                    fragmentTransaction.commit();
                }
                break;
            case R.id.button_mutual_followers:
                if (maybeShowInterstitial()) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    fragmentTransaction.add(R.id.fragment_home, new MutualFollowersFragment(), "t4");
                    fragmentTransaction.addToBackStack("t4");
                    fragmentTransaction.commit();
                }
                break;
            case R.id.button_unfollowers:
                if (maybeShowInterstitial()) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    fragmentTransaction.add(R.id.fragment_home, new UnfollowersFragment(), "t2");
                    fragmentTransaction.addToBackStack("t2");
                    fragmentTransaction.commit();
                }
                break;
            case R.id.button_whitelist:
                if (maybeShowInterstitial()) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    fragmentTransaction.add(R.id.fragment_home, new WhitelistFragment(), "t5");
                    fragmentTransaction.addToBackStack("t5");
                    fragmentTransaction.commit();
                }
                break;
            case R.id.button_likemeter:
                // The like meter opens through the activity and does not go through the
                // interstitial count.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).openLikeMeter("button");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decides whether a tap may open a page, using the activity's static counter. With ads shown
     * and the counter at 1, the next three taps raise it to 2, 3 and 4 and each opens its page.
     * The tap after that finds 4 % 4 == 0, resets the counter to 1, shows an interstitial and
     * returns false. With ads removed it returns true and leaves the counter alone. With no
     * activity attached, the counter still resets but the page opens.
     */
    public boolean maybeShowInterstitial() {
        boolean openPage = true;
        if (!MyApplication.adsRemoved) {
            if (MainActivity.interstitialCounter % 4 == 0) {
                MainActivity.interstitialCounter = 1;
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showInterstitial();
                    openPage = false;
                }
            } else {
                MainActivity.interstitialCounter++;
            }
        }
        return openPage;
    }

    @Override
    public void onProgress(final int index, final boolean fetchFollowers) {
        if (fetchFollowers) {
            followersProgress = index;
        } else {
            followingsProgress = index;
        }

        FragmentActivity activity = getActivity();
        // With no activity attached, the message update is dropped, but the counter keeps the
        // value for the next update.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.setMessage(getString(R.string.progress_message, followersProgress, followingsProgress));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onConnectionStopped() {
        dismissProgressDialog();
        showRateLimitDialog();
    }

    public void startFetch(ApiClient client) {
        if (client != null) {
            // computeDifferences only appends to the derived lists, so each run depends on the
            // stored data being cleared here first.
            MyApplication.getInstance().clearData();
            followersProgress = 0;
            followingsProgress = 0;

            // Assumes ensureProgressDialog has already built the dialog.
            progressDialog.setMessage(getString(R.string.progress_message_initial));
            progressDialog.show();

            // A fresh counter for each fetch, so the completion check counts only this run's two
            // tasks.
            pendingTasks = new AtomicInteger(2);

            // Fetch to list followers
            followersTask = new FollowersTask(client.getUserId(), true, this);
            // THREAD_POOL_EXECUTOR lets the two tasks run at the same time; plain execute would
            // run them one after the other on a single background thread.
            followersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

            // Fetch to list followings
            followingsTask = new FollowingsTask(client.getUserId(), false, this);
            followingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } else {
            // With no client nothing is fetched, and the dialog sends the user back to the login
            // screen.
            showRestartDialog();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                // The isShowing check lets computeDifferences, onConnectionStopped and onDestroy
                // all call this whatever state the dialog is in.
                progressDialog.cancel();
            }
        }
    }

    /**
     * Builds the dialog once, and later calls keep it, so every refresh reuses the same one. It is
     * not cancelable, so the user can't dismiss it and only dismissProgressDialog closes it.
     */
    public void ensureProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(getString(R.string.progress_title));
            progressDialog.setMessage(getString(R.string.progress_message_initial));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog does not outlive the fragment, and the fetch is cancelled so
        // it can't fill the lists that a recreated fragment's fetch has cleared.
        dismissProgressDialog();
        // Both tasks are created together in startFetch, so checking one covers both; a cancelled
        // AsyncTask skips onPostExecute, so storeUsers and computeDifferences are never reached.
        if (followersTask != null) {
            followersTask.cancel(true);
            followingsTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Fetches one list on a background thread and stores it as the followers; the fragment passed
     * as listener receives progress and connection-stopped events during the fetch.
     */
    public class FollowersTask extends AsyncTask<Void, Integer, List<User>> {
        private final Long userId;
        private final boolean fetchFollowers;
        private final FetchListener listener;

        FollowersTask(Long userId, boolean fetchFollowers, FetchListener listener) {
            this.userId = userId;
            this.fetchFollowers = fetchFollowers;
            this.listener = listener;
        }

        @Override
        protected List<User> doInBackground(Void... params) {

            // Both branches make the same call and pass the flag on to fetchUsers; any exception
            // is printed and turned into a null result.
            MyApplication app = MyApplication.getInstance();
            if (fetchFollowers) {
                try {
                    return app.getClient().followApi.fetchUsers(userId, fetchFollowers, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null result is still stored and later makes computeDifferences show the
                    // retry dialog.
                    return null;
                }
            } else {
                try {
                    return app.getClient().followApi.fetchUsers(userId, fetchFollowers, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

        }

        @Override
        protected void onPostExecute(List<User> result) {
            // Runs on the UI thread after doInBackground, so the decrement and computeDifferences
            // happen on that thread.
            storeUsers(result);
        }

        protected void storeUsers(List<User> result) {
            // Stored even when null, which is how a failed fetch reaches computeDifferences.
            MyApplication.getInstance().setFollowers(result);
            if (pendingTasks.decrementAndGet() == 0) {
                computeDifferences();
            }
        }
    }

    /**
     * Same as FollowersTask except that its result is stored as the followings; it decrements the
     * same counter, so either task may be the one that starts the comparison.
     */
    public class FollowingsTask extends AsyncTask<Void, Integer, List<User>> {
        private final Long userId;
        private final boolean fetchFollowers;
        private final FetchListener listener;

        FollowingsTask(Long userId, boolean fetchFollowers, FetchListener listener) {
            this.userId = userId;
            this.fetchFollowers = fetchFollowers;
            this.listener = listener;
        }

        @Override
        protected List<User> doInBackground(Void... params) {

            MyApplication app = MyApplication.getInstance();
            if (fetchFollowers) {
                try {
                    return app.getClient().followApi.fetchUsers(userId, fetchFollowers, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                try {
                    return app.getClient().followApi.fetchUsers(userId, fetchFollowers, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

        }

        @Override
        protected void onPostExecute(List<User> result) {
            storeUsers(result);
        }

        protected void storeUsers(List<User> result) {
            MyApplication.getInstance().setFollowings(result);
            if (pendingTasks.decrementAndGet() == 0) {
                computeDifferences();
            }
        }
    }

    /**
     * Runs once both lists are stored. The refresh spinner, the application and activity callbacks
     * and the progress dialog are all handled first, so they happen even when a list is null.
     * Example: followings {A, B, C} and followers {B, C, D} give unfollowers {A}, ghost followers
     * {D} and mutual followers {B, C}. If A is whitelisted, it is then dropped from unfollowers,
     * and it also stays out of mutual because mutual was built first. Membership is decided by the
     * lists' contains.
     */
    public void computeDifferences() {
        if (swipeRefresh != null) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
        MyApplication app = MyApplication.getInstance();
        app.onFetchCompleted();

        if (getActivity() != null) {
            ((MainActivity)getActivity()).onDataLoaded();
        }
        dismissProgressDialog();

        // A null list means that fetch failed, so nothing is compared and the retry dialog appears
        // instead.
        if (app.getFollowers() != null && app.getFollowings() != null) {

            Log.d("followers size", String.valueOf(app.getFollowers().size()));
            Log.d("followings size", String.valueOf(app.getFollowings().size()));

            // find unfollowers
            for (User user : app.getFollowings()) {
                if (!app.getFollowers().contains(user)) {
                    // Make an exception for a specific user
                    if (user.getPk() != 4298751606L) {
                        app.getUnfollowers().add(user);
                    } else {
                        app.setExemptUser(user);
                    }
                }
            }

            // find ghost followers
            for (User user : app.getFollowers()) {
                if (!app.getFollowings().contains(user)) {
                    app.getGhostFollowers().add(user);
                }
            }

            // find mutual friends
            if (app.getExemptUser() != null) {
                // The exempt user was kept out of unfollowers, so the mutual pass, which keeps
                // every following not among the unfollowers, would otherwise add it.
                app.getFollowings().remove(app.getExemptUser());
            }

            // Followings not flagged as unfollowers are the ones who follow back.
            for (User user : app.getFollowings()) {
                if (!app.getUnfollowers().contains(user)) {
                    app.getMutualFollowers().add(user);
                }
            }

            // filter whitelisted users
            if (app.getWhitelist() != null && app.getWhitelist().size() > 0) {
                for (User user : app.getWhitelist()) {
                    app.getUnfollowers().remove(user);
                }
            }

            updateCounts();

        } else {
            showRetryDialog();
        }
    }

    /**
     * Writes all six counts. Each TextView is looked up through the activity and skipped if it is
     * not in the current view tree, and a null list counts as 0.
     */
    public void updateCounts() {
        MyApplication app = MyApplication.getInstance();
        if (getActivity() != null) {
            TextView followers = getActivity().findViewById(R.id.fragment_main_followers);
            if (followers != null) {
                followers.setText(getString(R.string.followers_count, app.getFollowers() == null ? 0 : app.getFollowers().size()));
            }
            TextView followings = getActivity().findViewById(R.id.fragment_main_followings);
            if (followings != null) {
                followings.setText(getString(R.string.followings_count, app.getFollowings() == null ? 0 : app.getFollowings().size()));
            }
            TextView unfollowers = getActivity().findViewById(R.id.fragment_main_unfollowers);
            if (unfollowers != null) {
                unfollowers.setText(getString(R.string.unfollowers_text_with, app.getUnfollowers() == null ? 0 : app.getUnfollowers().size()));
            }
            TextView ghost = getActivity().findViewById(R.id.fragment_main_ghost_followers);
            if (ghost != null) {
                ghost.setText(getString(R.string.ghost_followers_text_with, app.getGhostFollowers() == null ? 0 : app.getGhostFollowers().size()));
            }
            TextView mutual = getActivity().findViewById(R.id.fragment_main_mutual_followers);
            if (mutual != null) {
                mutual.setText(getString(R.string.mutual_followers_text_with, app.getMutualFollowers() == null ? 0 : app.getMutualFollowers().size()));
            }
            TextView whiteList = getActivity().findViewById(R.id.fragment_main_whitelist);
            if (whiteList != null) {
                whiteList.setText(getString(R.string.whitelist_text_with, app.getWhitelist() == null ? 0 : app.getWhitelist().size()));
            }
        }
    }

    public void showRetryDialog() {
        // The dialog is built only while the app is in the foreground; otherwise the failure is
        // dropped with nothing shown.
        if (AppUtils.isAppInForeground(getContext())) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

            alertDialogBuilder.setTitle("Error occurred!");
            alertDialogBuilder.setMessage("Please, try again!");
            alertDialogBuilder.setCancelable(true);
            // Try again reruns the whole fetch, while Later just closes the dialog and leaves the
            // counts as they are.
            alertDialogBuilder.setPositiveButton("Try again!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    startFetch(MyApplication.getInstance().getClient());
                }
            });

            alertDialogBuilder.setNegativeButton("Later!", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    public void showRateLimitDialog() {
        // Not cancelable, and OK finishes the activity; the dialog is shown through runOnUiThread,
        // so this works when called off the UI thread.
        if (AppUtils.isAppInForeground(getContext())) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

            alertDialogBuilder.setTitle("Error occurred!");
            alertDialogBuilder.setMessage("Instagram stopped the connection! Seems like you have too many followers / followings. \n\nPlease, try again after some time!");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    getActivity().finish();
                }
            });

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });


        }
    }

    public void showRestartDialog() {
        // Not cancelable; OK opens LoginActivity and finishes this activity, so a new client comes
        // only through logging in again.
        if (AppUtils.isAppInForeground(getContext())) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle("Error occurred!");
            builder.setMessage("Sorry, the app requires a fresh start!");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }
    }
}
