/*
 * Launch routing rests on one preference, sessionid. onCreate reads it and either hands off to
 * UserList or builds the form. A tap on the button validates both fields, then connectivity, and
 * only then starts LoginTask. LoginTask calls StoryRepository.login off the main thread and
 * toggles the progress bar around it. On success it stores the returned id under sessionid, the
 * value the next launch checks, and on failure it toasts the service's message.
 */
package com.norrera.storysaver.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrera.storysaver.AppUtils;
import com.norrera.storysaver.R;
import com.norrera.storysaver.StoryRepository;

/**
 * The launcher. With a stored session it goes straight to the story list; else it signs in.
 */
public class LoginActivity extends AppCompatActivity {
    EditText usernameView;
    EditText passwordView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getPreference returns an empty string for a missing key, so only a stored, non-empty id
        // skips the form; returning before setContentView leaves the view fields null.
        if (!AppUtils.getPreference(this, "sessionid").isEmpty()) {
            openUserList();
            return;
        }
        setContentView(R.layout.activity_login);
        usernameView = (EditText) findViewById(R.id.edit_username);
        passwordView = (EditText) findViewById(R.id.edit_password);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_login);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the username is trimmed, so " carol " is sent as "carol" while spaces in a
                // password are kept.
                String username = usernameView.getText().toString().trim();
                String password = passwordView.getText().toString();
                if (username.isEmpty() || password.isEmpty()) {
                    AppUtils.showToast(LoginActivity.this, "Enter your username and password", Toast.LENGTH_LONG);
                } else if (AppUtils.isOnline(LoginActivity.this)) {
                    // Arguments go in the order doInBackground reads them: username, then
                    // password.
                    new LoginTask().execute(username, password);
                } else {
                    AppUtils.showToast(LoginActivity.this, getString(R.string.internet_problem), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void openUserList() {
        // Finishing before starting removes this screen from the back stack, so Back from the list
        // does not return here.
        finish();
        startActivity(new Intent(this, UserList.class));
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /** Signs in off the main thread: the session id, or null with the reason in error. */
    private class LoginTask extends AsyncTask<String, Void, String> {
        String error;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                return StoryRepository.login(params[0], params[1]);
            } catch (Exception e) {
                // A refused sign-in arrives as the IOException from StoryRepository.read carrying
                // the service's message; onPostExecute reads this field on the main thread after
                // doInBackground ends.
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String session) {
            progressBar.setVisibility(View.GONE);
            if (session == null) {
                AppUtils.showToast(LoginActivity.this, error, Toast.LENGTH_LONG);
            } else {
                // setPreference takes the value before the key.
                AppUtils.setPreference(LoginActivity.this, session, "sessionid");
                openUserList();
            }
        }
    }
}
