/*
 * Wraps three HTTP calls: a form-posted sign-in that yields a session id, the followed accounts'
 * tray requested with that session as a cookie, and one account's stories looked up by username.
 * Each call gets its connection from open and parses the JSON reply through read. read turns any
 * status of 400 or above into an IOException carrying the reply's message, which the screens show
 * as is.
 */
package com.norrera.storysaver;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Talks to the story service. The API base is read from the system property storysaver.api at
 * each call, so a run can point the app at another server.
 */
public class StoryRepository {
    private static final String DEFAULT_API = "https://i.instagram.com/api/v1/";

    /** Returns the session id; a refusal throws an IOException with the service's message. */
    public static String login(String username, String password) throws IOException, JSONException {
        HttpURLConnection connection = open("accounts/login/");
        connection.setDoOutput(true);
        OutputStream outputStream = connection.getOutputStream();
        // Both values are URL-encoded so that, for example, a password a&b is sent as a%26b and
        // cannot split the form into extra fields.
        outputStream.write(("username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        outputStream.close();
        return read(connection).getString("sessionid");
    }

    /** The followed accounts that have stories, for the session that sign-in stored. */
    public static List<StoryItem> fetchStories(Context context) throws IOException, JSONException {
        HttpURLConnection connection = open("feed/reels_tray/");
        // Reads the stored session at each call; an empty preference still sends the header, as
        // sessionid= with no value.
        connection.setRequestProperty("Cookie", "sessionid=" + AppUtils.getPreference(context, "sessionid"));
        JSONArray tray = read(connection).getJSONArray("tray");
        List<StoryItem> items = new ArrayList<>();
        for (int n = 0; n < tray.length(); n++) {
            JSONObject user = tray.getJSONObject(n);
            // Tray entries are accounts, so the profile picture fills imageUrl and videoUrl stays
            // null.
            items.add(new StoryItem(user.getString("username"), user.getString("pk"), user.getString("profile_pic_url"), null));
        }
        return items;
    }

    /** The stories of one account. */
    public static List<StoryItem> fetchStoriesByUsername(String username) throws IOException, JSONException {
        JSONObject user = read(open("users/" + URLEncoder.encode(username, "UTF-8") + "/story/"));
        JSONArray stories = user.getJSONArray("items");
        List<StoryItem> items = new ArrayList<>();
        for (int n = 0; n < stories.length(); n++) {
            JSONObject story = stories.getJSONObject(n);
            // Every item repeats the account's username and pk from the top level; optString with
            // a null fallback leaves videoUrl null for a photo.
            items.add(new StoryItem(user.getString("username"), user.getString("pk"), story.getString("image_url"), story.optString("video_url", null)));
        }
        return items;
    }

    private static HttpURLConnection open(String path) throws IOException {
        // The path is appended directly, so the base must end in a slash, as DEFAULT_API does.
        return (HttpURLConnection) new URL(System.getProperty("storysaver.api", DEFAULT_API) + path).openConnection();
    }

    private static JSONObject read(HttpURLConnection connection) throws IOException, JSONException {
        int code = connection.getResponseCode();
        InputStream inputStream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter matches only at the start of input, so next returns the whole body as
        // one token.
        JSONObject body = new JSONObject(new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next());
        inputStream.close();
        if (code >= 400) {
            // A 404 reply of {"message":"User not found"} gives the exception text User not found;
            // without a message field it becomes Error 404.
            throw new IOException(body.optString("message", "Error " + code));
        }
        return body;
    }
}
