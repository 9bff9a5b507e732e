/*
 * Stores the user's profile in Realm: a display name and a profile photo kept as JPEG bytes.
 * getCurrentPerson treats the first stored Person as the current user. Images are compressed by
 * setImage and decoded again by getImage.
 */
package de.britevex.migraene_app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.de_britevex_migraene_app_model_PersonRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.ByteArrayOutputStream;

public class Person extends RealmObject implements de_britevex_migraene_app_model_PersonRealmProxyInterface {
    public String name;
    /**
     * JPEG-encoded photo bytes, as written by setImage.
     */
    private byte[] imageData;

    public Person() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public boolean hasName() {
        return realmGet$name() != null && realmGet$name().length() > 0;
    }

    /**
     * Takes the text before the first space, for example "Anna Maria Muster" gives "Anna". A name
     * that starts with a space gives an empty string, because split with -1 keeps empty parts.
     */
    public String getFirstname() {
        if (!hasName()) return null;
        else {
            String parts[] = realmGet$name().split(" ", -1);
            return parts[0];
        }
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 80, so transparency is lost and repeated saves lose
     * quality; bm must not be null.
     */
    public void setImage(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        realmSet$imageData(stream.toByteArray());
    }

    public boolean hasImage() {
        return realmGet$imageData() != null && realmGet$imageData().length > 0;
    }

    /**
     * Decodes a new Bitmap from the stored bytes on each call and returns null when no image is
     * stored.
     */
    public Bitmap getImage() {
        if (realmGet$imageData() != null && realmGet$imageData().length > 0) {
            return BitmapFactory.decodeByteArray(realmGet$imageData(), 0, realmGet$imageData().length);
        } else return null;
    }

    /**
     * Returns the first Person in Realm's result order, or null when none exists; the query does
     * not sort.
     */
    public static Person getCurrentPerson() {
        RealmResults<Person> results = DatabaseManager.getDefaultInstance().where(Person.class).findAll();
        if (results.size() > 0) {
            return results.first();
        } else {
            return null;
        }
    }

    @Override
    public byte[] realmGet$imageData() {
        return imageData;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$imageData(byte[] imageData) {
        this.imageData = imageData;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
