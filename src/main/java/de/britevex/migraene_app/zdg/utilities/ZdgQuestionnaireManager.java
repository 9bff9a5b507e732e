package de.britevex.migraene_app.zdg.utilities;

import android.util.Log;

import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.zdg.model.ZdgQuestionnaireRequest;

import io.realm.Realm;

import org.json.JSONArray;

/**
 * Stores answered surveys as rows for upload, then starts a background upload pass.
 */
public class ZdgQuestionnaireManager {

    private static final String TAG = "ZdgQuestionnaireManager";

    /**
     * Stores the answers and tracks the survey event, which triggers the request worker.
     */
    public static void trackSurvey(final JSONArray answers) {
        if (!SkConfig.getInstance().isZdgEnabled()) return;
        Log.d(TAG, "trackSurvey: " + answers.length() + " answers");
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ZdgQuestionnaireRequest request = DatabaseManager.createQuestionnaireRequest();
                request.realmSet$json(answers.toString());
            }
        });
        realm.close();
        ZdgTrackingManager.trackSurvey();
    }
}
