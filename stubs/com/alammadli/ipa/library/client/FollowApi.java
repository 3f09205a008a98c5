/*
 * Stand-in for the account service's client library (com.alammadli.ipa.library), which no package
 * registry serves: only the members that this app calls. It reads the file that ApiClient names.
 */
package com.alammadli.ipa.library.client;

import com.alammadli.ipa.library.listener.FetchListener;
import com.alammadli.ipa.library.object.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Fetches an account's followers or followings, a page at a time. */
public class FollowApi {
    private static final int PAGE_SIZE = 20;

    /**
     * Returns the followers (fetchFollowers true) or followings of the account userId, telling the
     * listener the count after each page. Past the account's rate_limit the service stops the
     * connection: the listener hears of it and this throws.
     */
    public List<User> fetchUsers(long userId, boolean fetchFollowers, FetchListener listener) throws Exception {
        Map<Long, JSONObject> users = ApiClient.readUsers();
        JSONObject account = users.get(userId);
        if (account == null) {
            throw new IOException("No account " + userId);
        }
        JSONArray pks = account.optJSONArray(fetchFollowers ? "followers" : "followings");
        int total = pks == null ? 0 : pks.length();
        int limit = account.optInt("rate_limit", Integer.MAX_VALUE);
        List<User> result = new ArrayList<>();
        while (result.size() < total) {
            if (result.size() >= limit) {
                listener.onConnectionStopped();
                throw new IOException("Connection stopped after " + limit + " users");
            }
            int end = Math.min(total, Math.min(result.size() + PAGE_SIZE, limit));
            for (int i = result.size(); i < end; i++) {
                result.add(ApiClient.toUser(users.get(pks.getLong(i))));
            }
            listener.onProgress(result.size(), fetchFollowers);
        }
        return result;
    }
}
