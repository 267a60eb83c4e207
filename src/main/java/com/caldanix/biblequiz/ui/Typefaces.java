package com.caldanix.biblequiz.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each asset font once and keeps it, since createFromAsset is slow and leaks on old
 * platforms.
 */
public class Typefaces
{
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * Returns the typeface in assetPath, or null (logged) when it cannot be loaded.
     */
    public static Typeface get(Context context, String assetPath)
    {
        synchronized (cache)
        {
            if (!cache.containsKey(assetPath))
            {
                try
                {
                    cache.put(assetPath, Typeface.createFromAsset(context.getAssets(), assetPath));
                }
                catch (Exception e)
                {
                    Log.e("Typefaces", "Could not get typeface '" + assetPath + "'", e);
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
