/*
 * Plays a video from the URL in the launching Intent on a loop and offers three buttons that save
 * it to storage, share it or repost it. onCreate reads the "url" and "username" extras, starts
 * playback in initViews, wires the buttons in setupListeners and then picks dataDir in the
 * external or internal cache. Share and repost both call downloadVideo on a worker thread, which
 * copies the video into dataDir and hands the file to AppUtils. Save streams the video with a
 * percentage dialog into an InstaUtility folder and then has the media scanner index it.
 */
package com.norrera.storysaver.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.norrera.storysaver.AppUtils;
import com.norrera.storysaver.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VideoActivity extends AppCompatActivity {
    /**
     * Set from the "url" extra in onCreate before initViews, which plays it, and read again by
     * each download.
     */
    public String videoUrl;
    FloatingActionButton downloadButton;
    FloatingActionButton repostButton;
    FloatingActionButton shareButton;
    /**
     * Chosen at the end of onCreate; buttons can only be tapped after onCreate returns, so dataDir
     * is set before downloadVideo reads it.
     */
    public File dataDir;
    FloatingActionMenu actionMenu;
    public String username;
    ProgressBar progressBar;

    // Downloads the video into the cache folder and returns the file, or null on failure
    public File downloadVideo() {
        // mkdir creates only the last path level; the mkdirs call below also creates any missing
        // parents.
        if (!this.dataDir.exists()) {
            this.dataDir.mkdir();
        }
        // The name is the current time in milliseconds plus ".mp4", so each download gets a new
        // file rather than overwriting an older one.
        File videoFile = new File(this.dataDir.getAbsolutePath() + "/" + String.valueOf(System.currentTimeMillis()) + ".mp4");
        videoFile.getParentFile().mkdirs();
        if (videoFile.exists()) {
            videoFile.delete();
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(videoFile);
            // For an http or https URL, getContent returns an InputStream, which the cast depends
            // on.
            InputStream inputStream = (InputStream) new URL(this.videoUrl).getContent();
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // count actually read each time.
            while (true) {
                int size = inputStream.read(buffer);
                if (size == -1) {
                    break;
                }
                outputStream.write(buffer, 0, size);
            }
            outputStream.close();
            inputStream.close();
            return videoFile;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, network or file, comes back as null, and callers pass that result on as
            // it is.
            return null;
        }
    }

    private void initViews() {
        this.downloadButton = (FloatingActionButton) findViewById(R.id.txt_download);
        this.shareButton = (FloatingActionButton) findViewById(R.id.txt_share);
        this.repostButton = (FloatingActionButton) findViewById(R.id.txt_repost);
        this.actionMenu = (FloatingActionMenu) findViewById(R.id.material_design_android_floating_action_menu);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar_video);
        // final so the completion listener below can restart this same view.
        final VideoView video = (VideoView) findViewById(R.id.videoView);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                // The spinner stays up until the player is prepared, then is hidden.
                VideoActivity.this.progressBar.setVisibility(View.GONE);
            }
        });
        try {
            video.setVideoPath(this.videoUrl);
            MediaController mediaController = new MediaController(this);
            video.setMediaController(mediaController);
            // Starting again on completion makes the video loop until the screen is left.
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    video.start();
                }
            });
            video.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each button checks connectivity first; offline, it shows the internet message and starts
     * nothing.
     */
    private void setupListeners() {
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isOnline(VideoActivity.this)) {
                    // A new task object is made per tap, since an AsyncTask instance can only be
                    // executed once.
                    new SaveVideoTask().execute(new String[0]);
                } else {
                    AppUtils.showToast(VideoActivity.this, VideoActivity.this.getString(R.string.internet_problem), Toast.LENGTH_LONG);
                }
            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isOnline(VideoActivity.this)) {
                    new ShareVideoTask().execute(new String[0]);
                } else {
                    AppUtils.showToast(VideoActivity.this, VideoActivity.this.getString(R.string.internet_problem), Toast.LENGTH_LONG);
                }
            }
        });
        this.repostButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isOnline(VideoActivity.this)) {
                    new RepostVideoTask().execute(new String[0]);
                } else {
                    AppUtils.showToast(VideoActivity.this, VideoActivity.this.getString(R.string.internet_problem), Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Called after super, which finishes the activity, so the right-side exit animation
            // replaces the default one.
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        // url and username come from the Intent extras and can be null when the caller did not set
        // them.
        String url = getIntent().getStringExtra("url");
        this.username = getIntent().getStringExtra("username");
        this.videoUrl = url;
        initViews();
        setupListeners();
        // "mounted" is the value of Environment.MEDIA_MOUNTED; without mounted external storage
        // the app's internal cache is used instead.
        if (Environment.getExternalStorageState().equals("mounted")) {
            this.dataDir = new File(getExternalCacheDir() + "/.data");
        } else {
            this.dataDir = new File(getCacheDir() + "/.data");
        }
    }

    /**
     * The home/up action is routed to onBackPressed so it plays the same exit animation as the
     * Back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    /**
     * Downloads on the worker thread and keeps the file in a field; the List result is always null
     * and unused.
     */
    private class RepostVideoTask extends AsyncTask<String, Void, List<String>> {
        private ProgressDialog progressDialog;
        private File videoFile;

        protected List<String> downloadForRepost(String... params) {
            this.videoFile = VideoActivity.this.downloadVideo();
            return null;
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(VideoActivity.this);
            this.progressDialog.setMessage("Reposting the video");
            // With outside touches ignored, the dialog stays up until onRepostReady dismisses it.
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(String... params) {
            return downloadForRepost(params);
        }

        protected void onRepostReady(List<String> downloaded) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // videoFile is null when downloadVideo failed, and it is passed on to AppUtils
            // unchanged.
            AppUtils.repostFile(VideoActivity.this, this.videoFile);
        }

        @Override
        protected void onPostExecute(List<String> list) {
            onRepostReady(list);
        }
    }

    /**
     * Saves the video with a progress percentage; savedFile doubles as the outcome flag, null
     * meaning failure.
     */
    private class SaveVideoTask extends AsyncTask<String, Integer, List<String>> {
        File savedFile;
        ProgressDialog progressDialog;

        protected List<String> saveVideo(String... params) {
            // The timestamp has one-second resolution, so the name changes from one second to the
            // next.
            String fileName = "storysaver+" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp4";
            if ("mounted".equals(Environment.getExternalStorageState())) {
                // java.io.File collapses the doubled separators, so this names an InstaUtility
                // folder at the external storage root.
                File folder = new File(Environment.getExternalStorageDirectory() + "//InstaUtility/");
                this.savedFile = new File(folder.getAbsolutePath() + "/" + fileName);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                if (!this.savedFile.exists()) {
                    try {
                        this.savedFile.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Without external storage, the file goes under InstaUtility in the app's private
                // files directory.
                this.savedFile = new File(VideoActivity.this.getFilesDir(), "/InstaUtility//" + fileName);
                if (!this.savedFile.exists()) {
                    this.savedFile.getParentFile().mkdirs();
                }
            }
            try {
                long total = 0;
                // This connection is only used to read the content length; the bytes come from a
                // second request opened by getContent below.
                HttpURLConnection conection = (HttpURLConnection) new URL(VideoActivity.this.videoUrl).openConnection();
                conection.connect();
                int lenghtOfFile = conection.getContentLength();
                FileOutputStream outputStream = new FileOutputStream(this.savedFile);
                InputStream inputStream = (InputStream) new URL(VideoActivity.this.videoUrl).getContent();
                byte[] buffer = new byte[1024];
                while (true) {
                    int count = inputStream.read(buffer);
                    total += count;
                    // Percent is 100 × bytes so far ÷ length, in long arithmetic before the cast;
                    // for example 512000 of 1024000 bytes gives 50.
                    publishProgress((int) (100 * total / lenghtOfFile));
                    if (count == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, count);
                }
                outputStream.close();
                inputStream.close();
            } catch (Exception e2) {
                e2.printStackTrace();
                // The partial file is removed and savedFile cleared, which onSaveFinished reads as
                // the error case.
                this.savedFile.delete();
                this.savedFile = null;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(VideoActivity.this);
            this.progressDialog.setMessage("Saving the video to the folder " + VideoActivity.this.getString(R.string.app_name));
            // Horizontal style with a maximum of 100 matches the percentages published by
            // saveVideo.
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setMax(100);
            this.progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(String... params) {
            return saveVideo(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread for each publishProgress call from the worker.
            this.progressDialog.setProgress(values[0].intValue());
        }

        /**
         * Reports an error when saveVideo failed, which it marks by clearing savedFile.
         */
        protected void onSaveFinished(List<String> list) {
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                if (this.savedFile == null) {
                    AppUtils.showToast(VideoActivity.this, "Error while downloading, try later", Toast.LENGTH_LONG);
                    return;
                }
                AppUtils.showToast(VideoActivity.this, "Saved", Toast.LENGTH_LONG);
                // From KitKat on, scanFile indexes the single saved file; older versions are sent
                // a MEDIA_MOUNTED broadcast for its URI so the media store picks it up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(VideoActivity.this, new String[]{this.savedFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                } else {
                    VideoActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(this.savedFile)));
                }
            } catch (Exception e) {
                // A failure while dismissing, toasting or scanning gets the same message as a
                // failed download.
                AppUtils.showToast(VideoActivity.this, "Error while downloading, try later", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPostExecute(List<String> list) {
            onSaveFinished(list);
        }
    }

    /**
     * Works like RepostVideoTask, but hands the downloaded file to AppUtils.shareFile; a failed
     * download leaves videoFile null.
     */
    private class ShareVideoTask extends AsyncTask<String, Void, List<String>> {
        private ProgressDialog progressDialog;
        private File videoFile;

        protected List<String> downloadForShare(String... params) {
            this.videoFile = VideoActivity.this.downloadVideo();
            return null;
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(VideoActivity.this);
            this.progressDialog.setMessage("Sharing the video");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(String... params) {
            return downloadForShare(params);
        }

        protected void onShareReady(List<String> list) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // Called on the main thread after the dialog closes, with the file from downloadVideo
            // or null.
            AppUtils.shareFile(VideoActivity.this, this.videoFile);
        }

        @Override
        protected void onPostExecute(List<String> list) {
            onShareReady(list);
        }
    }
}
