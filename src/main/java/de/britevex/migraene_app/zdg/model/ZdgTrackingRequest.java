/*
 * Stores one pending tracking event as a Realm object: event type, date, unique id, an int
 * duration and a sent flag. ZdgTrackingManager creates the rows, and RequestWorkerRunnable picks
 * those with sent false through getUnsentRequests. ZdgRequestManager adds a duration to the body
 * only when hasDuration holds. commitSend sets the flag after the server accepts the event or
 * answers that the id already exists.
 */
package de.britevex.migraene_app.zdg.model;

import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.zdg.utilities.ZdgTrackingManager;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.de_britevex_migraene_app_zdg_model_ZdgTrackingRequestRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ZdgTrackingRequest extends RealmObject
        implements de_britevex_migraene_app_zdg_model_ZdgTrackingRequestRealmProxyInterface {

    public Date date;
    public String eventTypeString;
    public String requestUid;
    public boolean sent;
    /**
     * For session end this is the milliseconds between start and end, e.g. 90000 for a 90-second
     * session; other events hold ZdgTrackingManager.timeIntervalNone, -1.
     */
    public int timeInterval;

    public ZdgTrackingRequest() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets sent to true in database.
     * Should be called after successful web request for this request.
     */
    public void commitSend() {
        // Paired with the close below; the write has to happen inside a transaction for a managed
        // object.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realmSet$sent(true);
            }
        });
        realm.close();
    }

    /**
     * Has a duration.
     *
     * @return Returns true if the event has a corresponding time duration.
     */
    public boolean hasDuration() {
        // Only the exact value -1 means "no duration". Zero and any other value count as a
        // duration and are sent.
        return realmGet$timeInterval() != ZdgTrackingManager.timeIntervalNone;
    }

    // static methods and database queries

    public static ArrayList<ZdgTrackingRequest> getAllRequests() {
        RealmResults<ZdgTrackingRequest> results =
                DatabaseManager.getDefaultInstance().where(ZdgTrackingRequest.class).findAll();
        // toArray with an empty array lets it allocate one of the right size; the list fixes which
        // rows matched at query time.
        return new ArrayList<>(Arrays.asList(results.toArray(new ZdgTrackingRequest[0])));
    }

    public static ArrayList<ZdgTrackingRequest> getUnsentRequests() {
        // The field is matched by the string "sent", so that string must follow the field's name.
        RealmResults<ZdgTrackingRequest> results =
                DatabaseManager.getDefaultInstance().where(ZdgTrackingRequest.class)
                .equalTo("sent", false).findAll();
        return new ArrayList<>(Arrays.asList(results.toArray(new ZdgTrackingRequest[0])));
    }

    // generated methods
    @Override
    public Date realmGet$date() {
        // On managed objects the Realm proxy overrides these accessors to read and write the
        // database; the plain fields are used only by unmanaged instances.
        return date;
    }

    @Override
    public String realmGet$eventTypeString() {
        return eventTypeString;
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
    public int realmGet$timeInterval() {
        return timeInterval;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$eventTypeString(String eventTypeString) {
        this.eventTypeString = eventTypeString;
    }

    @Override
    public void realmSet$requestUid(String requestUid) {
        this.requestUid = requestUid;
    }

    @Override
    public void realmSet$sent(boolean sent) {
        this.sent = sent;
    }

    @Override
    public void realmSet$timeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

}
