/*
 * Signs a user in from the name and password fields and, when the account library accepts the
 * login, stores the client in MyApplication and replaces this screen with MainActivity. A click
 * runs signIn, which checks both fields and starts LoginTask with a new ApiClient. The task calls
 * login off the main thread and returns either null or the exception thrown. onPostExecute then
 * either toasts the error or passes the client on.
 */
package com.solrara.follower.insight;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alammadli.ipa.library.client.ApiClient;

/** The app's start: signs in and hands the client to MyApplication, then opens MainActivity. */
public class LoginActivity extends AppCompatActivity {

    private EditText username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    private void signIn() {
        // Stops at the first empty field, so only that field is marked: with the name filled and
        // the password empty, only the password shows the error.
        for (EditText field : new EditText[]{username, password}) {
            if (field.getText().length() == 0) {
                field.setError(getString(R.string.error_field_required));
                return;
            }
        }
        new LoginTask(new ApiClient(username.getText().toString(), password.getText().toString())).execute();
    }

    /** Signs in off the main thread: the account library talks to the network. */
    private class LoginTask extends AsyncTask<Void, Void, Exception> {
        private final ApiClient client;

        LoginTask(ApiClient client) {
            this.client = client;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                client.login();
                return null;
            } catch (Exception e) {
                // Returning the exception instead of throwing it carries the failure to
                // onPostExecute on the main thread, where it can be shown.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            if (error != null) {
                Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                MyApplication.getInstance().setClient(client);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // finish closes the login screen, so Back from MainActivity does not return to it.
                finish();
            }
        }
    }
}
