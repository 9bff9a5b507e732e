/*
 * First screen of a choice: one view opens a bundled about page, one starts the registration flow,
 * and one goes straight to login. onActivityResult passes the child's result code upward and
 * closes this screen in two cases. It does so whenever login returns, and when registration
 * reports RESULT_NEEDS_FINISH.
 */
package de.britevex.migraene_app.zdg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.activities.ParentActivity;

public class ZdgOnboardingActivity extends ParentActivity {

    private final static String TAG = "ZdgOnboardingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zdg_onboarding);
        setup();
        // Runs after setContentView because it looks up its views by id in that layout.
        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setupViews() {
        View resumeView = findViewById(R.id.resume_view);
        resumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Shows the about page from the app's assets, titled with the about string.
               openUrl(getString(R.string.settings_zdg_about), "file:///android_asset/html/zdg_about.html");
            }
        });

        View zdgPatientView = findViewById(R.id.selection_zdg_patient);
        zdgPatientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startZdgRegister(true);
            }
        });

        View noZdgPatientView = findViewById(R.id.selection_no_zdg_patient);
        noZdgPatientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoginScreen();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode + " " + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Registration results other than RESULT_NEEDS_FINISH, such as a cancel, leave this screen
        // open so the user can choose again.
        if (requestCode == ACTIVITY_SCREEN_ZDG_REGISTER) {
            if (resultCode == RESULT_NEEDS_FINISH) {
                setResult(resultCode);
                finish();
            }
        }
        else if (requestCode == ACTIVITY_SCREEN_LOGIN) {
            setResult(resultCode);
            finish();
        }
    }
}
