// Stand-in for the accessor interface Realm's annotation processor generates for ZdgTrackingRequest:
// it declares the realmGet$/realmSet$ accessors the model implements.
package io.realm;

import java.util.Date;

public interface de_britevex_migraene_app_zdg_model_ZdgTrackingRequestRealmProxyInterface {
    Date realmGet$date();
    String realmGet$eventTypeString();
    String realmGet$requestUid();
    boolean realmGet$sent();
    int realmGet$timeInterval();
    void realmSet$date(Date date);
    void realmSet$eventTypeString(String eventTypeString);
    void realmSet$requestUid(String requestUid);
    void realmSet$sent(boolean sent);
    void realmSet$timeInterval(int timeInterval);
}
