/*
 * Persists a list of registered settings as strings under their keys, each entry pairing a Setting
 * with a StringParser. load reads every key from the storage's event source, then parses and
 * applies the values. flush collects current values, writes the non-null ones and removes keys for
 * default or null settings in one batch, then notifies the environment. flushWithDelay only
 * schedules the writer task built around this store, and disable stops load and flush. Methods
 * that touch the list are synchronized on the store.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStore {
    private static final String[] STRINGS;

    // decodes the XOR-encoded string constants
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 77;
                        break;
                    case 1:
                        key = 115;
                        break;
                    case 2:
                        key = 63;
                        break;
                    case 3:
                        key = 72;
                        break;
                    default:
                        key = 41;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    /**
     * Shared parser instances to pass to register for JSON object, JSON array and long settings.
     */
    public static StringParser<JSONObject> jsonObjectValue = new JsonObjectParser();
    public static StringParser<JSONArray> jsonArrayValue = new JsonArrayParser();
    public static StringParser<Long> longValue = new LongParser();

    private final String tag = LocalStore.class.getSimpleName();
    private final EventStore storage;
    private final SdkSettings config;
    private final EventWriter writer;
    /**
     * Registration order is the order in which load reads and applies entries, and nothing stops
     * two entries from sharing a key.
     */
    private List<ConfigValue<?>> entries = new ArrayList<>();
    /**
     * Atomic, so disable can be called without taking the store's lock while load or flush holds
     * it.
     */
    private AtomicBoolean disabled = new AtomicBoolean(false);
    private final Component environment;

    public LocalStore(Component environment, EventStore storage, SdkSettings config) {
        super();
        this.environment = environment;
        this.storage = storage;
        this.config = config;
        // The writer's task wraps this store, and flushWithDelay only schedules it.
        this.writer = config.getTaskFactory().create(new ConfigListener(this));
    }

    public synchronized <T> void register(StringParser<T> parser,
                                          Setting<T> specifier) {
        ConfigValue<T> value = new ConfigValue<>(null);
        ConfigValue.setParser(value, parser);
        ConfigValue.setSpecifier(value, specifier);
        entries.add(value);
    }

    // load any stored values onto registered entries
    public synchronized void load() {
        boolean breakLoops = FlowFlags.breakLoops;
        // Once disabled, stored values are never loaded, and each setting keeps its current value.
        if (disabled.get()) {
            return;
        } //disabled

        Map<String,String> values = new HashMap<>();
        // tell strict mode we don't mind disk I/O time to get at it then put policy back
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try{
            EventSource source = storage.getDatabase().getEventSource();
            try{
                for(ConfigValue<?> e: entries) {
                    // Each key is read once while the source is open, and parsing waits until the
                    // source is closed and the policy restored.
                    String value = source.get(ConfigValue.getSpecifier(e).getKey());
                    values.put(ConfigValue.getSpecifier(e).getKey(), value);
                    if (breakLoops) {
                        break;
                    }
                }
                // Commit comes before the close in the finally, so a failing read skips the commit
                // but still closes the source.
                source.commit();
            } finally{
                source.close();
            }
        } finally{StrictMode.setThreadPolicy(policy);}


        // Two entries with the same key receive the same stored string here.
        for(ConfigValue<?> e: entries) {
            applyValue(values.get(ConfigValue.getSpecifier(e).getKey()), e);
            if (breakLoops) {
                break;
            }
        }
    }

    private <T> void applyValue(String value, ConfigValue<T> entry) {
        try {
            T out = null;
            // A null stored value skips the parser and sets the setting to null.
            if(value != null) {
                StringParser<T> delegate = ConfigValue.getParser(entry);
                out = delegate.parse(value);
            }
            // If parse throws, set is never reached, so a malformed stored string leaves the
            // setting unchanged and is only logged with its key.
            ConfigValue.getSpecifier(entry).set(out);
        } catch(org.json.JSONException e) {
            Logger.error(tag, STRINGS[1] + ConfigValue.getSpecifier(entry).getKey(), e);
        } catch(NumberFormatException e) {
            Logger.error(tag, STRINGS[0] + ConfigValue.getSpecifier(entry).getKey(), e);
        }
    }

    // flushes the stored value, if any, to disk
    final synchronized void flush() {
        boolean breakLoops = FlowFlags.breakLoops;
        // Returns without writing when the store is disabled or when storage is turned off in the
        // settings' storage options.
        if (disabled.get() || !config.getStorageOptions().isEnabled()) {
            return;
        } //disabled
        Map<String, String> changes = new HashMap<>();

        for(ConfigValue<?> p: entries) {
            // A setting at its default gets a null entry, which the write loop turns into a
            // removal of its key, so default values are not stored.
            if(ConfigValue.getSpecifier(p).isDefault()) {
                changes.put(ConfigValue.getSpecifier(p).getKey(), null);
                if (!breakLoops) {
                    continue;
                }
            }

            try {
                Object o = ConfigValue.getSpecifier(p).get();
                // A null current value is likewise removed rather than stored as text.
                if (o == null) {
                    changes.put(ConfigValue.getSpecifier(p).getKey(), null);
                    if (!breakLoops) {
                        continue;
                    }
                }
                // Non-null values are stored as their toString text, for example a Long 42 as
                // "42", and for duplicate keys the later entry's value wins.
                changes.put(ConfigValue.getSpecifier(p).getKey(), o.toString());
            } catch (JSONException e) {
                Logger.error(tag, STRINGS[2] + ConfigValue.getSpecifier(p).getKey(), e);
                config.getEventBus().post(EventType.SETTING_SAVE_FAILED, new SettingErrorNotifier(this, p, e));
            }
            if (breakLoops) {
                break;
            }
        }

        // tell strict mode we don't mind disk I/O time to write it out then put policy back
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try{
            BatchSource batch = storage.getDatabase().getBatchSource();
            try{
                for(Map.Entry<String, String> e: changes.entrySet()) {
                    // Keys with text are put and keys mapped to null are removed, all in one
                    // batch.
                    if(e.getValue() != null) {
                        batch.put(e.getKey(), e.getValue());
                        if (!breakLoops) {
                            continue;
                        }
                    }
                    batch.remove(e.getKey());
                    if (breakLoops) {
                        break;
                    }
                }
                batch.commit();
                // The environment is told of the change only after the commit has returned
                // normally.
                environment.notifyChanged();
            } finally{
                batch.close();
            }
        } finally{StrictMode.setThreadPolicy(policy);}
    }

    public synchronized void removeKey(String key) {
        // Unlike flush, this ignores disable and writes whenever storage is enabled.
        if (!config.getStorageOptions().isEnabled()) {
            return;
        }

        // tell strict mode we don't mind disk I/O time to write it out then put policy back
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try{
            BatchSource batch = storage.getDatabase().getBatchSource();
            try{
                batch.remove(key);
                batch.commit();
            } finally{
                batch.close();
            }
        } finally{StrictMode.setThreadPolicy(policy);}
    }

    // schedules writing the stored values to disk after the given delay in ms
    public synchronized void flushWithDelay(long delay) {
        // The storage check is made when scheduling, and flush itself checks again along with
        // disable.
        if (!config.getStorageOptions().isEnabled()) {
            return;
        }
        writer.schedule(delay);
    }

    public synchronized void scheduleDefaultFlush() {
        // With the delay in milliseconds, this is two seconds.
        flushWithDelay(2000);
    }

    /**
     * Affects only load and flush, while removeKey, flushWithDelay and getContent keep working.
     */
    public void disable() {
        disabled.set(true);
    }

    // the registered values as text, under their keys, in one JSON object
    synchronized String getContent() {
        JSONObject content = new JSONObject();
        for (ConfigValue<?> e : entries) {
            try {
                // String.valueOf turns a null value into the text "null", so every entry appears,
                // and a key that JSONObject rejects is logged and left out.
                content.put(ConfigValue.getSpecifier(e).getKey(), String.valueOf(ConfigValue.getSpecifier(e).get()));
            } catch (JSONException ex) {
                Logger.error(tag, STRINGS[2] + ConfigValue.getSpecifier(e).getKey(), ex);
            }
        }
        return content.toString();
    }
}
