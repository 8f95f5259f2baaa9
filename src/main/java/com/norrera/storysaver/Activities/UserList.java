/*
 * Shows a list of story entries, loaded on a background task, inside a screen that also carries a
 * navigation drawer, a banner ad and analytics events. onCreate sets window flags, logs a screen
 * event and calls initViews, which builds the adapter and, when online, starts LoadStoriesTask;
 * the toolbar, ad and drawer are set up after that. The task fills userStoryList, or storyList
 * when its argument is true, on a worker thread, and onPostExecute binds an adapter to the
 * recycler view. onResume attaches the click listener that opens StoryActivity for a tapped entry,
 * while the drawer items close the screen, open search, share, rate, show the privacy text,
 * compose feedback email or log out.
 */
package com.norrera.storysaver.Activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrera.storysaver.AppUtils;
import com.norrera.storysaver.R;
import com.norrera.storysaver.StoryItem;
import com.norrera.storysaver.StoryRepository;
import com.norrera.storysaver.adapter.StoryAdapter;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;

public class UserList extends AppCompatActivity {
    ImageView profileImage;
    StoryAdapter storyAdapter;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView usernameView;
    String username;
    RelativeLayout mainLayout;
    /**
     * Read in onPostExecute to pick which list the result came from; it has to agree with the
     * Boolean passed to LoadStoriesTask, because that argument picks the list the background step
     * fills.
     */
    boolean useStoryList = false;
    /**
     * Filled by the single-username fetch; userStoryList below is filled by the account fetch.
     * Both are written on the worker thread and read on the main thread once onPostExecute runs.
     */
    ArrayList<StoryItem> storyList = new ArrayList<>();
    ArrayList<StoryItem> userStoryList = new ArrayList<>();
    Toolbar toolbar;
    Drawer drawer;
    AccountHeader accountHeader;
    private static String sharedText = "";
    private AdView adView;
    private FirebaseAnalytics analytics;

    /**
     * Builds the device label for the feedback email. startsWith is case-sensitive: manufacturer
     * "Acme" with model "Acme X1" gives "ACME X1", while manufacturer "Acme" with model "X1" gives
     * "ACME X1" by the second branch.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model;
        }
    }

    /**
     * Must run after setContentView, since each findViewById looks in the inflated layout, and
     * before onResume, which needs storyAdapter to exist.
     */
    private void initViews() {
        usernameView = (TextView) findViewById(R.id.txt_username);
        profileImage = (ImageView) findViewById(R.id.img_user_profile);
        mainLayout = (RelativeLayout) findViewById(R.id.activity_main);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_user_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Adapter over userStoryList, built before the first load so onResume can attach its
        // click listener; onPostExecute binds this same instance once the list is filled.
        storyAdapter = new StoryAdapter(this, userStoryList, profileImage, mainLayout, usernameView);
        // When offline no task starts, so the progress bar stays hidden and the recycler view
        // keeps no adapter on this visit.
        if (AppUtils.isOnline(this)) {
            // Kept false to match the false argument below, so onPostExecute reads userStoryList.
            useStoryList = false;
            new LoadStoriesTask().execute(false);
        } else {
            AppUtils.showToast(this, getString(R.string.internet_problem), Toast.LENGTH_LONG);
        }
    }

