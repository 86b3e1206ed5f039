/*
 * Holds the current settings as an unmodifiable snapshot map from setting name to value set, and
 * publishes each new snapshot through a MethodBinder-built invoker. Every change copies the
 * snapshot, edits the copy, then wraps and publishes it. The synchronized methods make these
 * copy-and-replace steps happen one at a time. The constructor wires a LocalStore and a Listener,
 * builds the invoker, and then loads local data. resolveSet separately turns an experiment and a
 * bucket into a value set through visitors.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Manages the settings map, which maps setting names to sets of values.
 */
public class ConfigManager implements Component {
    static final String logTag = ConfigManager.class.getSimpleName();
    /**
     * Decoded once, when the class initializes. Index 0 is the resolveSet error message, 1 the
     * name used when publishing settings, 2 a log message, and 3 the name bound on the invoker.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode("")
    };
    private final LocalStore localStore;
    final HttpConnector connector;
    final ExecutorService executor;
    final Recorder recorder;
    private final SdkSettings config;
    private final Registry registry;
    private ConfigFetcher invoker;
    /**
     * Starts as an empty immutable map and is only ever replaced as a whole, never changed in
     * place, so readers holding an old reference keep a consistent view.
     */
    Map<String, Set<String>> cache = Collections.emptyMap();

    /**
     * @see EventListener
     */
    public EventListener getRegistry() {
        return registry;
    }

    /**
     * Instantiates a new ConfigManager.
     *
     * @param events Object for storing and retrieving events.
     * @param config SDK settings.
     */
    public ConfigManager(EventStore events, SdkSettings config, HttpConnector connector, Recorder recorder, ExecutorService executor) {
        this.localStore = new LocalStore(this, events, config);
        this.connector = connector;
        registry = new Registry(this, null);
        this.config = config;
        this.executor = executor;
        this.recorder = recorder;

        // Registered before the reload() call at the end of the constructor.
        localStore.register(LocalStore.jsonObjectValue, new Listener(this));

        // Builds an unbound invoker first, so that invoker is not null if the method lookup below
        // throws; on success it is replaced by one with strings[3] bound.
        invoker = new MethodBinder(this).build(config.getThreadGuard());
        try {
            invoker = new MethodBinder(this).bindMethod(strings[3],
                    ConfigManager.class.getDeclaredMethod("", Map.class)).build(config.getThreadGuard());
        } catch (NoSuchMethodException e) {
            Logger.info(logTag, strings[2], e);
        }

        // Runs last, so every field is assigned before localStore.load() can call back into this
        // object.
        reload();
    }

    @Override
    public ValueSupplier<Long> createVersionProvider() {
        return new SyncTask(this);
    }

    @Override
    public synchronized void reload() {
        localStore.load();
    }

    @Override
    public void pause() {
        localStore.scheduleDefaultFlush();
    }

    @Override
    public void notifyChanged() {
        invoker.publish(createVersionProvider());
    }

    private synchronized void storeSettings(Map<String, Set<String>> settings) {
        // Copies the map but not the value sets, so a caller that later edits its own map does not
        // change the cache, while the sets themselves are shared.
        cache = Collections.unmodifiableMap(new HashMap<>(settings));
        // Publishes under strings[1] with a fresh SyncTask version provider, passing the new
        // snapshot as the only argument.
        invoker.publishCall(strings[1], createVersionProvider(), new Object[]{cache});
    }

    /**
     * Stores a setting, replacing any previous value for the key.
     *
     * @param key   The name of the setting to store.
     * @param value The value of the setting.
     */
    public synchronized void putSetting(String key, Set<String> value) {
        // For example, with cache {a=[x]}, putSetting("b", [y]) publishes {a=[x], b=[y]}; putting
        // "a" again replaces [x].
        Map<String, Set<String>> newSettings = new HashMap<>(cache);
        newSettings.put(key, value);
        storeSettings(newSettings);
    }

    private synchronized void retainKeys(Set<String> keys) {
        Map<String, Set<String>> newSettings = new HashMap<>(cache);
        // Keeps only the entries whose keys are in keys: cache {a, b, c} with keys {b, d} becomes
        // {b}, and an empty keys set clears every entry.
        newSettings.keySet().retainAll(keys);
        storeSettings(newSettings);
    }

    /**
     * Returns all settings.
     */
    public synchronized Map<String, Set<String>> getSettings() {
        // The map cannot be modified; a later update swaps in a new map, so a map returned earlier
        // does not change.
        return cache;
    }

    /**
     * Creates a builder for this manager's settings.
     */
    public Builder createBuilder() {
        return new Builder(this);
    }

    /**
     * Throws DecodeException when experiment.matches returns true; otherwise it returns the
     * settings the visitor collected. Anything thrown, checked or not, reaches the caller
     * unchanged through rethrow.
     */
    static Set<String> resolveSet(Experiment experiment, Bucket bucket) {
        try {
            BucketVisitor visitor = new BucketVisitor(bucket);
            if (experiment.matches(new ChainVisitor(visitor))) {
                throw new DecodeException(strings[0]);
            }
            return BucketVisitor.getNewSettings(visitor);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Static entry point to the private retainKeys for other classes in the package.
     */
    static void retainKeysOf(ConfigManager manager, Set set) {
        manager.retainKeys(set);
    }

    /**
     * Throws the given throwable unchanged, also when it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast does nothing at run time, so checked exceptions escape
        // without being declared; the RuntimeException return type lets callers write "throw
        // rethrow(t)".
        throw (T) thrown;
    }

    /**
     * Decodes a string stored in XOR-encoded form.
     */
    private static String decode(String encoded) {
        // The key cycles every five characters: index 7 uses the same key as index 2. The result
        // is interned, so equal decoded strings share one instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
