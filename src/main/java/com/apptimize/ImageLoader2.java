/*
 * Loads bitmaps for URIs by reading a per-app cache directory on disk or downloading them and
 * storing the bytes there. The public entry points fetch and cleanUpCache only queue tasks on the
 * shared executor, and the constructor queues a LoadTask at once; process is the method that
 * resolves one URI. Whatever process obtains, possibly null, it first releases the URI in the
 * UriLatchRegistry and then passes the result to the Callbacks listener. download consults the
 * NetworkChecker before any request and waits on the registry when the URI is blocked. Every disk
 * access relaxes the thread's StrictMode policy and restores the previous one in a finally block.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;

//------------------------------------------------------------------------
//Loads bitmaps from URIs and caches them on disk
//------------------------------------------------------------------------

public class ImageLoader2 {
	/**
	 * Log messages and names used by index below; built once at class load through decode.
	 */
	private static final String[] STRINGS = {
			decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""),
			decode(""), decode(""), decode("")
	};
	private static final String tag = ImageLoader2.class.getSimpleName();

	private ExecutorService executor;
	private Callbacks listener;
	Context context;
	/**
	 * Coordinates downloads of the same URI: download waits on it while a URI is blocked, and
	 * process releases the URI after every attempt, whatever the outcome.
	 */
	private final UriLatchRegistry cache;
	private final NetworkChecker networkGate;

	// Strings are stored XOR-encoded with a rotating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key depends only on the character's position modulo 5, so for example index 7
			// gives 7 % 5 = 2 and uses 83; XOR is its own inverse, so running the same keys over
			// the output restores the input.
			switch (i % 5) {
				case 0:
					key = 69;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 83;
					break;
				case 3:
					key = 64;
					break;
				default:
					key = 86;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the pooled instance, so equal decoded strings share one object.
		return new String(chars).intern();
	}

	public ImageLoader2(Callbacks listener, Context context, ExecutorService executor, NetworkChecker networkGate, UriLatchRegistry cache) {
		this.listener = listener;
		this.context = context;
        this.executor = executor;
        this.networkGate = networkGate;
        this.cache = cache;
        // The task is queued during construction, so the executor must already accept work;
        // ExecutorService.submit throws RejectedExecutionException when it cannot schedule a task.
        this.executor.submit(new LoadTask(this));
	}

	public void fetch(URI uri) {
		executor.submit(new FetchTask(this, uri));
	}

	/**
	 * For local schemes the cached file is tried first, and download is used when it is missing or
	 * cannot be decoded; any other scheme always downloads. The registry is released before the
	 * listener hears of the result, and the listener may receive null.
	 */
	final void process(URI uri) {
		Bitmap bitmap;
		if(isLocalUri(uri)) {
			bitmap = readBitmap(uri);

			if(bitmap != null) {
				cache.release(uri);
				listener.onLoaded(uri, bitmap);
			} else {
				bitmap = download(uri);
				cache.release(uri);
				listener.onLoaded(uri, bitmap);
			}
		} else {
			bitmap = download(uri);
			cache.release(uri);
			listener.onLoaded(uri, bitmap);
		}
	}

	/**
	 * Returns null when the gate reports offline, when the URL is malformed, on a timeout or on
	 * any other I/O error; each case is logged at a different level.
	 */
	private Bitmap download(URI uri) {
		Bitmap bitmap = null;

		//Skip downloading while the network gate says so
        if (networkGate.isOffline()) {
            Logger.debug(tag, STRINGS[3] + uri);
            return null;
        }

		//If the file is already being downloaded we don't start over but wait until it's done
        if (cache.isBlocked(uri)) {
            cache.waitFor(uri);
            // After the wait, the bitmap comes from the file the other download wrote; if that
            // download failed to save anything, this returns null.
            return readBitmap(uri);
        }

		//Download bitmap and save it to disk before returning it
		try {
			AppUtils.tagThreadForTraffic();
			URL url = uri.toURL();
			URLConnection conn = url.openConnection();
        		// Connect and read each get 15000 ms; exceeding either raises
        		// SocketTimeoutException, which the handler below logs only as a warning.
        		conn.setConnectTimeout(15000);
        		conn.setReadTimeout(15000);
        		conn.connect();
			InputStream inputStream = new BufferedInputStream(conn.getInputStream());
			byte[] buffer;
			try {
				// The whole response is read into memory, and the stream is closed in finally even
				// when reading throws.
				buffer = CryptoUtils.readAll(inputStream);
			} finally {
				inputStream.close();
			}
			
			// The bytes are stored before decoding, so data that BitmapFactory cannot decode is
			// still written to disk, while decodeByteArray returns null for it.
			saveToDisk(uri, buffer);
			bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		} catch(MalformedURLException e) {
			Logger.error(tag, STRINGS[4], e);
		} catch(SocketTimeoutException e) {
			Logger.warning(tag, STRINGS[1] + uri);
		} catch(IOException e) {
			Logger.verbose(tag, STRINGS[2], e);
		}

		return bitmap;
	}

	//Attempt to read bitmap from cache on filesystem
	public Bitmap readBitmap(URI uri) {
		final File file = new File(getCacheDir(context), toFileName(uri));
		InputStream stream = null;
		// The previous policy is restored in the finally block on every path, including the early
		// null return when no file exists.
		StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
		Bitmap bitmap;

		try {
    		if (!file.exists()) return null;
    		try {
                stream = new BufferedInputStream(new FileInputStream(file));
                // decodeStream returns null for data that is not an image, so a corrupt cache file
                // also yields null, and process then falls back to download.
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (Exception e) {
                Logger.error(tag, STRINGS[0] + uri, e);
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception ee) {
                }
                return null;
            }
        }
        finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        	return bitmap;
	}

	//Save image contents to file
	public void saveToDisk(URI uri, byte[] contents) {
		FileChannel channel = null;
		StrictMode.ThreadPolicy threadPolicy;
		// FileOutputStream replaces an existing file; if the cache directory was never created
		// with ensureCacheDir, opening fails and the error is only logged.
		final File file = new File(getCacheDir(context), toFileName(uri));

		try {
			threadPolicy = StrictMode.allowThreadDiskWrites();
			try {
				channel = new FileOutputStream(file).getChannel();
				channel.write(ByteBuffer.wrap(contents));
			} finally {
				if (channel != null) {
					channel.close();
				}
				StrictMode.setThreadPolicy(threadPolicy);
			}
		} catch(Exception e) {
			Logger.error(tag, STRINGS[5] + uri, e);
		}
	}

	/**
	 * Checks only that the file exists, without decoding it.
	 */
	boolean contains(URI uri) {
		return new File(getCacheDir(context), toFileName(uri)).exists();
	}

	public boolean isLocalUri(URI uri) {
		String scheme = uri.getScheme();
		// A URI with no scheme makes getScheme return null, and the equals call then throws
		// NullPointerException.
		return (scheme.equals(STRINGS[7]) || scheme.equals(STRINGS[6]));
	}

	//Get cache directory
	public static File getCacheDir(Context context) {
		File directory;
		StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();

		try {
			// Only builds the path under the app's files directory; the directory itself is
			// created by ensureCacheDir.
			directory = new File(context.getFilesDir().getPath(), STRINGS[8]);
		} finally {
			StrictMode.setThreadPolicy(threadPolicy);
		}

		return directory;
	}

	//Create cache directory if it doesn't exist
	final void ensureCacheDir() {
		StrictMode.ThreadPolicy threadPolicy;
		threadPolicy = StrictMode.allowThreadDiskWrites();
		try {
			// mkdir creates one level only and returns false when the directory already exists;
			// its result is ignored.
			getCacheDir(context).mkdir();
		} finally {
			StrictMode.setThreadPolicy(threadPolicy);
		}
	}

	//Function to escape the filename from URL
	String toFileName(URI uri) {
		return uri.toString().replace('/', '_');
	}

	public void cleanUpCache(Set<URI> retained) {
        // The set is handed to the task without a copy here, so the cleanup sees any later changes
        // the caller makes to it.
        executor.submit(new CacheCleanupRunnable(this, retained));
	}
}
