// Stand-in for the Realm database (io.realm.Realm), whose library needs Android's native code.
// It keeps the model objects themselves, one list per class in the order they were stored, and on
// each commit writes them all as JSON to the file at getPath(). After init the first
// getDefaultInstance reads that file back, running the configured migration first when the file's
// schema version is lower than the configuration's. One Realm serves all threads: a write
// transaction belongs to the thread that began it, and another thread's beginTransaction waits
// until it has ended.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Realm> openRealms = new HashMap<>();

    /** Dates are stored as epoch milliseconds, so they read back exactly. */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date date) throws IOException {
                    out.value(date.getTime());
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    return new Date(in.nextLong());
                }
            }.nullSafe())
            .serializeNulls()
            .serializeSpecialFloatingPointValues()
            .create();

    private final RealmConfiguration configuration;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    /** getDefaultInstance calls not yet given back by close. */
    private int references;
    /** Tables and field values as they were when the open write transaction began. */
    private Map<Class<?>, List<RealmObject>> savedTables;
    private Map<RealmObject, Object[]> savedFields;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Marks a start of the app: the next getDefaultInstance reads the data file anew.
     */
    public static synchronized void init(Context context) {
        applicationContext = context;
        openRealms.clear();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first.");
        }
        Realm realm = openRealms.get(defaultConfiguration.getPath());
        if (realm == null) {
            realm = new Realm(defaultConfiguration);
            realm.readFile();
            openRealms.put(defaultConfiguration.getPath(), realm);
        }
        realm.references++;
        return realm;
    }

    /**
     * Gives back one getDefaultInstance. When none is left, the instance is dropped and the next
     * getDefaultInstance reads the file anew.
     */
    public void close() {
        synchronized (Realm.class) {
            if (references == 0) {
                throw new IllegalStateException("This Realm instance has already been closed.");
            }
            if (--references == 0) {
                openRealms.values().remove(this);
            }
        }
    }

    public String getPath() {
        return configuration.getPath();
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Runs the model's no-arg constructor, so its defaults apply.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return add(newObject(clazz));
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return add(copy(object));
    }

    /**
     * A null list (a backup written before that kind existed) adds nothing.
     */
    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        checkInTransaction();
        List<E> managed = new ArrayList<>();
        if (objects != null) {
            for (E object : objects) {
                managed.add(copyToRealm(object));
            }
        }
        return managed;
    }

    /**
     * Unmanaged copies: changing them changes nothing stored.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    public synchronized void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        tables.remove(clazz);
    }

    public boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    public void beginTransaction() {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
        synchronized (this) {
            savedTables = new LinkedHashMap<>();
            savedFields = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                List<Field> fields = fields(entry.getKey());
                for (RealmObject object : entry.getValue()) {
                    savedFields.put(object, read(object, fields));
                }
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            writeFile();
        } finally {
            endTransaction();
        }
    }

    /**
     * Drops the objects created in the transaction and gives back the deleted ones and the field
     * values the stored ones had when it began.
     */
    public void cancelTransaction() {
        checkInTransaction();
        synchronized (this) {
            tables.clear();
            tables.putAll(savedTables);
            for (Map.Entry<RealmObject, Object[]> entry : savedFields.entrySet()) {
                write(entry.getKey(), fields(entry.getKey().getClass()), entry.getValue());
            }
        }
        endTransaction();
    }

    /**
     * Commits when the transaction returns, and cancels when it throws.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    /**
     * A class once queried stays in the file's schema, as Realm keeps every model class there.
     */
    synchronized <E extends RealmObject> List<E> objects(Class<E> clazz) {
        List<E> objects = new ArrayList<>();
        for (RealmObject object : table(clazz)) {
            objects.add(clazz.cast(object));
        }
        return objects;
    }

    synchronized boolean contains(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        return table != null && table.contains(object);
    }

    synchronized void remove(RealmObject object) {
        checkInTransaction();
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            table.remove(object);
        }
    }

    private synchronized <E extends RealmObject> E add(E object) {
        checkInTransaction();
        object.realm = this;
        table(object.getClass()).add(object);
        return object;
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void endTransaction() {
        synchronized (this) {
            savedTables = null;
            savedFields = null;
        }
        writeLock.unlock();
    }

    private void readFile() {
        File file = new File(getPath());
        long fileVersion = configuration.schemaVersion;
        if (file.exists()) {
            JsonObject root;
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                root = GSON.fromJson(reader, JsonObject.class);
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
            fileVersion = root.get("schemaVersion").getAsLong();
            JsonObject stored = root.getAsJsonObject("tables");
            if (fileVersion < configuration.schemaVersion && configuration.migration != null) {
                configuration.migration.migrate(new DynamicRealm(stored), fileVersion, configuration.schemaVersion);
            }
            for (Map.Entry<String, JsonElement> entry : stored.entrySet()) {
                JsonObject table = entry.getValue().getAsJsonObject();
                // A class that a migration created has no model class and no rows yet.
                if (!table.has("class")) {
                    continue;
                }
                Class<?> clazz;
                try {
                    clazz = Class.forName(table.get("class").getAsString());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("Unknown class in " + file, e);
                }
                for (JsonElement row : table.getAsJsonArray("rows")) {
                    RealmObject object = (RealmObject) GSON.fromJson(row, clazz);
                    object.realm = this;
                    table(clazz).add(object);
                }
            }
        }
        if (!file.exists() || fileVersion != configuration.schemaVersion) {
            writeFile();
        }
    }

    private synchronized void writeFile() {
        JsonObject stored = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            JsonObject table = new JsonObject();
            table.addProperty("class", entry.getKey().getName());
            JsonArray fieldNames = new JsonArray();
            for (Field field : fields(entry.getKey())) {
                fieldNames.add(field.getName());
            }
            table.add("fields", fieldNames);
            JsonArray rows = new JsonArray();
            for (RealmObject object : entry.getValue()) {
                rows.add(GSON.toJsonTree(object));
            }
            table.add("rows", rows);
            stored.add(entry.getKey().getSimpleName(), table);
        }
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", configuration.schemaVersion);
        root.add("tables", stored);

        // Written beside the file and then renamed over it, so a failed write keeps the old data.
        File file = new File(getPath());
        File temp = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8")) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("Could not write " + file);
        }
    }

    /**
     * The stored fields of a model: all but static and transient ones.
     */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Object value(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] read(Object object, List<Field> fields) {
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = value(object, fields.get(i));
        }
        return values;
    }

    private static void write(Object object, List<Field> fields, Object[] values) {
        try {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).set(object, values[i]);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newObject(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create " + clazz.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        Class<E> clazz = (Class<E>) object.getClass();
        List<Field> fields = fields(clazz);
        E copy = newObject(clazz);
        write(copy, fields, read(object, fields));
        return copy;
    }
}
