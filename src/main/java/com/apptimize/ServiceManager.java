/*
 * Keeps a name-to-handler registry and routes tracking calls, messages and tasks to a dispatcher
 * and a messenger handler. Before start, both are no-op objects and every process counts as the
 * service process. start needs the Application context. It installs a file-based process lock, a
 * single-thread executor and a ServiceDispatcher, plus a ServiceMessengerHandler only in the
 * process declared for ApptimizeService. Message and tracking entry points then check the process,
 * logging and reporting WRONG_PROCESS when it is wrong. Tasks run inline on recognised threads or
 * go to the executor, and runSafely wraps a task in the process lock.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class ServiceManager {
    private static final String tag;
    private final ApptimizeSettings.Reporter logger;
    /**
     * A concurrent map, so registrations and lookups from different threads need no extra locking.
     * Registering a name a second time replaces its handler.
     */
    private final Map<String, ServiceHandler> services = new ConcurrentHashMap<>();
    private boolean initialized = false;
    /**
     * Starts as an EmptyTask so that runSafely has a lock object before start. start replaces it
     * with a FileProcessLock.
     */
    private ProcessLock processLock = new EmptyTask();
    private Context context;
    private Dispatcher dispatcher;
    private MessengerHandler messengerHandler;
    private boolean shutdownRequested = false;
    private boolean enabled = false;
    private ExecutorService executor = null;
    /**
     * Id of the thread on which runGuarded and runInBackground run tasks inline. This class only
     * reads it, so it stays 0 unless other code sets it.
     */
    AtomicLong ownerThreadId = new AtomicLong();
    /**
     * Filled on the first isServiceAvailable call after start. serviceChecked records that the
     * cached answer is valid.
     */
    private boolean isServiceProcess = false;
    private boolean serviceChecked = false;
    /**
     * Captured once at construction and passed to the messenger handler and the dispatcher in
     * start.
     */
    private int pid = android.os.Process.myPid();
    /**
     * When true, runGuarded and runInBackground run a task inline and then also submit it to the
     * executor.
     */
    public static boolean controlFlag;
    private static final String[] strings;

    // Decodes the XOR-masked string table.
    static {
        String[] result = new String[9];
        String[] target = result;
        int slot = 0;
        String encoded = "";
        int stage = -1;
        decode: while (true) {
            int currentStage = stage;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] current = buffer;
                    int position = index;
                    while (true) {
                        char ch = current[position];
                        int key;
                        switch (index % 5) {
                            case 0:
                                key = 52;
                                break;
                            case 1:
                                key = 16;
                                break;
                            case 2:
                                key = 81;
                                break;
                            case 3:
                                key = 49;
                                break;
                            default:
                                key = 23;
                                break;
                        }
                        current[position] = (char) (ch ^ key);
                        index++;
                        if (limit != 0) {
                            break;
                        }
                        current = buffer;
                        position = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= index) {
                    String decoded = new String(buffer).intern();
                    switch (currentStage) {
                        case 0:
                            target[slot] = decoded;
                            target = result;
                            slot = 2;
                            encoded = "";
                            stage = 1;
                            continue decode;
                        case 1:
                            target[slot] = decoded;
                            target = result;
                            slot = 3;
                            encoded = "";
                            stage = 2;
                            continue decode;
                        case 2:
                            target[slot] = decoded;
                            target = result;
                            slot = 4;
                            encoded = "";
                            stage = 3;
                            continue decode;
                        case 3:
                            target[slot] = decoded;
                            target = result;
                            slot = 5;
                            encoded = "";
                            stage = 4;
                            continue decode;
                        case 4:
                            target[slot] = decoded;
                            target = result;
                            slot = 6;
                            encoded = "";
                            stage = 5;
                            continue decode;
                        case 5:
                            target[slot] = decoded;
                            target = result;
                            slot = 7;
                            encoded = "";
                            stage = 6;
                            continue decode;
                        case 6:
                            target[slot] = decoded;
                            target = result;
                            slot = 8;
                            encoded = "";
                            stage = 7;
                            continue decode;
                        case 7:
                            target[slot] = decoded;
                            strings = result;
                            tag = ServiceManager.class.getSimpleName();
                            break decode;
                        default:
                            target[slot] = decoded;
                            target = result;
                            slot = 1;
                            encoded = "";
                            stage = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * The dispatcher and messenger handler start as no-op objects so that calls made before start
     * have a target; the NoOpSink receives this manager.
     */
    public ServiceManager(ApptimizeSettings.Reporter logger) {
        this.logger = logger;
        this.dispatcher = new NoOpSink(this);
        this.messengerHandler = new NoOpMessengerHandler();
    }

    /**
     * The dispatcher is refreshed after every registration, both before and after start.
     */
    public void registerService(String name, ServiceHandler serviceHandler) {
        this.services.put(name, serviceHandler);
        this.dispatcher.refresh();
    }

    /**
     * Order matters here. initialized is set before isServiceAvailable runs, because that method
     * answers true without checking while uninitialized. The real process check therefore happens
     * only after the flag is set.
     */
    public void start(Context context) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException(strings[6]);
        }
        this.context = context;
        this.processLock = new FileProcessLock(context, strings[7]);
        this.initialized = true;
        this.executor = Executors.newSingleThreadExecutor();
        // Outside the service process no messenger handler is built and the field is set to null.
        // The dispatcher is still created, using ServiceMessengerHandler.isActive().
        MessengerHandler handler = this.isServiceAvailable()
                ? new ServiceMessengerHandler(this, context, this.logger, this.getProcessId(), this.enabled)
                : null;
        this.messengerHandler = handler;
        this.dispatcher = new ServiceDispatcher(this, context, this.logger, this.getProcessId(), ServiceMessengerHandler.isActive());
        // The dispatcher is initialized last, after the lock, the executor and the handler exist.
        this.dispatcher.initialize();
        Logger.info(tag, strings[5]);
    }

    /**
     * Returns null before start.
     */
    public Messenger getMessenger() {
        return this.initialized ? this.messengerHandler.getMessenger() : null;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Before start this returns true, so track reaches the no-op handler. After start, the first
     * call compares the process name declared for ApptimizeService with the current process name,
     * logs both names and caches the answer. Later calls return the cached value. The first such
     * call happens inside start itself.
     */
    public boolean isServiceAvailable() {
        if (!this.initialized) {
            return true;
        }
        if (!this.serviceChecked) {
            this.isServiceProcess = AppUtils.getServiceProcessName(this.context, ApptimizeService.class.getName())
                    .equals(AppUtils.getCurrentProcessName(this.context));
            this.serviceChecked = true;
            Logger.info(tag, strings[2] + AppUtils.getServiceProcessName(this.context, ApptimizeService.class.getName()));
            Logger.info(tag, strings[1] + AppUtils.getCurrentProcessName(this.context));
        }
        return this.isServiceProcess;
    }

    private int getProcessId() {
        return this.pid;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * After start, a call outside the service process logs an error, reports WRONG_PROCESS with a
     * new exception for the stack trace, and returns false. Before start it returns true.
     */
    public boolean ensureAvailable() {
        if (!this.isServiceAvailable()) {
            Logger.error(tag, strings[0], new Exception());
            this.logger.report(EventType2.WRONG_PROCESS, new Exception());
            return false;
        }
        return true;
    }

    /**
     * The lock is held for the whole task and released in finally even if the task throws. An
     * IOException thrown inside the try is logged, reported as IO_ERROR and not rethrown. If lock
     * itself throws, the task is skipped and unlock is not called.
     */
    public void runSafely(GuardedTask guardedTask) {
        try {
            this.processLock.lock();
            try {
                guardedTask.run();
            } finally {
                this.processLock.unlock();
            }
        } catch (IOException e) {
            Logger.error(tag, strings[8], e);
            this.logger.report(EventType2.IO_ERROR, e);
        }
    }

    /**
     * Forwards unchanged to dispatcher.recordEvent, with no initialization or process check.
     */
    public void recordWithSupplier(String type, String uuid, ValueSupplier<Long> supplier, Object[] args) {
        this.dispatcher.recordEvent(type, uuid, supplier, args);
    }

    /**
     * Forwards the same arguments to dispatcher.dropEvent, also with no checks.
     */
    public void recordAsync(String type, String uuid, ValueSupplier<Long> supplier, Object[] args) {
        this.dispatcher.dropEvent(type, uuid, supplier, args);
    }

    /**
     * Outside the service process after start this silently does nothing, without the logging that
     * ensureAvailable adds.
     */
    public void track(String type, String uuid, Object... args) {
        if (this.isServiceAvailable()) {
            this.messengerHandler.track(type, uuid, args);
        }
    }

    /**
     * Ignored before start. After start, a call from the wrong process is logged and reported,
     * then dropped.
     */
    public void trackValue(String type, ValueSupplier<Long> supplier) {
        if (!this.initialized) {
            return;
        }
        if (!this.ensureAvailable()) {
            return;
        }
        this.messengerHandler.trackValue(type, supplier);
    }

    public void register(DispatchListener dispatchListener) {
        this.dispatcher.setListener(dispatchListener);
    }

    /**
     * Pausing flushes the dispatcher; resuming calls the dispatcher's start.
     */
    public void pause() {
        Logger.info(tag, strings[3]);
        this.dispatcher.flush();
    }

    public void resume() {
        Logger.info(tag, strings[4]);
        this.dispatcher.start();
    }

    public int getCount() {
        return this.dispatcher.getCount();
    }

    /**
     * Only the first call pauses the dispatcher; later calls do nothing.
     */
    public void shutdown() {
        if (!this.shutdownRequested) {
            this.shutdownRequested = true;
            this.dispatcher.pause();
        }
    }

    /**
     * A message is handled only after start and only in the service process.
     */
    void handleMessage(Message message) {
        if (!this.initialized) {
            return;
        }
        if (!this.ensureAvailable()) {
            return;
        }
        this.messengerHandler.handleMessage(message);
    }

    void sendMessage(Message message) {
        if (!this.initialized) {
            return;
        }
        if (!this.ensureAvailable()) {
            return;
        }
        // The true flag is passed to forwardMessage on every send.
        this.messengerHandler.forwardMessage(message, true);
    }

    /**
     * Returns null for a name that was never registered.
     */
    ServiceHandler findService(String name) {
        return this.services.get(name);
    }

    // Runs inline on threads that are already safe to use, otherwise hands off to the executor.
    void runGuarded(GuardedTask guardedTask) {
        // A task runs inline in four cases, checked in order: before start, on the owner thread,
        // on the messenger handler's thread, or on a thread the dispatcher accepts. The null check
        // is needed because start leaves the messenger handler null outside the service process.
        // On any other thread the task goes to runInBackground.
        long id = Thread.currentThread().getId();
        if (!this.initialized
                || id == this.ownerThreadId.get()
                || (this.messengerHandler != null && this.messengerHandler.isHandlerThread(id))
                || this.dispatcher.isAvailable(id)) {
            guardedTask.run();
            if (!controlFlag) {
                return;
            }
        }
        this.runInBackground(guardedTask);
    }

    /**
     * Before start the task is dropped without running. On the owner thread it runs inline.
     * Otherwise it is wrapped in a BackgroundTask and queued on the single-thread executor, so
     * queued tasks run one at a time in submission order.
     */
    public void runInBackground(GuardedTask guardedTask) {
        if (this.initialized) {
            long id = Thread.currentThread().getId();
            if (id == this.ownerThreadId.get()) {
                guardedTask.run();
                if (!controlFlag) {
                    return;
                }
            }
            this.executor.submit(new BackgroundTask(this, guardedTask));
        }
    }
}
