/*
 * Loads typefaces from the app's assets and caches each one by its asset path, so repeated views
 * share a single Typeface object.
 */
package org.calbetec.compasspro;

import android.content.Context;
import android.graphics.Typeface;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class FontLoader {
    private static final ConcurrentMap<String,Typeface> cache =
            new ConcurrentHashMap<String,Typeface>() ;

    public static Typeface loadTypeface(final Context context, final String path) {
        // The lock makes the check and the load one step, so two threads cannot load the same path
        // twice.
        synchronized (cache) {
            if (! cache.containsKey(path)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), path);
                    cache.put(path, t);
                }
                catch (final Exception e) {
                    // A failed load is not cached, so the next call for that path tries the asset
                    // again.
                    return null;
                }
            }
            return cache.get(path);
        }
    }
}
