/*
 * Runs a transport built from a WebSocketFactory, opening or closing it according to the offline,
 * active, enabled and closed flags, and routes server commands to the session state, the settings
 * store and a registered listener. Each flag change leads to the synchronized tryStart or to
 * disconnectTransport, so the flags share one monitor. Incoming messages enter through
 * handleCommand, which picks a branch by comparing the command field with entries of the string
 * table. Outgoing JSON is wrapped by sendMessage, sent raw on the transport, or held in a small
 * queue until a drain command arrives.
 */
package com.apptimize;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncController
  implements Component
{
  public static int debugLevel;
  private static final String[] strings;
  static final String logTag;
  final String appKey;
  final String apiHost;
  final LogListener transport;
  final String installId;
  private final String userId;
  private final SessionState sessionState;
  private final SettingsStore settings;
  private final ConfigFetcher startJob;
  final ConfigFetcher syncTask;
  /**
   * Starts at construction time; applyServerTime compares incoming dates with it.
   */
  final AtomicReference<Date> lastServerTime = new AtomicReference<>(new Date());
  ApptimizeSettings config;
  /**
   * Holds messages from queueOrSend until queueDrained is set; it is created with a capacity
   * argument of 10.
   */
  private final LruCache<JSONObject> pendingQueue = new LruCache<>(10);
  EventListener listener;
  /**
   * Read and written only through the synchronized accessors, so the unsynchronized queueOrSend
   * sees the value that handleCommand sets under the monitor.
   */
  private boolean queueDrained = false;
  private boolean enabled = true;
  private boolean offline;
  /**
   * Once start sets this, tryStart returns at once, so no later flag change can reconnect.
   */
  private boolean closed = false;
  private boolean active;
  /**
   * Makes the host and user log lines and the optional notice appear only on this controller's
   * first connection attempt.
   */
  private boolean announced = false;
  private boolean verbose;
  
  public SyncController(String appKey, String installId, String apiHost, String userId, WebSocketFactory socketFactory, SessionState sessionState, ApptimizeSettings settings, boolean offline, boolean active, boolean verbose)
  {
    int level = debugLevel;
    this.appKey = appKey;
    this.installId = installId;
    this.apiHost = apiHost;
    this.userId = userId;
    transport = new LogListener(userId, socketFactory, new TransportCallback(this, null), settings);
    this.sessionState = sessionState;
    this.settings = settings.getSettingsStore();
    // config must be assigned before createJob and createScheduler run, because both call
    // config.getThreadGuard().
    config = settings;
    this.offline = offline;
    this.active = active;
    this.verbose = verbose;
    startJob = createJob();
    syncTask = createScheduler();
    // Registers a StoreListener over this controller so that session state changes reach it.
    sessionState.addListener(new StoreListener(this, null));
    if (level != 0) {
      InitCounter.count++;
    }
  }
  
  public synchronized void flush()
  {
    tryStart();
  }
  
  private synchronized void setQueueDrained(boolean value)
  {
    queueDrained = value;
  }
  
  private synchronized boolean isQueueDrained()
  {
    return queueDrained;
  }
  
  public void attach(ActivityLifecycle lifecycle)
  {
    lifecycle.setLifecycleListener(new LifecycleCallback(this, null));
  }
  
  public void setListener(EventListener eventListener)
  {
    listener = eventListener;
  }
  
  /**
   * Returns the later of the two times in milliseconds. Example: a stored 1000 and a date of 1500
   * enable syncing and return 1500, while a date of 900 returns 1000 and changes nothing.
   */
  public long applyServerTime(Date date)
  {
    Logger.verbose(logTag, strings[70] + lastServerTime.get().getTime() + strings[71] + date.getTime());
    if (date.after(lastServerTime.get()))
    {
      setEnabled(true);
      return date.getTime();
    }
    return lastServerTime.get().getTime();
  }
  
  /**
   * With true the transport disconnects and, at debugLevel zero, nothing more happens. With false,
   * or with a nonzero debugLevel, tryStart runs, and tryStart connects only while enabled is
   * false.
   */
  synchronized void setEnabled(boolean value)
  {
    Logger.verbose(logTag, strings[10] + value);
    enabled = value;
    if (value)
    {
      disconnectTransport();
      if (debugLevel == 0) {
        return;
      }
    }
    tryStart();
  }
  
  /**
   * Repeating the current value returns early, so nothing is disconnected or reconnected
   * needlessly. Going offline disconnects, and coming back online retries tryStart.
   */
  public synchronized void setOffline(boolean value)
  {
    if (offline == value) {
      return;
    }
    offline = value;
    if (value)
    {
      disconnectTransport();
      if (debugLevel == 0) {
        return;
      }
    }
    tryStart();
  }
  
  /**
   * Going active retries tryStart and going inactive disconnects; with a nonzero debugLevel the
   * active branch also falls through to the disconnect.
   */
  public synchronized void setActive(boolean value)
  {
    if (active == value) {
      return;
    }
    active = value;
    if (value)
    {
      tryStart();
      if (debugLevel == 0) {
        return;
      }
    }
    disconnectTransport();
  }
  
  /**
   * Sets closed instead of starting anything, so after this call tryStart never connects again for
   * this instance.
   */
  public synchronized void start()
  {
    closed = true;
    disconnectTransport();
  }
  
  private void disconnectTransport()
  {
    transport.disconnect();
  }
  
  /**
   * Connects only when the controller is not closed, not offline, active, and enabled is false;
   * any other mix leaves the transport as it is. The callers are synchronized too and the monitor
   * is reentrant, so no flag can change during the check.
   */
  private synchronized void tryStart()
  {
    if ((closed) || (offline)) {
      return;
    }
    if ((!enabled) && (active))
    {
      if (!announced)
      {
        String message = String.format(strings[33], apiHost);
        Logger.info(logTag, message);
        if (verbose) {
          sendNotice(strings[35]);
        }
        Logger.info(logTag, strings[34] + userId);
        announced = true;
      }
      transport.connect();
    }
  }
  
  /**
   * Each recognised command is handled and, at debugLevel zero, returns; with a nonzero level,
   * control falls through to the later comparisons. A command that matches none of them reaches
   * the bottom, where it is logged at debug level and the connection is reset.
   */
  public void handleCommand(JSONObject message, ApptimizeSettings experimentSettings)
  {
    int level = debugLevel;
    String command = message.optString(strings[55]);
    if (command == null)
    {
      Logger.error(logTag, strings[59]);
      transport.resetConnection();
      if (level == 0) {
        return;
      }
    }
    if (command.equals(strings[53]))
    {
      sessionState.clear();
      if (listener == null) {
        return;
      }
      listener.onUpdated();
      if (level == 0) {
        return;
      }
    }
    if (command.equals(strings[44]))
    {
      logMessage(message);
      if (level == 0) {
        return;
      }
    }
    if (command.equals(strings[47]))
    {
      // rejectCommand always throws, so this command passes an UnsupportedOperationException up to
      // the caller of handleCommand.
      rejectCommand(message);
      if (level == 0) {
        return;
      }
    }
    if (command.equals(strings[54]))
    {
      clearStore();
      if (level == 0) {
        return;
      }
    }
    if (command.equals(strings[56])) {
      return;
    }
    // When a settings store exists, only a reload happens; without one, the start job is called
    // instead.
    if (command.equals(strings[48]))
    {
      if (settings != null)
      {
        settings.reload();
        if (level == 0) {
          return;
        }
      }
      startJob.call(strings[40]);
      if (level == 0) {
        return;
      }
    }
    if (command.equals(strings[67]))
    {
      if (listener == null)
      {
        Logger.warning(logTag, strings[41]);
        if (level == 0) {
          return;
        }
      }
      listener.onEventMessage(message);
      if (level == 0) {
        return;
      }
    }
    if (command.equals(strings[63]))
    {
      if (listener == null)
      {
        Logger.warning(logTag, strings[64]);
        if (level == 0) {
          return;
        }
      }
      listener.onConnectMessage(message);
      if (level == 0) {
        return;
      }
    }
    if (command.equals(strings[43]))
    {
      if (listener == null)
      {
        Logger.warning(logTag, strings[62]);
        if (level == 0) {
          return;
        }
      }
      listener.onResetMessage(message);
      if (level == 0) {
        return;
      }
    }
    if (command.equals(strings[38]))
    {
      if (listener == null)
      {
        Logger.warning(logTag, strings[37]);
        if (level == 0) {
          return;
        }
      }
      listener.onStatusMessage(message);
      if (level == 0) {
        return;
      }
    }
    if (command.equals(strings[51]))
    {
      if (listener == null)
      {
        Logger.warning(logTag, strings[36]);
        if (level == 0) {
          return;
        }
      }
      // Setup messages also trigger onUpdated, which the other listener forwards do not.
      listener.onSetupMessage(message);
      listener.onUpdated();
      if (level == 0) {
        return;
      }
    }
    // Marks the queue as drained before draining it, so messages queued from then on go straight
    // out through sendMessage.
    if (command.equals(strings[46]))
    {
      setQueueDrained(true);
      ErrorReporter.flushCache();
      drainQueue();
      if (level == 0) {
        return;
      }
    }
    if (command.equals(strings[66]))
    {
      if (listener == null)
      {
        Logger.warning(logTag, strings[52]);
        if (level == 0) {
          return;
        }
      }
      listener.onConnectedMessage(message);
      if (level == 0) {
        return;
      }
    }
    if (command.equals(strings[57])) {
      try
      {
        // Parses the experiment and applies it to the session, then sends a batch for its rules.
        // The batch is bucketed with the session's user ids and attributes, the current clock and
        // -1.
        Experiment experiment = Experiment.fromJson(message.getJSONObject(strings[68]), experimentSettings);
        sessionState.applyExperiment(experiment);
        sendBatch(experiment.getRuleList(), new Bucket(sessionState.getUserId(), sessionState.getAnonymousUserId(), sessionState.getUserAttributes(), sessionState.getDeviceAttributes(), sessionState.getAppAttributes(), Clocks.now(), -1));
        return;
      }
      catch (ExperimentException e)
      {
        Logger.error(logTag, strings[69], e);
        return;
      }
      catch (JSONException e)
      {
        Logger.error(logTag, strings[65], e);
        if (level == 0) {
          return;
        }
      }
    }
    if (command.equals(strings[49]))
    {
      sendKeys();
      if (level == 0) {
        return;
      }
    }
    if (command.equals(strings[50]))
    {
      // An integer field of exactly 8 closes the controller through start; any other value is
      // logged and the connection is reset. The log names the host only when it differs from
      // DefaultHost.value().
      if (message.optInt(strings[61]) == 8)
      {
        start();
        String hostNote = "";
        if (!DefaultHost.value().equals(transport.getHost())) {
          hostNote = strings[42] + transport.getHost();
        }
        Logger.info(logTag, strings[45] + hostNote + strings[60]);
        if (level == 0) {
          return;
        }
      }
      Logger.debug(logTag, strings[39] + message);
      transport.resetConnection();
      if (level == 0) {
        return;
      }
    }
    Logger.debug(logTag, strings[58] + message);
    transport.resetConnection();
  }
  
  public void refresh()
  {
    settings.reload();
  }
  
  public boolean isConnected()
  {
    return transport.isConnected();
  }
  
  /**
   * Nests the payload one level down inside an envelope with a fixed type field. JSON failures are
   * logged as warnings, not thrown.
   */
  public void sendMessage(JSONObject message)
  {
    JSONObject wrapper = new JSONObject();
    try
    {
      wrapper.put(strings[0], strings[3]);
      wrapper.put(strings[2], message);
      transport.send(wrapper);
    }
    catch (JSONException e)
    {
      Logger.warning(logTag, strings[1], e);
    }
  }
  
  /**
   * Before the drain command, messages go into pendingQueue instead of onto the transport; with a
   * nonzero debugLevel a message is both sent and queued.
   */
  public void queueOrSend(JSONObject message)
  {
    if (isQueueDrained())
    {
      sendMessage(message);
      if (debugLevel == 0) {
        return;
      }
    }
    pendingQueue.add(message);
  }
  
  /**
   * Sends the queued messages in the order getAll returns them; with a nonzero debugLevel it stops
   * after the first.
   */
  private void drainQueue()
  {
    int level = debugLevel;
    for (JSONObject message : pendingQueue.getAll())
    {
      sendMessage(message);
      if (level != 0) {
        break;
      }
    }
  }
  
  public void logMessage(JSONObject message)
  {
    try
    {
      // getString throws JSONException when the field is missing, and that case reaches the
      // warning below.
      String text = message.getString(strings[78]);
      String prefix = strings[76];
      Logger.info(logTag, prefix + text);
    }
    catch (JSONException e)
    {
      Logger.warning(logTag, strings[77], e);
    }
  }
  
  private void rejectCommand(JSONObject message)
  {
    throw new UnsupportedOperationException(strings[11]);
  }
  
  private void clearStore()
  {
    sessionState.clear();
  }
  
  /**
   * Sent at once, skipping the pending queue that sendNotice and sendTimestamp use; the data map
   * becomes a nested JSON object.
   */
  public void sendEvent(String eventName, Payload payload, Map<String, Object> data)
  {
    try
    {
      JSONObject message = new JSONObject();
      message.put(strings[7], strings[4]);
      message.put(strings[9], eventName);
      message.put(strings[6], payload.getKey());
      message.put(strings[8], new JSONObject(data));
      sendMessage(message);
    }
    catch (JSONException e)
    {
      Logger.error(logTag, strings[5]);
    }
  }
  
  public void sendNotice(String text)
  {
    try
    {
      JSONObject message = new JSONObject();
      message.put(strings[23], strings[24]);
      message.put(strings[26], text);
      queueOrSend(message);
    }
    catch (JSONException e)
    {
      Logger.error(logTag, strings[25]);
    }
  }
  
  public void sendTimestamp(long timestamp)
  {
    try
    {
      JSONObject message = new JSONObject();
      message.put(strings[20], strings[18]);
      message.put(strings[17], timestamp);
      queueOrSend(message);
      EventLogger.logMessage(strings[19]);
    }
    catch (JSONException e)
    {
      Logger.error(logTag, strings[16]);
    }
  }
  
  public void sendBatch(List<NodeJsonSource> entries, Bucket bucket)
  {
    int level = debugLevel;
    try
    {
      JSONObject message = new JSONObject();
      message.put(strings[30], strings[32]);
      JSONArray array = new JSONArray();
      for (NodeJsonSource entry : entries)
      {
        Long id = entry.getId();
        // At debugLevel zero, entries without an id are skipped. At a nonzero level, the first
        // entry is added whatever its id and the loop stops.
        if ((id == null) && (level == 0)) {
          continue;
        }
        array.put(new BatchEntry(this, id, entry, bucket));
        if (level != 0) {
          break;
        }
      }
      message.put(strings[31], array);
      sendMessage(message);
    }
    catch (JSONException e)
    {
      Logger.error(logTag, strings[29]);
    }
  }
  
  /**
   * Sends the key set of the default handle's values straight onto the transport, skipping both
   * the sendMessage envelope and the pending queue.
   */
  public void sendKeys()
  {
    int level = debugLevel;
    try
    {
      JSONObject message = new JSONObject();
      message.put(strings[73], strings[72]);
      JSONArray array = new JSONArray();
      for (String key : sessionState.getValues(Handle.defaultHandle()).keySet())
      {
        array.put(key);
        if (level != 0) {
          break;
        }
      }
      message.put(strings[74], array);
      transport.send(message);
    }
    catch (JSONException e)
    {
      Logger.error(logTag, strings[75]);
    }
  }
  
  public void sendVariables()
  {
    int level = debugLevel;
    try
    {
      JSONObject message = new JSONObject();
      message.put(strings[13], strings[15]);
      JSONArray array = new JSONArray();
      // Each registry value is a list of variables, so the outer loop walks the lists and the
      // inner loop adds each variable with its type and default value.
      Iterator iterator = VariableRegistry.getAll().values().iterator();
      while (iterator.hasNext())
      {
        for (ApptimizeVar variable : (List<ApptimizeVar>) iterator.next())
        {
          String type = ApptimizeVarUtils.getType(variable);
          Object defaultValue = ApptimizeVarUtils.getDefaultValue(variable);
          array.put(new VariableEntry(this, variable, type, defaultValue));
          if (level != 0) {
            break;
          }
        }
        if (level != 0) {
          break;
        }
      }
      message.put(strings[14], array);
      transport.send(message);
    }
    catch (JSONException e)
    {
      Logger.error(logTag, strings[12]);
    }
  }
  
  /**
   * Builds a plain fetcher first, so a failed reflective lookup still leaves a usable one; a
   * method that is found is bound by name and replaces it. Both builds use config's thread guard.
   */
  private ConfigFetcher createScheduler()
  {
    ConfigFetcher dispatcher = new MethodBinder(this).build(config.getThreadGuard());
    try
    {
      dispatcher = new MethodBinder(this).bindMethod(strings[22], SyncController.class.getDeclaredMethod("", Date.class)).build(config.getThreadGuard());
    }
    catch (NoSuchMethodException e)
    {
      Logger.info(logTag, strings[21], e);
    }
    return dispatcher;
  }
  
  /**
   * Uses the same fallback as createScheduler but looks up a method that takes no arguments.
   */
  private ConfigFetcher createJob()
  {
    ConfigFetcher fetcher = new MethodBinder(this).build(config.getThreadGuard());
    try
    {
      fetcher = new MethodBinder(this).bindMethod(strings[28], SyncController.class.getDeclaredMethod("")).build(config.getThreadGuard());
    }
    catch (NoSuchMethodException e)
    {
      Logger.info(logTag, strings[27], e);
    }
    return fetcher;
  }
  
  @Override
  public ValueSupplier<Long> createVersionProvider()
  {
    // The version provider is a ZeroSupplier over this controller, and the three Component
    // callbacks below do nothing.
    return new ZeroSupplier(this);
  }
  
  @Override
  public void pause() {}
  
  @Override
  public void notifyChanged() {}
  
  @Override
  public void reload() {}

  static
  {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", ""
    };
    // Sized to 79 to cover indices 0 to 78, the range the methods above use.
    String[] decoded = new String[79];
    for (int index = 0; index < decoded.length; index++)
    {
      char[] chars = encoded[index].toCharArray();
      int pos = 0;
      // each character is XORed with a repeating five-value key
      while (pos < chars.length)
      {
        int key;
        // The key depends on the position modulo 5. For example, position 7 gives 7 % 5 = 2 and so
        // key 42, and position 10 restarts the cycle with 102.
        switch (pos % 5)
        {
        case 0: 
          key = 102;
          break;
        case 1: 
          key = 53;
          break;
        case 2: 
          key = 42;
          break;
        case 3: 
          key = 68;
          break;
        default: 
          key = 103;
          break;
        }
        chars[pos] = (char) (chars[pos] ^ key);
        pos++;
      }
      // Interning lets equal decoded entries share one instance.
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
    // The log tag is the simple class name, set after the table so that both are ready before any
    // instance exists.
    logTag = SyncController.class.getSimpleName();
  }
}
