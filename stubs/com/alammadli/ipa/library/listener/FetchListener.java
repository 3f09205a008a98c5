/*
 * Stand-in for the account service's client library (com.alammadli.ipa.library), which no package
 * registry serves: only the members that this app calls.
 */
package com.alammadli.ipa.library.listener;

/** Told how a fetch of followers or followings goes. */
public interface FetchListener {

    /** After each page: index users of that list are fetched so far. */
    void onProgress(int index, boolean fetchFollowers);

    /** The service stopped the connection: the list is longer than the account's rate limit. */
    void onConnectionStopped();
}