    /**
     * Tries the store app through the market scheme first; if no app handles that scheme,
     * ActivityNotFoundException sends the same package id to the web store page instead.
     */
    private void rateApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }


    /**
     * Only the YES button changes state: it calls AppUtils.setPreference with "false" and "value",
     * runs AppUtils.logout, then replaces this screen with LoginActivity. NO just closes the
     * dialog.
     */
    public void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure want to logout?");
        builder.setTitle("Logout");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppUtils.setPreference(UserList.this, "false", "value");
                AppUtils.logout(UserList.this);
                AppUtils.showToast(UserList.this, "Logout", Toast.LENGTH_LONG);
                // finish() only marks this activity to be removed, so the startActivity call after
                // it still runs and the list screen is not left under the login screen.
                finish();
                startActivity(new Intent(UserList.this, LoginActivity.class));
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sends the store link as plain text through a chooser; any exception is only printed, so a
     * failed share leaves the screen as it was.
     */
    public void shareApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + this.getPackageName());
            startActivity(Intent.createChooser(intent, "Choose one"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When the preview overlay is on screen, Back only hides it.
        if (profileImage.isShown()) {
            // isShown is true only while the view and every ancestor are visible, so hiding
            // mainLayout makes the check false and the next Back press reaches super.
            mainLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Order matters here: window flags go before setContentView, initViews needs the inflated
     * layout, and the drawer is built after the toolbar is found and set as the action bar,
     * because the drawer attaches to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lay out behind the status and navigation bars
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_user_list);
        // The same analytics instance is reused by the share and rate drawer items below.
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle userBundle = new Bundle();
        analytics.logEvent("on_users_list_story_screen", userBundle);
        initViews();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Right-to-left two-colour gradient used only as the drawer header background.
        GradientDrawable gDrawable = new GradientDrawable();
        gDrawable.setColors(new int[]{Color.parseColor("#2316cf"), Color.parseColor("#ab0b9d")});
        gDrawable.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // On a failed ad load the numeric error code is shown in a toast.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int code) {
                Toast.makeText(UserList.this, "Ad load error " + Integer.toString(code), Toast.LENGTH_LONG).show();
            }
        });


        // A single static profile made from the app icon and name; the selection list and image
        // clicks are turned off, so the header does not react to taps.
        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(gDrawable)
                .withSelectionListEnabledForSingleProfile(false)
                .withProfileImagesClickable(false)
                .withCompactStyle(false)
                .withSelectionSecondLineShown(false)
                .withTranslucentStatusBar(true)
                .addProfiles(new ProfileDrawerItem().withIcon(R.mipmap.ic_launcher).withName(getResources().getString(R.string.app_name)))
                .build();
        // withSelectedItem(-1L) starts with nothing selected. Every item is non-selectable and its
        // listener returns false, so the click counts as unconsumed and, with close-on-click on,
        // the drawer closes after the action.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withSelectedItem(-1L)
                .withActionBarDrawerToggleAnimated(true)
                .withAccountHeader(accountHeader)
                .withActionBarDrawerToggle(true)
                .withCloseOnClick(true)
                .withMultiSelect(false)
                .withTranslucentStatusBar(true)
                .withToolbar(toolbar)
                .addDrawerItems(new PrimaryDrawerItem().withSelectable(false).withName(R.string.app_name), new PrimaryDrawerItem().withSelectable(false).withName("Gallery").withIcon(R.drawable.ic_photo_library_black_24dp).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Ends this activity, returning to whichever screen opened it.
                        UserList.this.finish();
                        return false;
                    }
                }), new PrimaryDrawerItem().withSelectable(false).withName("Search Any Story").withIcon(R.drawable.ic_search_black_24dp).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        UserList.this.startActivity(new Intent(UserList.this, SearchUserActivity.class));
                        UserList.this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        return false;
                    }
                }), new PrimaryDrawerItem().withSelectable(false).withName("Share With Friends").withIcon(R.drawable.ic_share_black_24dp).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        UserList.this.shareApp();
                        Bundle userBundle = new Bundle();
                        userBundle.putString("type", "on side menu click");
                        analytics.logEvent("on_share_with_friends", userBundle);
                        return false;
                    }
                }), new PrimaryDrawerItem().withSelectable(false).withName("Rate Us").withIcon(R.drawable.ic_thumb_up_black_24dp).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        UserList.this.rateApp();
                        Bundle userBundle = new Bundle();
                        userBundle.putString("type", "on side menu click");
                        analytics.logEvent("on_rate_us", userBundle);
                        return false;
                    }
                }), new PrimaryDrawerItem().withSelectable(false).withName("Privacy Policy").withIcon(R.drawable.ic_info_black_24dp).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // The message TextView can only be looked up after show(), since the
                        // dialog builds its views then; it is fetched by android.R.id.message and
                        // made scrollable so long policy text can be read.
                        TextView message = (TextView) new AlertDialog.Builder(UserList.this).setTitle("PRIVACY POLICY").setMessage(R.string.privacy_message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).setIcon(R.drawable.ic_info_black_24dp).show().findViewById(android.R.id.message);
                        message.setScroller(new Scroller(UserList.this));
                        message.setVerticalScrollBarEnabled(true);
                        message.setMovementMethod(new ScrollingMovementMethod());
                        return false;
                    }
                }), new PrimaryDrawerItem().withSelectable(false).withName("Feedback").withIcon(R.drawable.ic_feedback_black_24dp).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Screen height and width in pixels, taken here so they can go into the
                        // email body.
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        UserList.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int height = displayMetrics.heightPixels;
                        int width = displayMetrics.widthPixels;
                        PackageInfo pInfo;
                        PackageManager manager = UserList.this.getApplicationContext().getPackageManager();
                        try {
                            pInfo = manager.getPackageInfo(UserList.this.getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException ex) {
                            pInfo = null;
                            ex.printStackTrace();
                        }
                        String version = pInfo.versionName;
                        Intent email = new Intent("android.intent.action.SEND");
                        email.setType("message/rfc822");
                        email.putExtra("android.intent.extra.EMAIL", new String[]{UserList.this.getResources().getString(R.string.developer_email)});
                        // The version name follows the app name with no separator between them.
                        email.putExtra("android.intent.extra.SUBJECT", UserList.this.getResources().getString(R.string.app_name) + version);
                        // The body lists the device label, SDK level and display size, leaving
                        // room below for the user's message.
                        email.putExtra("android.intent.extra.TEXT", "\n Device :" + UserList.this.getDeviceName() + "\n System Version:" + Build.VERSION.SDK_INT + "\n Display Height  :" + height + "px\n Display Width  :" + width + "px\n\nHave a problem? Please share it with us and we will do our best to solve it!\n");
                        UserList.this.startActivity(Intent.createChooser(email, "Send Email"));
                        return false;
                    }
                }), new PrimaryDrawerItem().withSelectable(false).withName("Logout").withIcon(R.drawable.ic_exit_to_app_black_24dp).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        UserList.this.showLogoutDialog();
                        return false;
                    }
                })
        ).withSavedInstance(savedInstanceState).build();

    }

    /**
     * The listener goes onto whichever adapter storyAdapter holds at this moment, so an adapter
     * created later in onPostExecute only gets a listener on the next onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        storyAdapter.setOnStoryClickListener(new StoryAdapter.OnStoryClickListener() {
            @Override
            public void onStoryClick(int pos, View view) {
                // A tap while the preview overlay is visible first hides it, so returning from
                // StoryActivity shows the list.
                if (UserList.this.profileImage.isShown()) {
                    UserList.this.mainLayout.setVisibility(View.GONE);
                }
                Intent intent = new Intent(UserList.this, StoryActivity.class);
                // pos is used as an index into userStoryList, the list shown by the adapter built
                // in initViews.
                intent.putExtra("username", userStoryList.get(pos).getUsername());
                intent.putExtra("userid", userStoryList.get(pos).getUserId());
                UserList.this.startActivity(intent);
                UserList.this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });
    }

    /**
     * Loads stories off the main thread. params[0] selects the single-username fetch (true) or the
     * account fetch (false). The result string holds the error message when the fetch fails.
     */
    private class LoadStoriesTask extends AsyncTask<Boolean, Void, String> {
        /**
         * Stays null on success, so a null return tells onPostExecute the fetch worked.
         */
        String result;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the bar is visible for the whole
            // fetch.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Boolean... params) {
            try {
                if (params[0]) {
                    // Clearing before addAll replaces the old entries instead of appending to
                    // them; these lists are the ones the adapter reads, and they are changed here
                    // off the main thread.
                    storyList.clear();
                    storyList.addAll(StoryRepository.fetchStoriesByUsername(username));
                } else {
                    userStoryList.clear();
                    userStoryList.addAll(StoryRepository.fetchStories(UserList.this));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // getMessage can return null, in which case onPostExecute follows its success
                // branches.
                result = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // A non-null result is the error text; it is shown, and the adapter already held is
            // bound again below.
            if (result != null) {
                AppUtils.showToast(UserList.this, result, Toast.LENGTH_LONG);
            } else if (useStoryList) {
                // storyList gets a new adapter; userStoryList keeps the one built in initViews.
                storyAdapter = new StoryAdapter(UserList.this, storyList, profileImage, mainLayout, usernameView);
                // An empty but successful fetch shows the no-story message instead of leaving a
                // blank list unexplained.
                if (storyList.size() == 0) {
                    AppUtils.showToast(UserList.this, getString(R.string.no_story), Toast.LENGTH_LONG);
                }
            } else {
                if (userStoryList.size() == 0) {
                    AppUtils.showToast(UserList.this, getString(R.string.no_story), Toast.LENGTH_LONG);
                }
            }
            // Runs after every branch, error included, so the recycler view always ends up with
            // storyAdapter.
            recyclerView.setAdapter(storyAdapter);
        }
    }
}
