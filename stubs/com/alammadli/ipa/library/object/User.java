/*
 * Stand-in for the account service's client library (com.alammadli.ipa.library), which no package
 * registry serves: only the members that this app calls.
 */
package com.alammadli.ipa.library.object;

/** A user of the account service. Two users are the same user when their pk is the same. */
public class User {
    private final long pk;
    private final String username;
    private final String full_name;
    private final String profile_pic_url;

    public User(long pk, String username, String full_name, String profile_pic_url) {
        this.pk = pk;
        this.username = username;
        this.full_name = full_name;
        this.profile_pic_url = profile_pic_url;
    }

    public long getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof User && ((User) other).pk == pk;
    }

    @Override
    public int hashCode() {
        return (int) (pk ^ (pk >>> 32));
    }
}
