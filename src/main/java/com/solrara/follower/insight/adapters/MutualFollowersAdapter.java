/*
 * Shows mutual followers with UsersAdapter's rows unchanged, only giving that page an adapter type
 * of its own.
 */
package com.solrara.follower.insight.adapters;

import android.content.Context;

import com.alammadli.ipa.library.object.User;

import java.util.List;

public class MutualFollowersAdapter extends UsersAdapter {

    public MutualFollowersAdapter(Context context, List<User> users) {
        super(context, users);
    }
}
