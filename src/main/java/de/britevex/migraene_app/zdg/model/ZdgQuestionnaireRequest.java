/*
 * Stores one pending questionnaire submission as a Realm object: the answers as JSON array text, a
 * date, a unique id and a flag for whether the server has taken it. RequestWorkerRunnable reads
 * rows with getUnsentRequests. ZdgRequestManager turns jsonArray() and the other fields into a
 * POST body. commitSend marks the row sent once the server replies with success or 409.
 */
package de.britevex.migraene_app.zdg.model;

import de.britevex.migraene_app.model.DatabaseManager;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.de_britevex_migraene_app_zdg_model_ZdgQuestionnaireRequestRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class ZdgQuestionnaireRequest extends RealmObject
        implements de_britevex_migraene_app_zdg_model_ZdgQuestionnaireRequestRealmProxyInterface {

    public Date date;
    public String requestUid;
    public boolean sent;
    public String json;

    public ZdgQuestionnaireRequest() {
        // Realm builds proxy subclasses for managed objects, and only those need their object
        // context injected; a plain new instance skips this.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets sent to true in database.
     * Should be called after successful web request for this request.
     */
    public void commitSend() {
        // Realm accepts changes to a managed object only inside a write transaction, where the
        // proxied setter writes to the database; this instance is closed again after the commit.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realmSet$sent(true);
            }
        });
        realm.close();
    }

    public JSONArray jsonArray() {
        // An empty string gives null, and so does text that does not parse as a JSON array.
        if (realmGet$json().length() == 0) return null;
        try {
            return new JSONArray(realmGet$json());
        } catch (JSONException e) {
            return null;
        }
    }

    // static methods and database queries

    public static ArrayList<ZdgQuestionnaireRequest> getAllRequests() {
        RealmResults<ZdgQuestionnaireRequest> results =
                DatabaseManager.getDefaultInstance().where(ZdgQuestionnaireRequest.class).findAll();
        // Copies the live query result into a fixed list, so rows added later do not change it;
        // the elements are still the Realm objects.
        return new ArrayList<>(Arrays.asList(results.toArray(new ZdgQuestionnaireRequest[0])));
    }

    public static ArrayList<ZdgQuestionnaireRequest> getUnsentRequests() {
        RealmResults<ZdgQuestionnaireRequest> results =
                DatabaseManager.getDefaultInstance().where(ZdgQuestionnaireRequest.class)
                .equalTo("sent", false).findAll();
        return new ArrayList<>(Arrays.asList(results.toArray(new ZdgQuestionnaireRequest[0])));
    }

    // generated methods
    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$json() {
        return json;
    }

    @Override
    public String realmGet$requestUid() {
        return requestUid;
    }

    @Override
    public boolean realmGet$sent() {
        return sent;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$json(String json) {
        this.json = json;
    }

    @Override
    public void realmSet$requestUid(String requestUid) {
        this.requestUid = requestUid;
    }

    @Override
    public void realmSet$sent(boolean sent) {
        this.sent = sent;
    }
}
