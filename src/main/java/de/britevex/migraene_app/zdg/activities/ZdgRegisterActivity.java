/*
 * Collects a registration code and privacy consent, then registers through ZdgRequestManager. The
 * save button calls register, which checks both inputs and, on success, stores the code in
 * SkConfig. If the activity was started with the from_onboarding extra it then opens login;
 * otherwise it closes with RESULT_OK. When login returns, this screen closes with
 * RESULT_NEEDS_FINISH, which ZdgOnboardingActivity uses to close as well.
 */
package de.britevex.migraene_app.zdg.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.activities.ParentActivity;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.Utils;
import de.britevex.migraene_app.zdg.utilities.ZdgRequestManager;

public class ZdgRegisterActivity extends ParentActivity {

    private final static String TAG = "ZdgRegisterActivity";

    /**
     * Upper-cased text of the code field, refreshed on Enter and again in register.
     */
    private String registrationCode = "";
    /**
     * Consent state, flipped by both the description and the checkmark. It starts unchecked, so
     * consent must be given again on each new screen.
     */
    private boolean privacyChecked = false;
    /**
     * Read from the from_onboarding extra; it stays false when the intent has no extras or lacks
     * that key.
     */
    public boolean fromOnboarding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            fromOnboarding = b.getBoolean("from_onboarding");
        }

        setContentView(R.layout.activity_zdg_register);
        setup();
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

        View saveButton = findViewById(R.id.button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               register();
            }
        });

        View resumeView = findViewById(R.id.resume_view);
        resumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving this way reports RESULT_CANCELED to the caller.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        View privacyView = findViewById(R.id.privacy_text);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(getString(R.string.settings_privacy_title), "file:///android_asset/html/privacy.html");
            }
        });

        View privacyDescriptionView = findViewById(R.id.privacy_description);
        privacyDescriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePrivacyCheckButton();
            }
        });
        View privacyCheckMark = findViewById(R.id.privacy_checkmark);
        privacyCheckMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePrivacyCheckButton();
            }
        });

        final EditText editText = findViewById(R.id.user_name);
        editText.clearFocus();
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Enter is matched by keycode alone, so both its down and up events end up here.
                // The code is saved upper-cased and the keyboard is hidden.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Log.d(TAG, "onKey: ");
                    registrationCode = editText.getText().toString().toUpperCase();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow((view).getWindowToken(), 0);
                    // Turning focusability off clears the focus from the field, and turning touch
                    // focus back on lets a tap edit the field again.
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(true);
                    return true;
                }
                else {
                    ImageView userCheckmark = findViewById(R.id.user_checkmark);

                    // The checkmark appears once the text is longer than 4 characters, the same
                    // 5-character minimum that register enforces. For example, "AB12C" shows it
                    // and "AB12" hides it.
                    if (editText.getText().length() > 4) {
                        userCheckmark.setVisibility(View.VISIBLE);
                    } else {
                        userCheckmark.setVisibility(View.INVISIBLE);
                    }

                    // Returning false lets the key reach the field, so the typed character is
                    // still entered.
                    return false;
                }
            }
        });
    }

    private void togglePrivacyCheckButton() {
        privacyChecked = !privacyChecked;
        ImageView privacyCheckview = findViewById(R.id.privacy_checkmark);

        // The image shows the consent state: a check when consent is given, a circle when it is
        // not.
        if (privacyChecked) {
            privacyCheckview.setImageResource(R.drawable.ic_checkmark);
        }
        else {
            privacyCheckview.setImageResource(R.drawable.ic_circle);
        }
    }

    private void register()
    {
        // Takes the field's current text, typed with or without Enter.
        registrationCode = ((EditText) findViewById(R.id.user_name)).getText().toString().toUpperCase();
        // The code length is checked before consent, so a short code reports the code error even
        // when consent is also missing.
        if (registrationCode.length() < 5) {
            Utils.showDialogWithOk(getString(R.string.error), getString(R.string.zdg_register_registercode_missing), this);
        }
        else if (privacyChecked == false) {
            Utils.showDialogWithOk(getString(R.string.error), getString(R.string.zdg_questionnaire_privacy_missing), this);
        }
        else {
            Log.d(TAG, "register: ");
            // Only the success callback is overridden here; other outcomes are left to
            // WebServerRequestResult.
            ZdgRequestManager.getInstance().performRegisterRequest(registrationCode, new ZdgRequestManager.WebServerRequestResult(this) {
                @Override
                public void onRegisterSuccess(String registeredCode) {
                    Log.d(TAG, "onRegisterSuccess: " + registeredCode);

                    // Stores the code passed to the success callback before either path below
                    // leaves the screen.
                    SkConfig.getInstance().zdgRegister(registeredCode);

                    if (fromOnboarding) {
                        Log.d(TAG, "onRegisterSuccess: 1");
                        showLoginScreen();
                    }
                    else {
                        Log.d(TAG, "onRegisterSuccess: 2");
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode + " " + data);
        super.onActivityResult(requestCode, resultCode, data);

        // Whatever result login returns, this screen closes with RESULT_NEEDS_FINISH, so a waiting
        // ZdgOnboardingActivity closes too.
        if (requestCode == ACTIVITY_SCREEN_LOGIN) {
            setResult(RESULT_NEEDS_FINISH);
            finish();
        }
    }
}
