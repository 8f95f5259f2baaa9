/*
 * Collects a username and opens StoryActivity for that account, passing the trimmed name as the
 * username extra that StoryActivity reads for its title and its request.
 */
package com.norrera.storysaver.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norrera.storysaver.AppUtils;
import com.norrera.storysaver.R;

/**
 * Looks up any account's stories by its username.
 */
public class SearchUserActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        final EditText usernameView = (EditText) findViewById(R.id.edit_username);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String username = usernameView.getText().toString().trim();
                // An entry of only spaces trims to empty, so it shows a toast and starts nothing.
                if (username.isEmpty()) {
                    AppUtils.showToast(SearchUserActivity.this, "Enter a username", Toast.LENGTH_LONG);
                    return;
                }
                // No connectivity check is made here; StoryActivity checks before it loads.
                Intent intent = new Intent(SearchUserActivity.this, StoryActivity.class);
                intent.putExtra("username", username);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });
    }
}
