/*
 * Runs VideoActivity under Robolectric against the local story service that StoryServiceRule
 * starts for each test, opening it on a media URL of the account alice and pressing its download,
 * share and repost buttons. The tap helper clicks a button, then runs main-thread tasks until the
 * progress dialog shown by that click closes, so background work is done before the asserts run.
 * assertServed checks a file byte for byte against the sample clip. The tests cover looping
 * playback, saving to external or internal storage, sharing, reposting, a missing file and no
 * network.
 */
package com.norrera.storysaver;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import com.norrera.storysaver.Activities.VideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * The rule's before() runs ahead of each test body, so storysaver.api already names the fresh
     * server's port when open reads it.
     */
    @Rule
    public StoryServiceRule service = new StoryServiceRule();

    private static VideoActivity open(String file) {
        // The URL is the API base plus media/alice/FILE, which the service answers from the alice
        // account folder; a name with no such file gets a 404.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("url", System.getProperty("storysaver.api") + "media/alice/" + file).putExtra("username", "alice");
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist on return.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private static void tap(VideoActivity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // The latest dialog is read right after the click and is taken to be the progress dialog
        // that click opened; idleUntil then polls it every 20 ms for up to 10 seconds.
        final Dialog progress = ShadowDialog.getLatestDialog();
        StoryServiceRule.idleUntil(() -> !progress.isShowing());
    }

    private static void assertServed(File file) throws Exception {
        // The expected bytes are always clip.mp4's, so this only fits files fetched from clip.mp4.
        assertArrayEquals(Files.readAllBytes(new File(StoryServiceRule.ACCOUNTS, "alice/clip.mp4").toPath()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void playsInALoopAndBackCloses() {
        VideoActivity activity = open("clip.mp4");
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(activity.videoUrl, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Firing onPrepared by hand stands in for the player finishing its load, which is what
        // hides the progress bar.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar_video).getVisibility());
        ((VideoView) activity.findViewById(R.id.videoView)).pause();
        // After a pause, completion putting the state back to START shows the completion listener
        // restarts playback, which makes the video loop.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.trans_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void downloadSavesTheServedVideo() throws Exception {
        // With storage mounted, a save goes to InstaUtility on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(open("missing.mp4"), R.id.txt_download);
        assertEquals("Error while downloading, try later", ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStorageDirectory(), "InstaUtility");
        // The folder exists after the failed download, but the download left no file in it.
        assertEquals(0, folder.listFiles().length);
        VideoActivity activity = open("clip.mp4");
        tap(activity, R.id.txt_download);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        File saved = folder.listFiles()[0];
        assertServed(saved);
        // The saved file's path was handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        // With storage removed, the same download falls back to InstaUtility under the app's own
        // files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(activity, R.id.txt_download);
        assertServed(new File(activity.getFilesDir(), "InstaUtility").listFiles()[0]);
    }

    @Test
    public void shareAndRepostSendAFreshCopy() throws Exception {
        VideoActivity activity = open("clip.mp4");
        tap(activity, R.id.txt_share);
        // Share opens a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File copy = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(activity.dataDir, copy.getParentFile());
        assertServed(copy);
        tap(activity, R.id.txt_repost);
        // No activity resolves a send to Instagram's package yet, so repost only shows a toast.
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/*").setPackage("com.instagram.android");
        // Registering a ResolveInfo for exactly this intent makes the package manager report
        // Instagram as installed.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, new ResolveInfo());
        tap(activity, R.id.txt_repost);
        Intent repost = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", repost.getPackage());
        assertServed(new File(((Uri) repost.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        VideoActivity missing = open("missing.mp4");
        tap(missing, R.id.txt_share);
        assertEquals("Could not fetch the video, try later", ShadowToast.getTextOfLatestToast());
        // A failed fetch starts no activity.
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void offlineEachActionSaysSo() {
        VideoActivity activity = open("clip.mp4");
        // A null active network is what the activity reads as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int button : new int[]{R.id.txt_download, R.id.txt_share, R.id.txt_repost}) {
            activity.findViewById(button).performClick();
        }
        // Each of the three clicks gives one toast, and no progress dialog opens.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.internet_problem), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
