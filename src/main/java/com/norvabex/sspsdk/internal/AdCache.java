/*
 * Keeps cached ads grouped by slot type, each group a TreeSet ordered by CachedAdComparator, and
 * hands out the first usable full-screen ad. Both methods lock the AdCache instance, so an add and
 * a lookup on different threads do not interleave.
 */
package com.norvabex.sspsdk.internal;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Ad data cache.
 */
public final class AdCache {
    /**
     * Ad cache map.
     * Key: slot type;
     * Value: cached ads.
     */
    public final HashMap<String, TreeSet<CachedAd>> cache = new HashMap<>();

    public synchronized CachedAd getFullScreenAd() {
        long now = System.currentTimeMillis();
        TreeSet<CachedAd> set = cache.get("fullscreen");
        if (set == null) {
            return null;
        }

        // Walks the set in comparator order and drops each invalid or expired entry along the way,
        // so stale ads are purged only when a lookup passes them. Returns the first usable entry,
        // or null once the set runs out.
        Iterator<CachedAd> iterator = set.iterator();
        while (iterator.hasNext()) {
            CachedAd entry = iterator.next();

            if (!entry.item.isValid() || entry.expireTime <= now) {
                iterator.remove();
            } else {
                return entry;
            }
        }

        return null;
    }

    public synchronized void addAd(String slotType, CachedAd ad) {
        TreeSet<CachedAd> set = cache.get(slotType);
        if (set == null) {
            Comparator<CachedAd> comparator = new CachedAdComparator();
            set = new TreeSet<>(comparator);
            cache.put(slotType, set);
        }

        // A TreeSet treats an ad that the comparator ranks equal to an existing one as a
        // duplicate, so that ad is not added.
        set.add(ad);
    }
}
