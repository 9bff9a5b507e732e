// Stand-in for the accessor interface Realm's annotation processor generates for Person:
// it declares the realmGet$/realmSet$ accessors the model implements.
package io.realm;

public interface de_britevex_migraene_app_model_PersonRealmProxyInterface {
    byte[] realmGet$imageData();
    String realmGet$name();
    void realmSet$imageData(byte[] imageData);
    void realmSet$name(String name);
}
