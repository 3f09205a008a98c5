/*
 * Runs MainActivity under Robolectric against account data written to a temporary file, with the
 * client signed in directly rather than through LoginActivity. Async tasks run as soon as they
 * start, so tests only idle the main looper for results to appear; the rotation test queues them
 * instead. With ACCOUNT the home shows 3 followers, 3 followings, 1 unfollower (a), 1 ghost
 * follower (d), 2 mutual (b and c) and 0 whitelisted; the exempt user is not counted.
 */
package com.solrara.follower.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alammadli.ipa.library.client.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home screen and its pages, from MainActivity with a signed-in client. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Followings a, b, c and the exempt user; followers b, c, d. */
    static final String ACCOUNT = "{users:[{pk:1,username:'me',password:'pw',followers:[3,4,5],followings:[2,3,4,4298751606]},"
            + "{pk:2,username:'a'},{pk:3,username:'b'},{pk:4,username:'c'},{pk:5,username:'d'},{pk:4298751606,username:'x'}]}";

    private MainActivity activity;

    /** Writes the account service's file. */
    static void serve(String data) throws Exception {
        // The file is temporary and the property ipa.data carries its path. Tests call this again
        // mid-test to change what later fetches return.
        File file = File.createTempFile("ipa", ".json");
        Files.write(file.toPath(), data.getBytes("UTF-8"));
        System.setProperty("ipa.data", file.getPath());
    }

    @Before
    public void setUp() {
        // The fetches run at once, on the calling thread; their results wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both fields are static and some tests change them, so each test starts with ads on and
        // the counter at 1.
        MyApplication.adsRemoved = false;
        MainActivity.interstitialCounter = 1;
    }

    private void signIn(String data) throws Exception {
        serve(data);
        // Logging in on the test thread and storing the client does what a successful
        // LoginActivity would, so MainActivity starts signed in.
        ApiClient client = new ApiClient("me", "pw");
        client.login();
        MyApplication.getInstance().setClient(client);
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the fetch started by the new activity deliver its results before the test
        // checks the screen.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void refresh() {
        View swipe = activity.findViewById(R.id.swipeContainer);
        // The listener is read from SwipeRefreshLayout's private field and called directly, doing
        // what a pull-down would without a gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertCounts(int followers, int followings, int unfollowers, int ghost, int mutual, int whitelist) {
        int[] ids = {R.id.fragment_main_followers, R.id.fragment_main_followings, R.id.fragment_main_unfollowers,
                R.id.fragment_main_ghost_followers, R.id.fragment_main_mutual_followers, R.id.fragment_main_whitelist};
        int[] texts = {R.string.followers_count, R.string.followings_count, R.string.unfollowers_text_with,
                R.string.ghost_followers_text_with, R.string.mutual_followers_text_with, R.string.whitelist_text_with};
        int[] counts = {followers, followings, unfollowers, ghost, mutual, whitelist};
        for (int i = 0; i < ids.length; i++) {
            // Each line is compared with its format string filled with the expected number; for
            // example, the unfollowers line uses unfollowers_text_with with 1.
            assertEquals(activity.getString(texts[i], counts[i]), text(ids[i]));
        }
    }

    private ListView openPage(int button, String tag, int list) {
        activity.findViewById(button).performClick();
        idle();
        // Idling runs the fragment transaction that the click commits; then the page is found by
        // its tag, t2 to t5.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(list);
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through the adapter and their first lines joined with no separator,
            // so the mutual page with b and c reads bc.
            names.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText());
        }
        return names.toString();
    }

    private static void tap(ListView list, int position) {
        // The view is null and the position doubles as the id; the pages' listeners use only the
        // position.
        list.performItemClick(null, position, position);
    }

    /** Presses a button of the showing dialog that says text. */
    private static void press(String text, int button) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // Only showing support AlertDialogs are checked, and the message is read only after
            // those checks, so the platform ProgressDialog is skipped.
            if (dialog instanceof AlertDialog && dialog.isShowing() && message.getText().toString().contains(text)) {
                ((AlertDialog) dialog).getButton(button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No dialog says " + text);
    }

    @Test
    public void fetchShowsProgressThenTheCountsAndThePhoto() throws Exception {
        String photo = new File("stubs/example-profile.png").toURI().toString();
        signIn(ACCOUNT.replace("password:'pw'", "password:'pw',profile_pic_url:'" + photo + "'"));
        start();
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertCounts(3, 3, 1, 1, 2, 0);
        // Picasso loads on its own threads and hands the photo over after a delay on the main looper.
        ImageView profile = activity.findViewById(R.id.fragment_main_profile);
        // Up to 100 rounds of a short sleep plus 100 ms of looper time give Picasso's threads time
        // to deliver.
        for (int wait = 0; wait < 100 && profile.getDrawable() == null; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(profile.getDrawable());
    }

    @Test
    public void pullToRefreshFetchesAgainShowingBothRunningCounts() throws Exception {
        signIn(ACCOUNT);
        start();
        // Adding a to the followers makes a a mutual follower, so the counts become 4, 3, 0, 1, 3
        // and 0.
        serve(ACCOUNT.replace("followers:[3,4,5]", "followers:[2,3,4,5]"));
        refresh();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Both fetches already ran inside refresh, so the still open progress dialog shows both
        // full list sizes, 4 and 4, before idle delivers them.
        assertEquals(activity.getString(R.string.progress_message, 4, 4), shadowOf(progress).getMessage().toString());
        idle();
        assertFalse(progress.isShowing());
        assertCounts(4, 3, 0, 1, 3, 0);
    }

    @Test
    public void rotationDuringAFetchLeavesOnlyTheNewFetch() throws Exception {
        signIn(ACCOUNT);
        List<Runnable> fetches = new ArrayList<>();
        // Fetches are queued instead of run, so the test decides which one finishes before the
        // rotation.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The followers arrive before the rotation, the followings after it.
        fetches.remove(0).run();
        idle();
        activity = controller.recreate().get();
        fetches.forEach(Runnable::run);
        idle();
        // The counts equal those of one complete fetch, so the followers from the first activity's
        // fetch were not counted twice.
        assertCounts(3, 3, 1, 1, 2, 0);
    }

    @Test
    public void failedFetchOffersTryAgainOrLater() throws Exception {
        signIn(ACCOUNT);
        // The client is already signed in. With the account gone from the data, the fetch fails,
        // and a dialog offers to try again or to leave it for later.
        serve("{users:[]}");
        start();
        press("try again", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        refresh();
        idle();
        serve(ACCOUNT);
        // With the account served again, the positive button retries, and the counts match a
        // normal fetch.
        press("try again", AlertDialog.BUTTON_POSITIVE);
        assertCounts(3, 3, 1, 1, 2, 0);
    }

    @Test
    public void rateLimitClosesProgressAndOkFinishes() throws Exception {
        // The account carries a rate_limit field, which ends the fetch in the dialog about a
        // stopped connection.
        signIn(ACCOUNT.replace("password:'pw'", "password:'pw',rate_limit:2"));
        start();
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        press("stopped the connection", AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutClientFreshStartOpensLogin() {
        // There is no signIn here: the fresh application holds no client, so a dialog offers a
        // fresh start.
        start();
        press("fresh start", AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachPageListsItsUsersUnderItsTitleAndBackReturnsHome() throws Exception {
        signIn(ACCOUNT);
        start();
        int[] buttons = {R.id.button_unfollowers, R.id.button_ghost_followers, R.id.button_mutual_followers, R.id.button_whitelist};
        int[] lists = {R.id.listview_unfollowers, R.id.listview_ghost_followers, R.id.listview_mutual_followers, R.id.listview_whitelist};
        int[] titles = {R.string.unfollowers_text, R.string.ghost_followers_text, R.string.mutual_followers_text, R.string.whitelist_text};
        // Expected rows per page, in button order: a is the unfollower, d the ghost follower, b
        // and c the mutual followers, and the whitelist is empty.
        String[] users = {"a", "d", "bc", ""};
        for (int i = 0; i < 4; i++) {
            // Resetting keeps every click in the loop a first click, so no interstitial comes in
            // between.
            MainActivity.interstitialCounter = 1;
            assertEquals(users[i], names(openPage(buttons[i], "t" + (i + 2), lists[i])));
            assertEquals(activity.getString(titles[i]), activity.getSupportActionBar().getTitle());
            activity.onBackPressed();
            idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("t" + (i + 2)));
            assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void tappedUnfollowerIsWhitelistedAcrossFetchesAndRestarts() throws Exception {
        signIn(ACCOUNT);
        start();
        ListView unfollowers = openPage(R.id.button_unfollowers, "t2", R.id.listview_unfollowers);
        tap(unfollowers, 0);
        assertEquals("", names(unfollowers));
        // a moves from the unfollowers to the whitelist: 0 unfollowers and 1 whitelisted, with the
        // rest unchanged.
        assertCounts(3, 3, 0, 1, 2, 1);
        refresh();
        idle();
        // A new fetch still keeps a out of the unfollowers.
        assertCounts(3, 3, 0, 1, 2, 1);

        MyApplication restarted = new MyApplication();
        // attachBaseContext is protected, so reflection is used to give the new application the
        // same context and thus the same saved preferences; its one entry is a, with pk 2.
        ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        restarted.onCreate();
        assertEquals(2, restarted.getWhitelist().get(0).getPk());
    }

    @Test
    public void tappedWhitelistedUserIsTakenOff() throws Exception {
        signIn(ACCOUNT);
        start();
        tap(openPage(R.id.button_unfollowers, "t2", R.id.listview_unfollowers), 0);
        activity.onBackPressed();
        ListView whitelist = openPage(R.id.button_whitelist, "t5", R.id.listview_whitelist);
        assertEquals("a", names(whitelist));
        tap(whitelist, 0);
        assertEquals("", names(whitelist));
        // a returns to the unfollowers because a is still followed without following back.
        assertCounts(3, 3, 1, 1, 2, 0);
    }

    @Test
    public void everyFourthPageClickShowsTheInterstitialUnlessAdsAreRemoved() throws Exception {
        signIn(ACCOUNT);
        start();
        for (int click = 1; click <= 4; click++) {
            activity.findViewById(R.id.button_ghost_followers).performClick();
            idle();
        }
        // Four clicks leave three pages and the counter back at 1, so one click opened no page;
        // the latest dialog, showing here, is the interstitial.
        assertEquals(3, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, MainActivity.interstitialCounter);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        MyApplication.adsRemoved = true;
        for (int click = 1; click <= 4; click++) {
            activity.findViewById(R.id.button_ghost_followers).performClick();
            idle();
        }
        // With ads removed, all four clicks open pages, so 3 + 4 = 7, and the counter stays at 1.
        assertEquals(7, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, MainActivity.interstitialCounter);
    }

    @Test
    public void likeMeterOpensItsAddressWithoutCountingAClick() throws Exception {
        signIn(ACCOUNT);
        start();
        activity.findViewById(R.id.button_likemeter).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("button", next.getData().getQueryParameter("referrer"));
        assertEquals(1, MainActivity.interstitialCounter);
    }

    @Test
    public void bannersLoadAndGiveWayToDescriptionsWhenAdsAreRemoved() throws Exception {
        signIn(ACCOUNT);
        start();
        // A loaded banner reads Ad in this setup, both on the home screen and on a page.
        assertEquals("Ad", text(R.id.adView));
        openPage(R.id.button_ghost_followers, "t3", R.id.listview_ghost_followers);
        assertEquals("Ad", text(R.id.adView_fragments));

        MyApplication.adsRemoved = true;
        // A new activity started with ads removed hides both banner areas and shows the page's
        // description in their place.
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout_main).getVisibility());
        openPage(R.id.button_mutual_followers, "t4", R.id.listview_mutual_followers);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout_fragments).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_layout).getVisibility());
        assertEquals(activity.getString(R.string.mutual_followers_description), text(R.id.info_layout_text));
    }
}
