/*
 * Static helpers the screens share: a connectivity check, toasts, string preferences kept in one
 * private file named storysaver, and sending a downloaded video either through the system chooser
 * or straight to one app package. Both sending paths pass through fetched, which turns a null file
 * into a toast, and through videoIntent, which builds the same ACTION_SEND intent.
 */
package com.norrera.storysaver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class AppUtils {
    /**
     * Package the repost intent is pinned to.
     */
    private static final String STORY_APP = "com.instagram.android";

    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * The value comes before the key, the reverse of the usual put order.
     */
    public static void setPreference(Context context, String value, String key) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getPreference(Context context, String key) {
        // A missing key yields an empty string, which callers treat as absent.
        return preferences(context).getString(key, "");
    }

    /** Forgets the session that sign-in stored. */
    public static void logout(Context context) {
        preferences(context).edit().remove("sessionid").apply();
    }

    /** Sends the video through the system chooser. file is null when the download failed. */
    public static void shareFile(Context context, File file) {
        if (fetched(context, file)) {
            context.startActivity(Intent.createChooser(videoIntent(file), "Share via"));
        }
    }

    /** Sends the video to the story service's own app, when it is installed. */
    public static void repostFile(Context context, File file) {
        if (!fetched(context, file)) {
            return;
        }
        Intent intent = videoIntent(file).setPackage(STORY_APP);
        // resolveActivity returns null when no installed activity of that package accepts the
        // intent, so a toast stands in for the launch.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            showToast(context, "Instagram is not installed", Toast.LENGTH_LONG);
        } else {
            context.startActivity(intent);
        }
    }

    private static boolean fetched(Context context, File file) {
        if (file == null) {
            showToast(context, "Could not fetch the video, try later", Toast.LENGTH_LONG);
        }
        return file != null;
    }

    private static Intent videoIntent(File file) {
        return new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("storysaver", Context.MODE_PRIVATE);
    }
}
