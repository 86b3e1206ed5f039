/*
 * Runs experiment update requests one burst at a time on a background drain. enqueue records each
 * request and submits a DrainTask only when none is running, and drainQueue folds each burst of
 * queued requests into one aggregate before acting on it. Merging carries out session-store side
 * effects (storing, pausing, resuming) at once and turns those kinds into RESOLVED. CURRENT and
 * LOADED aggregates are checked by the event processors, then turned into a new Scope2 and
 * ExperimentSnapshot by running visitor chains over the experiment. That snapshot replaces
 * currentState and the outcome goes to publishResult, while the session store, running flag and
 * pending queue are shared between caller threads and the drain thread.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ExperimentRequestQueue {

    static final String tag = ExperimentRequestQueue.class.getSimpleName();
    private final EventHandler reporter;
    private final List<EventListener> processors;
    private final Config stateStore;
    private final Builder deviceInfo;
    private final ApptimizeSettings config;
    private final String apiKey;
    private final String endpoint;
    /**
     * Holds the latest built snapshot; applyRequest swaps it atomically and getSnapshot reads it
     * without locking.
     */
    private final AtomicReference<ExperimentSnapshot> currentState =
            new AtomicReference<>();
    /**
     * Copy-on-write, so addObserver can run from any thread without holding a lock.
     */
    final List<Observer> observers = new CopyOnWriteArrayList<>();
    private final AtomicReference<SessionStore> sessionStore = new AtomicReference<>();
    private final ConcurrentLinkedQueue<RequestContext> pendingRequests =
            new ConcurrentLinkedQueue<>();
    /**
     * Set in enqueue and cleared in drainQueue, both while holding this object's lock, so stopping
     * the drain and adding a request cannot interleave.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Log message texts, filled once by the static block below.
     */
    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // strings are kept masked and unmasked once when the class loads
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask cycles through five values by character position, so every fifth character
            // reuses the same mask.
            switch (index % 5) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 36;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // intern returns the pooled instance of the resulting string.
        return new String(chars).intern();
    }

    /**
     * Keeps the collaborators as given; the Config argument becomes stateStore, and the session
     * store is held in an AtomicReference.
     */
    public ExperimentRequestQueue(ApptimizeSettings config,
                                  SessionStore sessionStore,
                                  List<EventListener> processors,
                                  EventHandler reporter,
                                  Config configuration,
                                  String appKey,
                                  String server,
                                  Builder deviceInfo) {
        this.sessionStore.set(sessionStore);
        this.processors = processors;
        this.reporter = reporter;
        this.stateStore = configuration;
        this.apiKey = appKey;
        this.endpoint = server;
        this.config = config;
        this.deviceInfo = deviceInfo;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    /**
     * Returns null until a CURRENT or LOADED request has produced a result.
     */
    ExperimentSnapshot getSnapshot() {
        return currentState.get();
    }

    /**
     * Synchronized like the locked section of drainQueue, so queueing the request and testing
     * running happen together. Only the caller that flips running from false to true submits a
     * DrainTask.
     */
    public synchronized void enqueue(Kind type, Integer experimentId, Experiment experiment,
                        boolean succeeded, String appVersion, String appBundleVersion, boolean track,
                        Scope2 scope, Set<Long> treatmentIds, Set<Long> counts, boolean enabled,
                        Bucket ruleContext, String optinHash, Map<Integer, Integer> optinMap) {
        RequestContext requestContext = new RequestContext(this, type, experimentId, experiment, succeeded,
                appVersion, appBundleVersion, track, scope, treatmentIds, counts, enabled, ruleContext, optinHash,
                optinMap);

        pendingRequests.add(requestContext);

        if (running.compareAndSet(false, true)) {
            ThreadPools.executor.execute(new DrainTask(this));
        }
    }

    /**
     * Each outer pass takes one burst of requests and applies their merged result once; the method
     * returns only after finding the queue empty under the lock.
     */
    final void drainQueue() {
        while (true) {
            RequestContext last;
            RequestContext aggregate;
            // Polling and clearing running share enqueue's lock, so a request added at this moment
            // is either polled here or starts a new drain.
            synchronized (this) {
                last = this.pendingRequests.poll();
                if (last == null) {
                    running.set(false);
                    return;
                }
            }
            // The first request of a burst is merged into an empty context, so the same merge
            // rules apply to it as to later ones.
            aggregate = mergeRequest(new RequestContext(this), last);
            // keep merging while requests arrive or the wait is not over
            while (pendingRequests.peek() != null
                    || ConditionUtil.elapsedNanos(last.startNanos,
                    System.nanoTime()) < 1000 * 100) {
                // Everything already queued is folded in oldest first, so newer requests override
                // older ones in mergeRequest; the outer condition's window is 1000 * 100 = 100,000
                // ns from the last request's startNanos.
                while (pendingRequests.peek() != null) {
                    last = this.pendingRequests.poll();
                    aggregate = mergeRequest(aggregate, last);
                }
                long elapsedNanos = ConditionUtil.elapsedNanos(last.startNanos,
                        System.nanoTime());

                if (elapsedNanos > 0) {
                    // Splits the elapsed time for Thread.sleep; for example 1,250,000 ns gives 1
                    // ms plus 250,000 ns.
                    long timeMillis = elapsedNanos / 1000 / 1000;
                    long timeNanos = elapsedNanos - (timeMillis * 1000 * 1000);
                    try {
                        Thread.sleep(timeMillis, (int) timeNanos);
                    } catch (InterruptedException ex) {
                        // an interruption only shortens the wait
                    }
                }
            }

            // Applied outside the lock, so new requests can be queued while processors and
            // visitors run.
            applyRequest(aggregate);
        }
    }

    /**
     * Folds the newer request right into the aggregate left and returns a new context. right's id,
     * bucket, opt-in data and enabled flag win. appVersion and scope fall back to left when right
     * has none, and track stays set if either side set it.
     */
    private RequestContext mergeRequest(RequestContext left, RequestContext right) {
        Logger.debug(tag, strings[3] + right.id);

        Kind reportType = right.kind;

        Experiment experiment = null;

        boolean enabled = right.succeeded;

        Set<Long> treatmentIds = right.ids;

        Set<Long> countIds = right.seen;

        switch (right.kind) {
            case STORE:
                // The result is stored before the pause check, so even a paused session records
                // it.
                CachedResult result = new CachedResult(endpoint, right.appVersion, right.appBundleVersion,
                        config.getAppInfo().key(), config.getAppInfo().version(), right.experiment, right.ids, right.seen,
                        Clocks.now(), right.succeeded);

                sessionStore.get().store(result, false);

                // While paused, the store request is dropped and left is returned unchanged.
                if (sessionStore.get().isPaused()) {
                    Logger.debug(tag, strings[2]);
                    return left;
                }

                // A stored result becomes RESOLVED, which applyRequest publishes without building
                // a new snapshot.
                reportType = Kind.RESOLVED;
                experiment = right.experiment;
                break;
            case PAUSE:
                sessionStore.get().setPaused(true);
                Logger.warning(tag, strings[0]);
                reportType = Kind.RESOLVED;
                experiment = right.experiment;
                break;
            case RESUME:
                sessionStore.get().setPaused(false);
                // Resuming takes the experiment, enabled flag and ids from the stored result. With
                // nothing stored, the experiment is null, enabled is false, and the request's own
                // ids are kept.
                CachedResult current = sessionStore.get().current();
                reportType = Kind.RESOLVED;
                experiment = current != null ? (Experiment) current.getSource() : null;
                enabled = current != null ? current.isEnabled() : false;
                treatmentIds = current != null ? current.getIds() : treatmentIds;
                countIds = current != null ? current.getCounts() : countIds;
                break;
            case CURRENT:
            case LOADED:
            case RESOLVED:
                // Once any merged request is RESOLVED the aggregate stays RESOLVED; otherwise the
                // newest kind wins, e.g. RESOLVED then LOADED stays RESOLVED, LOADED then CURRENT
                // becomes CURRENT.
                reportType = left.kind == Kind.RESOLVED ? Kind.RESOLVED : right.kind;
                experiment = right.experiment;
                break;
        }

        Logger.debug(tag, strings[1] + reportType);

        return new RequestContext(this,
                reportType,
                right.id,
                experiment,
                enabled,
                (right.appVersion == null || right.appVersion.isEmpty()) ? left.appVersion : right.appVersion,
                right.appBundleVersion,
                right.track || left.track,
                right.scope != null ? right.scope : left.scope,
                treatmentIds,
                countIds,
                right.enabled,
                right.bucket,
                right.optinHash,
                right.optinMap);
    }

    /**
     * Picks the resolver by kind and publishes once per call, with a null scope and snapshot when
     * nothing was resolved.
     */
    private void applyRequest(RequestContext context) {
        Logger.debug(tag, strings[7] + context.id);

        ResolvedResult resolved = null;

        switch (context.kind) {
            case STORE:
            case PAUSE:
            case RESUME:
                // Store, pause and resume are not resolved here; reaching this case only logs the
                // kind as a warning.
                resolved = null;
                Logger.warning(tag, strings[6] + context.kind);
                break;
            case CURRENT:
                resolved = resolveCached(context);
                break;
            case LOADED:
                resolved = resolveStored(context);
                break;
            case RESOLVED:
                break;
        }

        if (resolved != null) {
            // getAndSet installs the new snapshot and returns the one it replaced.
            final ExperimentSnapshot old =
                    currentState.getAndSet(resolved.snapshot);
            final boolean paused = sessionStore.get().isPaused();

            // If the resolver handed back the very object already current, null is published in
            // place of the snapshot.
            publishResult(context.id, resolved.scope, paused,
                    (resolved.snapshot == old) ? null : resolved.snapshot, context.optinMap);

            Logger.info(tag, strings[5] + currentState.get().getTags());
            Logger.debug(tag, strings[8]);
        } else {
            publishResult(context.id, null, sessionStore.get().isPaused(), null, context.optinMap);
        }
    }

    /**
     * Records the request's experiment as an enrollment, then picks which experiment to build
     * from. The stored one wins when the request is untracked and the stored revision is newer, or
     * equal with identical treatment and count ids. Example: incoming revision 4 against stored 5
     * keeps the stored experiment; 5 against 5 with differing ids stores and uses the incoming
     * one.
     */
    private ResolvedResult resolveCached(RequestContext context) {
        if (context.experiment == null) {
            Logger.error(tag, strings[11]);
            return null;
        }

        SessionStore sessions = sessionStore.get();

        Experiment chosenExperiment = context.experiment;

        CachedResult enrollment = new CachedResult(endpoint, context.appVersion, context.appBundleVersion,
                config.getAppInfo().key(), config.getAppInfo().version(), chosenExperiment, context.ids, context.seen,
                Clocks.now(), context.succeeded);

        int revision = chosenExperiment.getRevision();

        CachedResult current = sessions.current();

        if (!context.track && current != null && current.getSource() != null
                && (revision < current.getSource().getRevision()
                || (revision == current.getSource().getRevision()
                && ConditionUtil.areEqual(enrollment.getIds(), current.getIds())
                && ConditionUtil.areEqual(enrollment.getCounts(), current.getCounts())))) {
            Logger.debug(tag, strings[9]);
            chosenExperiment = (Experiment) current.getSource();
            // In debug builds the enrollment is stored even when the stored experiment is kept.
            if (BuildConfig.debug) {
                Logger.debug(tag, strings[10]);
                sessions.store(enrollment);
            }
        } else {
            Logger.debug(tag, strings[10]);
            sessions.store(enrollment);
        }

        // Processors are asked about the incoming experiment even when chosenExperiment came from
        // the store; a rejection yields null.
        if (allProcessorsAccept(EventType.ACTIVATE, context.experiment, context.bucket)) {
            // The bucket is derived here with the incoming revision and again inside buildResult
            // with the chosen experiment's revision.
            return buildResult(chosenExperiment, context.scope, enrollment, context.seen,
                    context.enabled, context.bucket.derive(revision), context.optinHash);
        }

        Logger.error(tag, strings[12]);
        return null;
    }

    /**
     * Rebuilds from the stored result rather than the request. Returns null when nothing is
     * stored, when its source is not an Experiment, or when a processor rejects it.
     */
    private ResolvedResult resolveStored(RequestContext context) {
        SessionStore sessions = sessionStore.get();

        CachedResult existing = sessions.current();

        if (existing == null) {
            Logger.verbose(tag, strings[16]);
            return null;
        }

        ContextSource source = existing.getSource();

        if (!(source instanceof Experiment)) {
            Logger.verbose(tag, strings[13]);
            return null;
        }

        ResolvedResult result = null;

        if (allProcessorsAccept(EventType.EVALUATE, source, context.bucket)) {
            Logger.error(tag, strings[14]);
            // The store is read again after the processors answer, since it may have changed while
            // waiting; a missing result or a newer revision abandons this build.
            CachedResult latest = sessions.current();
            if (latest == null || latest.getSource() == null ||
                    latest.getSource().getRevision() > source.getRevision()) {
                return null;
            }
            result = buildResult((Experiment) source, context.scope,
                    existing, context.seen, context.enabled,
                    context.bucket, context.optinHash);
        } else {
            Logger.error(tag, strings[15]);
        }

        return result;
    }

    /**
     * Builds a bucket from the revision, the state store's salt and the device id. Visitor chains
     * fill the instance, value, timestamp and metric collections, the collected SDK parameters are
     * reported, and everything is wrapped into a new Scope2 and ExperimentSnapshot.
     */
    private ResolvedResult buildResult(Experiment enrolled, Scope2 baseline,
                                       CachedResult enrollment, Set<Long> treatmentIds, boolean earlyLock,
                                       Bucket ruleContext, String enrollmentCode) {
        // contents is a new list, so the carried-over instances added below go into it rather than
        // into the list getChanges returned.
        List<VariantInstance> contents = new ArrayList<>(baseline.getChanges());
        Map<Long, VariantInstance> previousInstances = baseline.getExperiments();

        Bucket salted = ruleContext.derive(enrolled.getRevision());
        // The state store is given the experiment's events before its salt is read on the next
        // line.
        stateStore.applyTo(enrolled.getEvents(), salted);
        Bucket ctx = salted.derive(stateStore.salt()).mix(deviceInfo.deviceId());

        Map<Long, VariantInstance> instances = new HashMap<>();
        Map<String, NamedJsonAttribute> overrideValues = new HashMap<>();
        Map<String, NamedJsonAttribute> variantValues = new HashMap<>();
        Map<String, Long> timestamps = new HashMap<>();

        Set<Long> activeIds = new HashSet<>();
        Set<String> xrefs = new HashSet<>();
        List<ExperimentRecord> metrics = new ArrayList<>();

        SdkParametersBuilder outbound = SdkParametersBuilder.newBuilder();

        // Set to 1 when the experiment's targeting fails; it only affects metrics admitted through
        // their requires list.
        int handicap = 0;

        if (!allMatch(enrolled.getTargeting(), ctx)) {
            handicap = 1;
        }

        // Config-value collectors run only when there are no treatment ids or earlyLock is set.
        if (treatmentIds.isEmpty() || earlyLock) {
            attachCollectors(enrolled, overrideValues, timestamps, metrics, ctx, config);
        }

        Set<String> tags = collectKeys(enrolled, treatmentIds, ctx);

        attachVisitors(enrolled, previousInstances, instances, variantValues, activeIds, timestamps, metrics, outbound,
                treatmentIds, ctx, apiKey, enrollmentCode, config);

        for (Condition3 cond : enrolled.getMetrics()) {
            // && binds tighter than ||, so a matching includes list adds the handler even with
            // handicap 1; the requires list counts only when targeting matched.
            if (anyMatch(cond.includes(), ctx) || allMatch(cond.requires(), ctx)
                    && handicap == 0) {
                metrics.add(cond.getHandler());
            }
        }

        // Baseline instances that the visitors did not recreate are kept as plain contents.
        for (Map.Entry<Long, VariantInstance> entry : previousInstances.entrySet()) {
            if (!instances.containsKey(entry.getKey())) {
                contents.add(entry.getValue());
            }
        }

        reporter.report(outbound.build());

        Scope2 updated = new Scope2(instances, contents, -1L);

        // The paused flag is read at build time and frozen into the snapshot.
        ExperimentSnapshot fresh = new ExperimentSnapshot(enrollment, variantValues, overrideValues, timestamps, activeIds,
                treatmentIds, tags, metrics, enrollmentCode,
                sessionStore.get().isPaused(), enrolled.getRevision());

        return new ResolvedResult(this, updated, fresh);
    }

    /**
     * Gives the event to every processor along with a Callback sharing one latch and one flag. It
     * then blocks until the latch count is zero and returns whatever the callbacks left in the
     * flag, which starts true. With no processors the latch starts at zero and true returns at
     * once.
     */
    private boolean allProcessorsAccept(EventType eventType,
                                        ContextSource event, Bucket context) {
        CountDownLatch latch = new CountDownLatch(this.processors.size());
        AtomicBoolean result = new AtomicBoolean(true);
        for (EventListener processor : this.processors) {
            processor.onEvent(eventType, event, context, new Callback(this, latch, result));
        }

        // An interrupt does not end the wait; the loop calls await again until the count is zero.
        while (latch.getCount() > 0) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                continue;
            }
            break;
        }

        return result.get();
    }

    /**
     * A condition counts only when evaluate returns TRUE; null and false are skipped, and an empty
     * list gives false.
     */
    private static boolean anyMatch(List<RuleCondition> conditions,
                                    Bucket context) {
        for (RuleCondition cond : conditions) {
            Boolean found = cond.evaluate(context);
            if (found != null && found) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null or empty list passes; any null or false evaluation fails the whole list.
     */
    private static boolean allMatch(List<RuleCondition> conditions, Bucket context) {
        if (conditions == null)
            return true;

        for (RuleCondition cond : conditions) {
            Boolean found = cond.evaluate(context);
            if (found == null || !found) {
                return false;
            }
        }

        return true;
    }

    /**
     * The same SetFilter and ContextHolder are set on the CollectorState and added to the
     * delegating visitor, so the state and the traversal share one filter and one context holder;
     * the tags come from that state.
     */
    private static Set<String> collectKeys(Experiment experiment, Set<Long> treatments,
                                           Bucket context) {
        CollectorState dest = new CollectorState();
        SetFilter controls = new SetFilter(treatments);
        dest.setControlsVisitor(controls);
        ContextHolder contextVisitor = new ContextHolder(context);
        dest.setContextVisitor(contextVisitor);

        DelegatingVisitor visitor = new DelegatingVisitor(dest);
        visitor.add(controls);
        visitor.add(contextVisitor);
        experiment.accept(visitor);
        return dest.getTags();
    }

    /**
     * Registers the context, treatment-set, active-range, feature-flag and identity filters on the
     * keyed visitor and also hands them to the listeners that use them. All wiring precedes
     * experiment.accept, so every listener holds its filters before the walk starts.
     */
    private static void attachVisitors(Experiment experiment, Map<Long, VariantInstance> originalMap,
                                       Map<Long, VariantInstance> target,
                                       Map<String, NamedJsonAttribute> configs,
                                       Set<Long> resultSet, Map<String, Long> counts,
                                       List<ExperimentRecord> metrics,
                                       SdkParametersBuilder outbound,
                                       Set<Long> treatments, Bucket ctx,
                                       String key, String hash, ApptimizeSettings settings) {
        CollectorVisitor collector =
                new CollectorVisitor(originalMap, target, resultSet, configs, counts, metrics,
                        settings);
        LoggingEventListener setup = new LoggingEventListener();
        FlagUpdateListener flags = new FlagUpdateListener(outbound);
        // setup is chained ahead of a nested chain of collector and flags, and this whole chain is
        // the target of the keyed visitor.
        ChainedVisitor actives = new ChainedVisitor(setup, new ChainedVisitor(collector, flags));
        ContextHolder contextVisitor = new ContextHolder(ctx);
        ActiveRangeFilter active = new ActiveRangeFilter();
        FeatureFlags featureFilter = new FeatureFlags();
        SetFilter controls = new SetFilter(treatments);
        IdentityExperimentInfoMapper mapper = new IdentityExperimentInfoMapper();
        KeyedVisitor visitor = new KeyedVisitor(key, hash, actives);

        visitor.add(contextVisitor);
        visitor.add(controls);
        visitor.add(active);
        visitor.add(featureFilter);
        visitor.add(mapper);

        featureFilter.setActiveVisitor(active);
        featureFilter.setContextVisitor(contextVisitor);
        featureFilter.setControlsVisitor(controls);
        ActiveRangeFilter.setBucket(active, visitor);
        setup.setContextVisitor(contextVisitor);
        setup.setControlsVisitor(controls);
        setup.setFeatureFlags(featureFilter);
        flags.setFeatureFlags(featureFilter);
        collector.setIdentityVisitor(mapper);
        collector.setFeatureFlags(featureFilter);
        experiment.accept(visitor);
    }

    /**
     * Walks the experiment with an accept-all visitor carrying a context holder and identity
     * mapper, letting CollectorSetup fill configs, counts and metrics.
     */
    private static void attachCollectors(Experiment experiment, Map<String, NamedJsonAttribute> configs,
                                         Map<String, Long> counts,
                                         List<ExperimentRecord> metrics, Bucket ctx,
                                         ApptimizeSettings settings) {
        CollectorSetup setup = new CollectorSetup(configs, counts, metrics, settings);

        IdentityConfigGroupMapper mapper = new IdentityConfigGroupMapper();

        setup.setIdentityVisitor(mapper);

        ContextHolder store = new ContextHolder(ctx);
        setup.setStateVisitor(store);

        AcceptAllVisitor visitor = new AcceptAllVisitor(setup);
        experiment.accept(visitor.add(store).add(mapper));
    }

    /**
     * Hands a PublishTask carrying the id, scope, new snapshot and opt-in map to ThreadDispatcher
     * under this class's tag.
     */
    private void publishResult(int token, Scope2 scope, boolean paused,
                               ExperimentSnapshot newDetails, Map<Integer, Integer> optinCounts) {
        Logger.debug(tag, strings[4] + token);
        ThreadDispatcher.dispatch(tag, new PublishTask(this, token, scope, newDetails, optinCounts));
    }
}
