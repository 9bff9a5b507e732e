// Stand-in for the accessor interface Realm's annotation processor generates for Hit6Score:
// it declares the realmGet$/realmSet$ accessors the model implements.
package io.realm;

import java.util.Date;

public interface de_britevex_migraene_app_model_Hit6ScoreRealmProxyInterface {
    Date realmGet$date();
    int realmGet$score();
    void realmSet$date(Date date);
    void realmSet$score(int score);
}
