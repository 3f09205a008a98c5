/*
 * Works directly on the list it is given. Callers that change that list afterwards must call
 * notifyDataSetChanged, as the unfollower and whitelist pages do.
 */
package com.solrara.follower.insight.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alammadli.ipa.library.object.User;

import java.util.List;

/** Rows of users for the pages: the username over the full name. */
public class UsersAdapter extends ArrayAdapter<User> {

    public UsersAdapter(Context context, List<User> users) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent call inflates or reuses the row and fills the first line from the item's
        // toString; both lines are then overwritten.
        View row = super.getView(position, convertView, parent);
        User user = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(user.getUsername());
        ((TextView) row.findViewById(android.R.id.text2)).setText(user.getFull_name());
        return row;
    }
}
