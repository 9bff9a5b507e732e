// Stand-in for the accessor interface Realm's annotation processor generates for Medication:
// it declares the realmGet$/realmSet$ accessors the model implements.
package io.realm;

import java.util.Date;

public interface de_britevex_migraene_app_model_MedicationRealmProxyInterface {
    Date realmGet$fromDate();
    String realmGet$medication();
    Date realmGet$toDate();
    void realmSet$fromDate(Date fromDate);
    void realmSet$medication(String medication);
    void realmSet$toDate(Date toDate);
}
