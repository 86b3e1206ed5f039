/*
 * Lets threads wait for a URI until another thread finishes it. waitFor blocks on a per-URI
 * CountDownLatch of count 1 until release counts it down. A completed set lets waiters return at
 * once for URIs already released or stored. Creating a latch in waitFor, and marking a URI
 * completed while removing its latch in release, are both done under the lock on mLatches, so a
 * release cannot slip in between. store saves bytes through the downloader and notifies diskCache,
 * and flushPending passes the completed set to the downloader's cleanup.
 */
package com.apptimize;

import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class UriLatchRegistry
{
    private final Map<URI, CountDownLatch> mLatches;
    private final Set<URI> completed;
    final ImageLoader imageLoader;

    UriLatchRegistry(ImageLoader imageLoader)
    {
        this.imageLoader = imageLoader;
        mLatches = new ConcurrentHashMap<>();
        completed = Collections.newSetFromMap(new ConcurrentHashMap<URI, Boolean>());
    }

    public boolean isBlocked(URI uri)
    {
        // The uri is ignored; the answer depends only on the loading-allowed option.
        return !imageLoader.config.getOptions().isLoadingAllowed();
    }

    // Blocks until release(uri) is called for the same URI, unless it already was
    public void waitFor(URI uri)
    {
        CountDownLatch latch;
        synchronized (mLatches)
        {
            if (completed.contains(uri))
            {
                return;
            }
            // Waiters for the same URI share one latch, so a single countDown wakes them all.
            latch = mLatches.get(uri);
            if (latch == null)
            {
                latch = new CountDownLatch(1);
                mLatches.put(uri, latch);
            }
        }

        // Called outside the lock, by every waiter whose URI is not already completed.
        imageLoader.configFetcher.call(STRINGS[2], uri.toString());

        while (latch.getCount() != 0)
        {
            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                Logger.warning(ImageLoader.logTag, STRINGS[1], e);
                // Restores the interrupt flag and returns even though the URI has not been
                // released.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void release(URI uri)
    {
        CountDownLatch latch;
        synchronized (mLatches)
        {
            // The URI is marked completed even when no one is waiting. A later waitFor then
            // returns at once instead of creating a latch that nothing would count down.
            completed.add(uri);
            latch = mLatches.remove(uri);
        }
        if (latch != null)
        {
            // Counted down outside the lock, after the entry has been removed.
            latch.countDown();
        }

        imageLoader.metaFetcher.publishCall(STRINGS[0], imageLoader.createVersionProvider(), new Object[]{uri.toString()});
    }

    void store(URI uri, byte[] bytes)
    {
        // Bytes are saved only when the downloader already holds the URI or the store-all option
        // is on; otherwise they are dropped.
        if (imageLoader.downloader.contains(uri) || imageLoader.config.getOptions().isStoreAllEnabled())
        {
            imageLoader.downloader.saveToDisk(uri, bytes);
            imageLoader.diskCache.onStored(uri);
        }
    }

    void onStored(URI uri) {
        // Marks the URI completed without counting down its latch, so threads already blocked in
        // waitFor are not woken by this.
        completed.add(uri);
    }

    void flushPending() {
        // Cleanup runs when loading is allowed or when a monitor is present and active.
        if (imageLoader.config.getOptions().isLoadingAllowed() || (imageLoader.monitor != null && imageLoader.monitor.isActive()))
            imageLoader.downloader.cleanUpCache(completed);
    }

    private static final String[] STRINGS = decode(new String[]{"", "", ""});

    // XOR-decodes the string table with a five-byte repeating key
    private static String[] decode(String[] encoded)
    {
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int key;
                switch (k % 5)
                {
                    case 0:
                        key = 17;
                        break;
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 86;
                        break;
                    default:
                        key = 10;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            encoded[n] = new String(chars).intern();
        }
        return encoded;
    }
}
