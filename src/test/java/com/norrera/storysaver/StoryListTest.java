/*
 * Drives the screens under Robolectric against the service behind StoryServiceRule, with accounts
 * whose replies the assertions pin down. carol with password secret signs in, and her tray holds
 * alice then bob. alice has a photo story, then a video story. The helpers open a screen and wait
 * for its progress bar to go, and give a RecyclerView a layout so its rows exist. They also find
 * drawer rows by their text and pop started intents and logged analytics events.
 */
package com.norrera.storysaver;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrera.storysaver.Activities.LoginActivity;
import com.norrera.storysaver.Activities.SearchUserActivity;
import com.norrera.storysaver.Activities.StoryActivity;
import com.norrera.storysaver.Activities.UserList;
import com.norrera.storysaver.Activities.VideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, the followed accounts' list with its drawer, and one account's stories. */
@RunWith(RobolectricTestRunner.class)
public class StoryListTest {
    /**
     * Each test in the class runs with this rule around it.
     */
    @Rule
    public StoryServiceRule service = new StoryServiceRule();

    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) throws Exception {
        return settle(Robolectric.buildActivity(screen, intent).setup().get());
    }

    private static <T extends android.app.Activity> T settle(T activity) throws Exception {
        // LoginActivity names its bar differently. The bar is null when LoginActivity returned
        // before setContentView on a stored session, and AsyncTask.execute runs onPreExecute at
        // once on the calling thread, so after a sign-in click the bar is already visible when the
        // wait starts.
        View progress = activity.findViewById(activity instanceof LoginActivity ? R.id.progressbar_login : R.id.progressbar);
        StoryServiceRule.idleUntil(() -> progress == null || progress.getVisibility() == View.GONE);
        return activity;
    }

    private static UserList openList(String session) throws Exception {
        // Stored before the screen is created; setPreference takes the value first, then the key.
        AppUtils.setPreference(RuntimeEnvironment.getApplication(), session, "sessionid");
        return open(UserList.class, null);
    }

    private static StoryActivity openStories(String username) throws Exception {
        // The same username extra that SearchUserActivity puts on its intent.
        return open(StoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoryActivity.class).putExtra("username", username));
    }

    private static void signIn(LoginActivity activity, String username, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.edit_username)).setText(username);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        settle(activity);
    }

    private static RecyclerView list(android.app.Activity activity) {
        return list(activity, R.id.recycler_view_user_list);
    }

    private static RecyclerView list(android.app.Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A RecyclerView creates row views only in a layout pass, so without this
        // findViewHolderForAdapterPosition finds nothing.
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static View entry(UserList activity, String name) {
        View drawer = list(activity, com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        ArrayList<View> found = new ArrayList<>();
        drawer.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view with the text, then climbs to the ancestor that is a direct child
        // of the drawer list, so the tap is performed on the whole row.
        View row = found.get(0);
        while (row.getParent() != drawer) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static Intent started(android.app.Activity activity) {
        // Each call removes and returns the next started intent, or null when none is left, so
        // consecutive calls see consecutive launches.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean logged(String event) {
        // True if any line under the analytics log tag starts with the event name.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith(event));
    }

    @Test
    public void signInRefusesAnUnknownAccountAndOpensTheListForAKnownOne() throws Exception {
        LoginActivity activity = open(LoginActivity.class, null);
        signIn(activity, "nobody", "secret");
        assertEquals("The username or password is incorrect.", ShadowToast.getTextOfLatestToast());
        signIn(activity, "carol", "secret");
        assertTrue(activity.isFinishing());
        assertEquals(UserList.class.getName(), started(activity).getComponent().getClassName());
        LoginActivity again = open(LoginActivity.class, null);
        assertTrue(again.isFinishing());
        assertEquals(UserList.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void signInStopsOnAnEmptyFieldOrOffline() throws Exception {
        LoginActivity activity = open(LoginActivity.class, null);
        // An empty password stops before any request.
        signIn(activity, "carol", "");
        assertEquals("Enter your username and password", ShadowToast.getTextOfLatestToast());
        // Offline is checked only once both fields are filled, so the filled sign-in is what
        // yields the connectivity toast.
        StoryServiceRule.offline(activity);
        signIn(activity, "carol", "secret");
        assertEquals(activity.getString(R.string.internet_problem), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void listsFollowedStoriesPreviewsAPictureAndOpensAnAccount() throws Exception {
        // Signs in through the repository directly to get a real session for the tray request.
        UserList activity = openList(StoryRepository.login("carol", "secret"));
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(logged("on_users_list_story_screen"));
        // Tapping the picture of row 0 should fill the preview overlay with alice's name and show
        // it; tapping row 1 itself should close it and open bob's stories.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_story).performClick();
        assertEquals("alice", ((TextView) activity.findViewById(R.id.txt_username)).getText().toString());
        assertTrue(activity.findViewById(R.id.img_user_profile).isShown());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(activity.findViewById(R.id.img_user_profile).isShown());
        Intent intent = started(activity);
        assertEquals(StoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bob", intent.getStringExtra("username"));
    }

    @Test
    public void toolbarOpensTheDrawerAndGalleryClosesTheList() throws Exception {
        UserList activity = openList("");
        View toolbar = activity.findViewById(R.id.toolbar);
        ((android.view.ViewGroup) toolbar).getChildAt(1).performClick();
        // Forty 20 ms steps advance the clock 800 ms while drawing each frame, letting the
        // drawer's opening animation finish before isDrawerOpen is checked.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
        // The toolbar's grandparent is the DrawerLayout.
        assertTrue(((DrawerLayout) toolbar.getParent().getParent()).isDrawerOpen(Gravity.START));
        // Gallery is expected to finish the list screen.
        entry(activity, "Gallery").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerSearchShareAndRate() throws Exception {
        UserList activity = openList("");
        entry(activity, "Search Any Story").performClick();
        assertEquals(SearchUserActivity.class.getName(), started(activity).getComponent().getClassName());
        entry(activity, "Share With Friends").performClick();
        String page = "play.google.com/store/apps/details?id=com.norrera.storysaver";
        // Share goes through a chooser, so the shared text sits in the chooser's EXTRA_INTENT.
        assertEquals("https://" + page, started(activity).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(logged("on_share_with_friends"));
        entry(activity, "Rate Us").performClick();
        assertEquals("market://details?id=com.norrera.storysaver", started(activity).getDataString());
        assertTrue(logged("on_rate_us"));
        // With activity checks on and only the web page resolvable, a second Rate Us is expected
        // to start the web address instead of the store one.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + page)), new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        entry(activity, "Rate Us").performClick();
        assertEquals("http://" + page, started(activity).getDataString());
    }

    @Test
    public void drawerPrivacyPolicyScrollsAndFeedbackFillsTheEmail() throws Exception {
        UserList activity = openList("");
        entry(activity, "Privacy Policy").performClick();
        // The latest dialog's standard message view holds the policy text and must scroll.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.privacy_message), message.getText().toString());
        assertTrue(message.getMovementMethod() instanceof ScrollingMovementMethod);
        entry(activity, "Feedback").performClick();
        // Feedback also goes through a chooser; its inner email intent carries the recipient, the
        // app name plus version as subject, and a body with the system version.
        Intent email = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("developer@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Story Saver1.0", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("System Version:35"));
    }

    @Test
    public void drawerLogoutAsksFirst() throws Exception {
        UserList activity = openList("session");
        // Cancel first, then confirm: at the top of the second pass the session must still be
        // stored and the screen open, and nothing may appear under the key value.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertFalse(activity.isFinishing());
            assertEquals("session", AppUtils.getPreference(activity, "sessionid"));
            assertEquals("", AppUtils.getPreference(activity, "value"));
            entry(activity, "Logout").performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Confirming clears the session and returns to LoginActivity.
        assertEquals("", AppUtils.getPreference(activity, "sessionid"));
        assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountStoriesPlayTheTappedVideo() throws Exception {
        StoryActivity activity = openStories("alice");
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is a photo, so no activity starts; row 1 is the video, whose URL is built on the
        // same API base property.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(started(activity));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = started(activity);
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(System.getProperty("storysaver.api") + "media/alice/clip.mp4", intent.getStringExtra("url"));
        assertEquals("alice", intent.getStringExtra("username"));
    }

    @Test
    public void listsSayWhyOnAStaleSessionAnUnknownAccountOrOffline() throws Exception {
        UserList activity = openList("expired");
        assertEquals("Login required", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion sees only toasts shown after this point.
        ShadowToast.reset();
        openStories("nobody");
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
        StoryServiceRule.offline(activity);
        // With no network, even a stale session gives the connectivity message instead of the
        // service's.
        openList("expired");
        assertEquals(activity.getString(R.string.internet_problem), ShadowToast.getTextOfLatestToast());
        // Both offline screens show the same text, so without this reset the second assertion
        // would pass on the first screen's toast.
        ShadowToast.reset();
        openStories("alice");
        assertEquals(activity.getString(R.string.internet_problem), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchOpensTheAccountsStories() throws Exception {
        SearchUserActivity activity = open(SearchUserActivity.class, null);
        // An empty field shows a toast and starts nothing.
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals("Enter a username", ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));
        ((EditText) activity.findViewById(R.id.edit_username)).setText("alice");
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals("alice", started(activity).getStringExtra("username"));
    }
}
