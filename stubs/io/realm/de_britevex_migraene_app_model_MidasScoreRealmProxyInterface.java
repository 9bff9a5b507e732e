// Stand-in for the accessor interface Realm's annotation processor generates for MidasScore:
// it declares the realmGet$/realmSet$ accessors the model implements.
package io.realm;

import java.util.Date;

public interface de_britevex_migraene_app_model_MidasScoreRealmProxyInterface {
    Date realmGet$date();
    int realmGet$houseWorkDays();
    int realmGet$houseWorkHalfDays();
    int realmGet$socialDays();
    int realmGet$workDays();
    int realmGet$workHalfDays();
    void realmSet$date(Date date);
    void realmSet$houseWorkDays(int houseWorkDays);
    void realmSet$houseWorkHalfDays(int houseWorkHalfDays);
    void realmSet$socialDays(int socialDays);
    void realmSet$workDays(int workDays);
    void realmSet$workHalfDays(int workHalfDays);
}
