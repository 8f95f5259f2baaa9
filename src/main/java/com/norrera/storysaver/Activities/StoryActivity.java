/*
 * Shows one account's stories in a RecyclerView, reusing the user-list layout and its preview
 * overlay. storyList is the same list object the adapter renders, so LoadStoryTask fills it in
 * onPostExecute and notifyDataSetChanged redraws the rows. Row taps launch VideoActivity only for
 * stories that carry a video URL. Picture taps are handled inside StoryAdapter, and Back first
 * closes the overlay they open.
 */
package com.norrera.storysaver.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrera.storysaver.AppUtils;
import com.norrera.storysaver.R;
import com.norrera.storysaver.StoryItem;
import com.norrera.storysaver.StoryRepository;
import com.norrera.storysaver.adapter.StoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The stories of one account. A tap on a video opens the player; a tap on a picture previews it.
 */
public class StoryActivity extends AppCompatActivity {
    ProgressBar progressBar;
    StoryAdapter storyAdapter;
    String username;
    /**
     * Shared with storyAdapter by reference; it changes only on the main thread, in onPostExecute.
     */
    ArrayList<StoryItem> storyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        username = getIntent().getStringExtra("username");
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(username);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_user_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The last three views are the preview overlay that StoryAdapter fills on a picture tap
        // and onBackPressed hides.
        storyAdapter = new StoryAdapter(this, storyList, (ImageView) findViewById(R.id.img_user_profile),
                (RelativeLayout) findViewById(R.id.activity_main), (TextView) findViewById(R.id.txt_username));
        storyAdapter.setOnStoryClickListener(new StoryAdapter.OnStoryClickListener() {
            @Override
            public void onStoryClick(int pos, View view) {
                String videoUrl = storyList.get(pos).getVideoUrl();
                // fetchStoriesByUsername leaves videoUrl null when a story has no video_url, so a
                // tap on a photo row starts nothing.
                if (videoUrl != null) {
                    Intent intent = new Intent(StoryActivity.this, VideoActivity.class);
                    intent.putExtra("url", videoUrl);
                    intent.putExtra("username", username);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }
            }
        });
        recyclerView.setAdapter(storyAdapter);
        // Offline, no task runs and the list stays empty behind the toast.
        if (AppUtils.isOnline(this)) {
            new LoadStoryTask().execute();
        } else {
            AppUtils.showToast(this, getString(R.string.internet_problem), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onBackPressed() {
        // isShown is true only while the preview image and all its ancestors are visible, so the
        // first Back hides the overlay and a second Back leaves the screen.
        if (findViewById(R.id.img_user_profile).isShown()) {
            findViewById(R.id.activity_main).setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    private class LoadStoryTask extends AsyncTask<Void, Void, List<StoryItem>> {
        String error;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<StoryItem> doInBackground(Void... params) {
            try {
                return StoryRepository.fetchStoriesByUsername(username);
            } catch (Exception e) {
                error = e.getMessage();
                // An empty list instead of null lets onPostExecute call addAll unchanged; the
                // error field tells the two outcomes apart.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<StoryItem> stories) {
            progressBar.setVisibility(View.GONE);
            storyList.addAll(stories);
            storyAdapter.notifyDataSetChanged();
            // A failure shows the service's message, for example User not found, ahead of the
            // no-stories message, which appears only for a successful empty result.
            if (error != null) {
                AppUtils.showToast(StoryActivity.this, error, Toast.LENGTH_LONG);
            } else if (storyList.isEmpty()) {
                AppUtils.showToast(StoryActivity.this, getString(R.string.no_story), Toast.LENGTH_LONG);
            }
        }
    }
}
