// Stand-in for the accessor interface Realm's annotation processor generates for ZdgQuestionnaireRequest:
// it declares the realmGet$/realmSet$ accessors the model implements.
package io.realm;

import java.util.Date;

public interface de_britevex_migraene_app_zdg_model_ZdgQuestionnaireRequestRealmProxyInterface {
    Date realmGet$date();
    String realmGet$json();
    String realmGet$requestUid();
    boolean realmGet$sent();
    void realmSet$date(Date date);
    void realmSet$json(String json);
    void realmSet$requestUid(String requestUid);
    void realmSet$sent(boolean sent);
}
