/*
 * Captures stack traces of live threads, adds the main looper's thread when
 * Thread.getAllStackTraces left it out, and sorts them into two groups. One group holds threads
 * whose id was requested or whose stack names a watched class, and the other holds the rest. Each
 * group is kept in a TreeMap ordered by threadOrder, rendered into one string by formatThreads,
 * and returned together with its count in a StringIntPair. formatStack reports watched-class hits
 * through one shared AtomicBoolean and resets it on every call.
 */
package com.apptimize;

import android.os.Looper;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadDumper {
   /**
    * requestedThreadIds must not be null because contains is called on it; watchForClasses may be
    * null.
    */
   public static StringIntPair captureStacks(final Set<Long> requestedThreadIds, final Set<String> watchForClasses)
   {
      final int flag = DescribedValue.instanceCount;
      // A null watch set becomes an empty set, so no thread is ever marked suspicious.
      final Set<String> scanForClasses = (watchForClasses != null) ? watchForClasses : (Set<String>) new HashSet();
      final Looper mainLooper = Looper.getMainLooper();
      // When getMainLooper returns null, uiThread stays null and the UI-thread branch in
      // formatThreads never matches.
      final Thread uiThread = (mainLooper != null) ? mainLooper.getThread() : null;
      final Map allStackTraces = Thread.getAllStackTraces();
      if (uiThread != null && !allStackTraces.containsKey(uiThread)) {
         allStackTraces.put(uiThread, uiThread.getStackTrace());
      }
      // TreeMap keys are compared only with threadOrder, so two threads that it ranks as equal
      // keep just one entry.
      final Map requestedTraces = new TreeMap(ThreadDumper.threadOrder);
      final Map normalTraces = new TreeMap(ThreadDumper.threadOrder);
      // Reused for every thread; because formatStack resets it first, its value after each call
      // covers only that thread's stack.
      final AtomicBoolean suspicious = new AtomicBoolean();
      for (final Map.Entry entry : (Set<Map.Entry>) allStackTraces.entrySet()) {
         String traceString;
         // A thread with a null or empty stack goes into neither group.
         if (entry.getValue() != null && ((StackTraceElement[])entry.getValue()).length > 0) {
            traceString = formatStack(((StackTraceElement[])entry.getValue()), scanForClasses, suspicious);
            // For example, a requested thread 5 with no watched frames goes to the requested
            // group, and an unrequested thread 9 with a watched class in its stack goes there too.
            if (requestedThreadIds.contains(((Thread)entry.getKey()).getId()) || suspicious.get()) {
               requestedTraces.put(entry.getKey(), traceString);
               if (flag != 0) {
                  normalTraces.put(entry.getKey(), traceString);
               }
            }
            else {
               normalTraces.put(entry.getKey(), traceString);
            }
         }
         if (flag != 0) {
            break;
         }
      }
      // Each count is a map size, so it counts only threads that had a non-empty stack.
      return new StringIntPair(formatThreads(requestedTraces, uiThread), requestedTraces.size(), formatThreads(normalTraces, uiThread), normalTraces.size());
   }
   
   private static String formatThreads(final Map<Thread, String> traces, final Thread uiThread)
   {
      final int flag = DescribedValue.instanceCount;
      final StringBuilder builder = new StringBuilder();
      // Entries come out in threadOrder order, and an entry with an empty trace string is skipped.
      for (final Map.Entry entry : traces.entrySet()) {
         if (entry.getValue() != null && ((String)entry.getValue()).length() > 0) {
            // Compares by reference against the main looper's thread.
            if (entry.getKey() == uiThread) {
               builder.append("");
            }
            builder.append(describeThread((Thread)entry.getKey()));
            builder.append("");
            builder.append((String)entry.getValue());
            builder.append("");
         }
         if (flag != 0) {
            break;
         }
      }
      return builder.toString();
   }
   
   static String describeThread(final Thread thread) {
      // Returns the thread's name and current state after a fixed prefix.
      return ThreadDumper.keys[0] + thread.getName() + " " + thread.getState();
   }
   
   private static String formatStack(final StackTraceElement[] stack, final Set<String> watchForClasses, final AtomicBoolean suspicious) {
      final int flag = DescribedValue.instanceCount;
      // Reset before the early return, so an empty or null stack always leaves the flag false.
      suspicious.set(false);
      if (stack == null || stack.length == 0) {
         return "";
      }
      final StringBuilder result = new StringBuilder();
      StackTraceElement[] array;
      for (int length = (array = stack).length, i = 0; i < length; ++i) {
         final StackTraceElement element = array[i];
         // Puts a separator only between frames, so 3 frames get 2 separators.
         if (result.length() > 0) {
            result.append(ThreadDumper.keys[1]);
         }
         // Needs an exact class-name match; a nested class reported as Outer$Inner does not match
         // Outer.
         if (watchForClasses.contains(element.getClassName())) {
            suspicious.set(true);
         }
         result.append(element.toString());
         if (flag != 0) {
            break;
         }
      }
      return result.toString();
   }

   // Strings are stored XOR-masked and unmasked when the class loads.
   private static String decode(final String encoded) {
      // Uses the same five-position XOR cycle as the other classes, with its own masks, so index 6
      // uses mask 94.
      final char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 81;
               break;
            case 1:
               mask = 94;
               break;
            case 2:
               mask = 122;
               break;
            case 3:
               mask = 17;
               break;
            default:
               mask = 62;
               break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      return new String(chars).intern();
   }
   
   /**
    * Set in the static block below at class load, before captureStacks can use it in its TreeMaps.
    */
   private static Comparator<Thread> threadOrder;
   /**
    * keys[0] is the prefix in describeThread and keys[1] is the separator between frames in
    * formatStack.
    */
   private final static String[] keys = {decode(""),decode("")}
 ;
   
   static {
      ThreadDumper.threadOrder = new ThreadOrdering();
   }
}
