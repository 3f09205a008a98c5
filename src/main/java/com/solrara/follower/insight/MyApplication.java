/*
 * Shares state across screens through the one Application object, which getInstance returns once
 * onCreate has run. The fetched followers and followings come in through setters. clearData nulls
 * them, with the derived lists, before a fetch, and onFetchCompleted gives the three derived lists
 * new empty lists to fill. The whitelist methods edit the unfollowers list in place, so an adapter
 * over that list sees the change after notifyDataSetChanged. Each of them rewrites the whole
 * whitelist as a JSON array of pk, username, full_name and profile_pic_url.
 */
package com.solrara.follower.insight;

import android.app.Application;
import android.util.Log;

import com.alammadli.ipa.library.client.ApiClient;
import com.alammadli.ipa.library.object.User;
import com.google.android.gms.ads.AdRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the signed-in client and the lists that MainFragment fetches and derives, for every screen.
 * The whitelist is kept in SharedPreferences, so it survives restarts.
 */
public class MyApplication extends Application {

    private static final String WHITELIST = "whitelist";
    private static MyApplication instance;
    /** Nothing in the app sets this: there is no purchase flow. */
    public static boolean adsRemoved = false;
    public static AdRequest adRequest;

    private ApiClient client;
    private List<User> followers, followings, unfollowers, ghostFollowers, mutualFollowers;
    private User exemptUser;
    private final List<User> whitelist = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        adRequest = new AdRequest.Builder().build();
        try {
            // Falls back to an empty array when nothing is saved yet. If an entry is malformed,
            // for example it lacks pk, getLong throws: the entries read before it stay and the
            // rest are skipped after the log line.
            JSONArray saved = new JSONArray(getSharedPreferences(WHITELIST, MODE_PRIVATE).getString(WHITELIST, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject user = saved.getJSONObject(i);
                // The null fallback keeps a missing photo address null rather than turning it into
                // text.
                whitelist.add(new User(user.getLong("pk"), user.optString("username"), user.optString("full_name"),
                        user.optString("profile_pic_url", null)));
            }
        } catch (JSONException e) {
            Log.e(WHITELIST, "The saved whitelist could not be read", e);
        }
    }

    /** Runs before each fetch. The whitelist stays. */
    public void clearData() {
        followers = null;
        followings = null;
        unfollowers = null;
        ghostFollowers = null;
        mutualFollowers = null;
        exemptUser = null;
    }

    /** Runs when both lists are fetched, before MainFragment.computeDifferences fills these. */
    public void onFetchCompleted() {
        unfollowers = new ArrayList<>();
        ghostFollowers = new ArrayList<>();
        mutualFollowers = new ArrayList<>();
    }

    /** Keeps an unfollower out of the unfollowers, now and after each fetch. */
    public void addToWhitelist(User user) {
        whitelist.add(user);
        // List.remove and contains compare with User.equals, so the entry removed is whichever one
        // equals the given user.
        unfollowers.remove(user);
        saveWhitelist();
    }

    public void removeFromWhitelist(User user) {
        whitelist.remove(user);
        // Followed without following back: an unfollower again.
        if (followers != null && followings != null && followings.contains(user) && !followers.contains(user)) {
            unfollowers.add(user);
        }
        saveWhitelist();
    }

    private void saveWhitelist() {
        JSONArray saved = new JSONArray();
        try {
            for (User user : whitelist) {
                // Putting a null photo address leaves the key out, and onCreate's optString then
                // reads it back as null.
                saved.put(new JSONObject().put("pk", user.getPk()).put("username", user.getUsername())
                        .put("full_name", user.getFull_name()).put("profile_pic_url", user.getProfile_pic_url()));
            }
        } catch (JSONException e) {
            // Wraps the checked exception in an unchecked one, so the whitelist methods declare
            // nothing.
            throw new IllegalStateException(e);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        getSharedPreferences(WHITELIST, MODE_PRIVATE).edit().putString(WHITELIST, saved.toString()).apply();
    }

    public ApiClient getClient() {
        return client;
    }

    public void setClient(ApiClient client) {
        this.client = client;
    }

    public List<User> getFollowers() {
        return followers;
    }

    public void setFollowers(List<User> followers) {
        this.followers = followers;
    }

    public List<User> getFollowings() {
        return followings;
    }

    public void setFollowings(List<User> followings) {
        this.followings = followings;
    }

    public List<User> getUnfollowers() {
        return unfollowers;
    }

    public List<User> getGhostFollowers() {
        return ghostFollowers;
    }

    public List<User> getMutualFollowers() {
        return mutualFollowers;
    }

    public User getExemptUser() {
        return exemptUser;
    }

    public void setExemptUser(User exemptUser) {
        this.exemptUser = exemptUser;
    }

    public List<User> getWhitelist() {
        return whitelist;
    }
}
