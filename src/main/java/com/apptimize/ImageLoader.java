/*
 * Finds the image URIs referenced by experiment actions, loads them into a drawable cache, and
 * completes request callbacks once no load is pending. resolveUris passes each action value
 * through a per-type handler, and the handlers share a tracker that collects URIs. enqueue numbers
 * each request and sends each URI, by scheme, to a timed monitor request or to the downloader.
 * Results come back through onDownloaded or notifyBitmapReady, then go to onBitmapReady,
 * storeBitmap and dispatchCallbacks. pendingUris, callbacks and latestRequest are the shared state
 * that decides when callbacks run and whether they succeed. Two bound fetchers expose load and
 * release by URL string.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader implements EventListener, Component {
    static final String logTag = ImageLoader.class.getSimpleName();
    /**
     * Decoded once; used as log messages, URI scheme names, JSON keys and the data-URI prefix.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };
    private static final Set<String> supportedTypes = Collections.unmodifiableSet(new SupportedTypeSet());

    /**
     * Incremented once per enqueue, so request ids start at 1 and only grow.
     */
    private final AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * The newest request id current when a URI failed to load; -1 means no failure, so every id
     * (at least 1) counts as later.
     */
    private final AtomicInteger latestRequest = new AtomicInteger(-1);
    /**
     * Callbacks waiting for completion, keyed by request id.
     */
    private final Map<Integer, EventSession> callbacks = new ConcurrentHashMap<>();
    final ConfigFetcher metaFetcher;
    final ConfigFetcher configFetcher;
    /**
     * A concurrent set of URIs whose load has started but not finished; callbacks run only when it
     * is empty.
     */
    private final Set<URI> pendingUris;
    private final Map<String, TypeHandler> handlers;
    /**
     * The pending UriLoadTask for each URI sent to the monitor; storeBitmap cancels it when a
     * result arrives.
     */
    private final Map<URI, ScheduledFuture<?>> timeouts;
    final ImageLoader2 downloader;
    private final Context appContext;
    public static int flags = 0;
    private final Tracker tracker;
    Engine monitor;
    final Map<URI, Drawable> drawableCache = new ConcurrentHashMap<>();
    /**
     * The reverse of drawableCache, so a drawable can be traced back to its URI; the weak keys do
     * not keep drawables alive.
     */
    final Map<Drawable, URI> uriByDrawable = Collections.synchronizedMap(new WeakHashMap<Drawable, URI>());
    final SdkSettings config;
    final UriLatchRegistry diskCache = new UriLatchRegistry(this);

    public static boolean isSupported(String type) {
        return supportedTypes.contains(type);
    }

    public ImageLoader(Context appContext, ExecutorService executorScheduler, NetworkChecker connectivityChecker, SdkSettings config) {
        this.pendingUris = Collections.newSetFromMap(new ConcurrentHashMap<URI, Boolean>());
        this.timeouts = new ConcurrentHashMap<>();
        this.appContext = appContext.getApplicationContext();
        this.config = config;
        downloader = new ImageLoader2(new Callbacks(this, null), appContext, executorScheduler, connectivityChecker, diskCache);
        tracker = new Tracker(this, null);
        handlers = new HashMap<>();
        // Each handler feeds the same tracker, which is why resolveUris resets the tracker once
        // before looping.
        for (String type : supportedTypes) {
            handlers.put(type, TypeHandler.create(tracker));
            if (ImageLoader.flags != 0) break;
        }
        MethodBinder fetcher = new MethodBinder(this);
        MethodBinder configFetcher = new MethodBinder(this);
        // If a lookup fails, the failure is logged and both fetchers are still built, so neither
        // final field is left unset.
        try {
            fetcher.bindMethod(strings[11], ImageLoader.class.getDeclaredMethod("", String.class));
            configFetcher.bindMethod(strings[9], ImageLoader.class.getDeclaredMethod("", String.class));
        } catch (NoSuchMethodException e) {
            Logger.info(logTag, strings[10], e);
        }
        metaFetcher = fetcher.build(config.getThreadGuard());
        this.configFetcher = configFetcher.build(config.getThreadGuard());
    }

    /**
     * A URL that cannot be parsed is logged and ignored; otherwise the disk-cache entry for the
     * URI is released.
     */
    private void releaseUrl(String url) {
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            Logger.warning(logTag, strings[18], e);
        }
        if (uri != null) {
            diskCache.release(uri);
        }
    }

    /**
     * Checks the thread before doing anything else. A malformed URL is logged and dropped; a valid
     * one becomes a one-URI request with a DefaultCallback.
     */
    private void loadUrl(String url) {
        config.getThreadGuard().checkThread();
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            Logger.warning(logTag, strings[14], e);
            return;
        }
        if (uri != null) {
            List<URI> uris = new LinkedList<>();
            uris.add(uri);
            enqueue(uris, new DefaultCallback(this));
        }
    }

    @Override
    public ValueSupplier<Long> createVersionProvider() {
        return new ImageTask(this);
    }

    /**
     * The lifecycle hooks pause, notifyChanged and reload do nothing for this component.
     */
    @Override
    public void pause() {

    }

    @Override
    public void notifyChanged() {

    }

    @Override
    public void reload() {

    }

    public Resources getResources() {
        return appContext.getResources();
    }

    public void setMonitor(Engine monitor) {
        this.monitor = monitor;
    }

    /**
     * Passes the value to the mapper if it has the mapper's type.
     *
     * @throws JSONException if the value has another type
     */
    private static <S, T> void assignValue(Mapper<S, T> mapper, Object value) throws JSONException {
        // For example, a mapper whose source type is String, given an Integer, is not applied and
        // throws JSONException.
        Logger.verbose(logTag, strings[0] + mapper + strings[1] + value);
        if (mapper.getSourceType().isInstance(value)) {
            mapper.apply(mapper.getSourceType().cast(value));
            if (flags == 0) {
                return;
            }
        }
        throw new JSONException(strings[2] + value);
    }

    /**
     * Collects the URIs referenced by the actions of the given experiments.
     */
    private List<URI> resolveUris(List<ExperimentRecord> experiments) {
        // Resets the tracker first, so URIs from an earlier call are not returned again.
        List<ApiObject> actions = ExperimentRecord.collectActions(experiments);
        tracker.reset();
        try {
            Iterator<ApiObject> iterator = actions.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                ApiObject entryObject = iterator.next();
                // Only ActionResult entries whose type has a registered handler contribute URIs;
                // others are skipped.
                if (!(entryObject instanceof ActionResult)) {
                    continue;
                }
                ActionResult action = (ActionResult) entryObject;
                if (!handlers.containsKey(action.getType())) {
                    continue;
                }
                TypeHandler handler = handlers.get(action.getType());
                try {
                    assignValue(handler, action.getValue());
                } catch (JSONException e) {
                    // When the type handler rejects the value, the mapper for the action's key
                    // gets a try. With no such mapper, the error is logged and the loop moves on.
                    // If the fallback also throws, the outer catch ends the whole scan, but the
                    // URIs gathered so far are still returned.
                    Mapper fallback = handler.mapperFor(action.getKey());
                    if (fallback != null) {
                        assignValue(fallback, action.getValue());
                        if (ImageLoader.flags == 0) continue;
                    }
                    Logger.warning(logTag, strings[16], e);
                }
            } while (ImageLoader.flags == 0);
        } catch (JSONException | ImageException e) {
            Logger.warning(logTag, strings[17], e);
        }
        Logger.verbose(logTag, strings[15] + tracker.getUris());
        return tracker.getUris();
    }

    public void load(List<ExperimentRecord> experiments, EventSession callback) {
        fetch(resolveUris(experiments), callback);
    }

    public void fetch(List<URI> uris, EventSession callback) {
        // An empty list completes the callback at once, without using a request id.
        if (uris.isEmpty()) {
            callback.onSuccess();
            if (ImageLoader.flags == 0) return;
        }
        enqueue(uris, callback);
    }

    /**
     * Starts loading the given URIs and registers the callback for this request.
     */
    private void enqueue(List<URI> uris, final EventSession callback) {
        // The id is taken before the loop, so every URI in this call belongs to one request.
        int requestId = requestCounter.incrementAndGet();
        for (final URI uri : uris) {
            // Cached URIs need no load. A URI already in pendingUris is not loaded twice, and this
            // request still waits for it, because callbacks run only when pendingUris is empty.
            if (drawableCache.containsKey(uri)) {
                continue;
            }
            if (!pendingUris.add(uri)) {
                if (ImageLoader.flags == 0) continue;
            }
            Logger.debug(logTag, strings[5] + uri);
            String scheme = uri.getScheme();
            // Scheme strings[6] goes through the monitor, and strings[7] or strings[8] through the
            // downloader. Any other scheme is taken off pendingUris without loading; it is logged
            // unless it is strings[4].
            if (scheme.equals(strings[6])) {
                scheduleDownload(uri, requestId);
                if (ImageLoader.flags == 0) continue;
            }
            if (scheme.equals(strings[7]) || scheme.equals(strings[8])) {
                downloader.fetch(uri);
                if (ImageLoader.flags == 0) continue;
            }
            pendingUris.remove(uri);
            if (!scheme.equals(strings[4])) {
                Logger.info(logTag, strings[3] + uri);
            }
            if (ImageLoader.flags != 0) break;
        }
        // Registered after the loop and dispatched at once. If every URI was cached or skipped and
        // nothing else is pending, the callback completes within this call.
        callbacks.put(requestId, callback);
        dispatchCallbacks();
    }

    private void scheduleDownload(final URI uri, int id) {
        // With an active monitor, a UriLoadTask is scheduled 500 ms out and the monitor is asked
        // for the URI. With no active monitor, the URI is reported at once with a null bitmap.
        if (monitor != null && monitor.isActive()) {
            timeouts.put(uri, ThreadPools.SCHEDULER.schedule(new UriLoadTask(this, uri), 500, TimeUnit.MILLISECONDS));
            monitor.request(uri);
            if (ImageLoader.flags == 0) return;
        }
        onBitmapReady(uri, null);
    }

    /**
     * Once nothing is pending, completes every registered callback: those registered after the
     * latest failed request succeed, the others fail.
     */
    private void dispatchCallbacks() {
        // Example: with latestRequest 4 and callbacks 3 and 5 waiting, 3 fails and 5 succeeds.
        // Each callback is removed before it runs, so it completes only once.
        if (!pendingUris.isEmpty()) {
            return;
        }
        ArrayList<Integer> ids = new ArrayList<>(callbacks.keySet());
        Integer latest = latestRequest.get();
        for (Integer id : ids) {
            EventSession pending = callbacks.remove(id);
            if (pending != null) {
                if (id > latest) {
                    pending.onSuccess();
                    if (ImageLoader.flags != 0) pending.onFailure();
                } else {
                    pending.onFailure();
                }
            }
            if (ImageLoader.flags != 0) break;
        }
        // Runs only after a full dispatch, never while loads are pending.
        diskCache.flushPending();
    }

    private void storeBitmap(URI uri, Bitmap bitmap) {
        // Clears every trace of the pending load first: the disk latch, the pending entry, and the
        // timeout, which is cancelled without interrupting a task already running.
        diskCache.release(uri);
        pendingUris.remove(uri);
        ScheduledFuture future = timeouts.remove(uri);
        if (future != null) {
            future.cancel(false);
        }
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);
            drawableCache.put(uri, drawable);
            uriByDrawable.put(drawable, uri);
            if (ImageLoader.flags == 0) return;
        }
        // A missing bitmap with no cached drawable counts as a failure.
        if (drawableCache.get(uri) == null) {
            // Uses the newest id issued so far, not the id of the request that asked for this URI,
            // so every callback registered up to now fails.
            updateLatest(requestCounter.get());
        }
    }

    private void onBitmapReady(URI uri, Bitmap bitmap) {
        Logger.info(logTag, bitmap != null ? strings[12] + uri : strings[13] + uri);
        storeBitmap(uri, bitmap);
        dispatchCallbacks();
    }

    /**
     * Compare-and-set loop that only raises the value. From 2, updateLatest(5) sets 5; if another
     * thread has already set 6, the loop stops and leaves 6.
     */
    private void updateLatest(int requestId) {
        int value;
        do {
            value = latestRequest.get();
            if (value >= requestId) {
                break;
            }
        }
        while (!latestRequest.compareAndSet(value, requestId));
    }

    public void onDownloaded(JSONObject data) {
        try {
            // The string under strings[22] is a data URI whose payload is decoded from Base64.
            // BitmapFactory returns null for undecodable bytes, which then counts as a failed
            // load.
            byte[] bytes = decodeDataUri(data.getString(strings[22]));
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            URI uri = new URI(data.getString(strings[23]));
            // The raw bytes go to the disk cache before onBitmapReady releases that URI's latch.
            diskCache.store(uri, bytes);
            onBitmapReady(uri, bitmap);
        } catch (final JSONException e) {
            Logger.error(logTag, strings[25], e);
        } catch (final IOException e) {
            Logger.error(logTag, strings[26], e);
        } catch (URISyntaxException e) {
            Logger.error(logTag, strings[24], e);
        }
    }

    private byte[] decodeDataUri(String data) throws IOException {
        // Input without the strings[20] prefix is rejected with an IOException. Otherwise, the
        // characters after the first strings[21].length() are Base64-decoded.
        if (!data.startsWith(strings[20])) {
            throw new IOException(strings[19] + data);
        }
        int start = strings[21].length();
        return Base64Codec.decode(data.substring(start));
    }

    @Override
    public void onEvent(EventType eventType, ContextSource participation, Bucket bucket, EventSession callback) {
        List<URI> uris = resolveUris(participation.getExperimentRecords());
        // In this mode, take the bitmaps the downloader already holds before fetching.
        if (eventType == EventType.IMMEDIATE) {
            for (URI uri : uris) {
                if (drawableCache.containsKey(uri) && ImageLoader.flags == 0) {
                    continue;
                }
                // Bitmaps the downloader can already supply are cached right away, so the fetch
                // below skips those URIs through drawableCache.
                Bitmap bitmap = downloader.readBitmap(uri);
                if (bitmap != null) {
                    storeBitmap(uri, bitmap);
                }
                if (ImageLoader.flags == 0) continue;
                break;
            }
        }
        fetch(uris, callback);
    }

    public Handle createHandle() {
        return new ImageHandle(this, null);
    }

    public boolean isLoaded(List<ExperimentRecord> experiments) {
        // True only if every resolved URI has a cached drawable; experiments that reference no
        // images count as loaded.
        for (URI uri : resolveUris(experiments)) {
            if (!drawableCache.containsKey(uri)) {
                return false;
            }
            if (ImageLoader.flags == 0) continue;
            break;
        }
        return true;
    }

    /**
     * Static entry point for package classes that deliver bitmaps to the private onBitmapReady.
     */
    static void notifyBitmapReady(ImageLoader loader, URI uri, Bitmap bitmap) {
        loader.onBitmapReady(uri, bitmap);
    }

    /**
     * Decodes a string stored in XOR-encoded form.
     */
    private static String decode(String encoded) {
        // The key cycle repeats every five characters, so index 6 shares a key with index 1; the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
