/*
 * Keeps one process-wide OAID state and fills it from several identifier sources. A holder class
 * creates the single instance on the first getInstance call. Six source objects are shared by
 * three chains. The full chain answers getOaid. The provider chain (MSA, manufacturer) and the
 * fallback chain (GAID, TapDB, host app, legacy cache) are fetched in the background by
 * prefetchAllOaids, each guarded by an in-progress flag. Developer and provider values sit in one
 * immutable snapshot that is replaced by compare-and-set loops, and a developer value set there
 * overrides every source in getOaid.
 */
package com.tapsdk.tapad.internal.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.oaid.sources.GaidSource;
import com.tapsdk.tapad.internal.oaid.sources.HostAppOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.LegacyCacheOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.ManufacturerOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.MsaOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.TapDbOaidSource;
import com.tapsdk.tapad.internal.storage.SafeSP;
import com.tapsdk.tapad.internal.utils.AsyncExecutor;
import com.tapsdk.tapad.oaid.impl.OAIDCrypto;
import com.tapsdk.tapad.oaid.impl.OAIDFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * OAID 统一获取入口。
 * <p>
 * 采用 OaidSourceChain 聚合多个 OaidSource，按优先级顺序获取 OAID。
 * 对外提供统一的 getOaid/setDeveloperOaid/getSnapshot API。
 */
public final class OaidHelper {

    /**
     * Cap on dispatched provider fetches; nothing here resets the counter, so after two dispatched
     * attempts later prefetches never retry the provider chain.
     */
    private static final int MAX_PROVIDER_FETCH_ATTEMPTS = 2;

    /**
     * The JVM creates INSTANCE once, on first access to this class, so the singleton needs no
     * locking.
     */
    public static final class Holder {
        static final OaidHelper INSTANCE = new OaidHelper();

        private Holder() {}
    }

    public static OaidHelper getInstance() {
        return Holder.INSTANCE;
    }

    // ── 状态字段 ──
    private final AtomicBoolean providerFetchInProgress = new AtomicBoolean(false);
    /**
     * Counts provider fetches that actually reached the executor; a refused dispatch gives its
     * attempt back.
     */
    private final AtomicInteger providerFetchAttempts = new AtomicInteger(0);
    private final AtomicBoolean fallbackFetchInProgress = new AtomicBoolean(false);
    /**
     * Starts with three empty strings and is only ever swapped whole, so a reader always sees a
     * consistent developer/MSA/manufacturer triple.
     */
    private final AtomicReference<OaidSnapshot> snapshot =
            new AtomicReference<>(new OaidSnapshot("", "", ""));
    /**
     * Mirrors the flag sent to OAIDFactory; in this class only the getter reads it.
     */
    private volatile boolean gaidCollectionAllowed = false;

    // ── 数据源 ──
    private final MsaOaidSource msaSource = new MsaOaidSource();
    /**
     * Each source object appears in the full chain and in one narrower chain, so a value cached
     * during a background prefetch is read back by getOaid through the same instance.
     */
    private final ManufacturerOaidSource manufacturerSource = new ManufacturerOaidSource();
    private final GaidSource gaidSource = new GaidSource();
    private final TapDbOaidSource tapDbSource = new TapDbOaidSource();
    private final HostAppOaidSource hostAppSource = new HostAppOaidSource();
    private final LegacyCacheOaidSource legacyCacheSource = new LegacyCacheOaidSource();

    // ── 源链 ──
    private final OaidSourceChain sourceChain;
    private final OaidSourceChain providerSourceChain;
    private final OaidSourceChain fallbackSourceChain;

    private OaidHelper() {
        sourceChain = new OaidSourceChain.Builder()
                .addSource(msaSource)
                .addSource(manufacturerSource)
                .addSource(gaidSource)
                .addSource(tapDbSource)
                .addSource(hostAppSource)
                .addSource(legacyCacheSource)
                .build();
        providerSourceChain = new OaidSourceChain.Builder()
                .addSource(msaSource)
                .addSource(manufacturerSource)
                .build();
        fallbackSourceChain = new OaidSourceChain.Builder()
                .addSource(gaidSource)
                .addSource(tapDbSource)
                .addSource(hostAppSource)
                .addSource(legacyCacheSource)
                .build();
    }

    // ── 公开 API ──

    /**
     * 主动触发 OAID 预获取，在后台线程获取 OAID：
     * 先 SDK 自带 Provider（MSA / Manufacturer），
     * 若仍无可用 OAID，再尝试 GAID、TapDB、宿主应用与旧缓存源。
     */
    public void prefetchAllOaids(Context context) {
        Context safeContext = safeContext(context);
        if (safeContext == null) return;

        // Copies values the sources already cached into the snapshot, so the emptiness check below
        // does not start a needless fetch.
        refreshProviderOaids();
        prefetchProviderOaids(safeContext);
        // The provider fetch is asynchronous, so getOaid may still be empty here and both chains
        // can run at the same time.
        prefetchFallbackOaids(safeContext);
    }

    /**
     * The application context is used even when an Activity is passed in; with no context at all,
     * prefetch silently does nothing.
     */
    private Context safeContext(Context context) {
        if (context != null) return context.getApplicationContext();
        if (AppContextHolder.appContext != null) return AppContextHolder.appContext;
        return null;
    }

    private void prefetchProviderOaids(Context context) {
        OaidSnapshot current = snapshot.get();
        boolean needsProviderFetch = TextUtils.isEmpty(current.getMsaOaid())
                || TextUtils.isEmpty(current.getManufacturerOaid());
        // A fetch is needed if either provider value is empty; for example, with MSA filled,
        // manufacturer empty and two attempts used, this returns.
        if (!needsProviderFetch || providerFetchAttempts.get() >= MAX_PROVIDER_FETCH_ATTEMPTS) return;
        if (!providerFetchInProgress.compareAndSet(false, true)) return;

        // The attempt is counted inside the compare-and-set guard, so two racing callers cannot
        // both use the last attempt.
        providerFetchAttempts.incrementAndGet();
        boolean dispatched = AsyncExecutor.tryExecuteIO(() -> {
            try {
                // runProviderRefresh is the completion hook that clears the in-progress flag; if
                // prefetchAll throws first, the catch clears it instead, and the attempt stays
                // used.
                providerSourceChain.prefetchAll(context, this::runProviderRefresh);
            } catch (Throwable ignored) {
                providerFetchInProgress.set(false);
            }
        });
        if (!dispatched) {
            providerFetchAttempts.decrementAndGet();
            providerFetchInProgress.set(false);
        }
    }

    /**
     * Copies the freshly cached provider values into the snapshot; the flag is cleared in finally,
     * so a failed refresh cannot block later fetches.
     */
    private void runProviderRefresh() {
        try {
            refreshProviderOaids();
        } catch (Throwable ignored) {
        } finally {
            providerFetchInProgress.set(false);
        }
    }

    private void prefetchFallbackOaids(Context context) {
        // Any non-empty answer, including a developer OAID, makes the fallback fetch unnecessary.
        if (!TextUtils.isEmpty(getOaid())) return;
        if (!fallbackFetchInProgress.compareAndSet(false, true)) return;

        boolean dispatched = AsyncExecutor.tryExecuteIO(() -> {
            try {
                fallbackSourceChain.prefetchAll(context, this::clearFallbackInProgress);
            } catch (Throwable ignored) {
                fallbackFetchInProgress.set(false);
            }
        });
        if (!dispatched) fallbackFetchInProgress.set(false);
    }

    private void clearFallbackInProgress() {
        fallbackFetchInProgress.set(false);
    }

    /**
     * 获取当前最佳 OAID（同步）。
     * 如果开发者手动设置了 OAID（通过 setDeveloperOaid），返回开发者 OAID。
     */
    public String getOaid() {
        // An empty developer value means none was set.
        OaidSnapshot s = snapshot.get();
        if (!s.getDeveloperOaid().isEmpty()) {
            return s.getDeveloperOaid();
        }
        return sourceChain.getBestAvailable();
    }

    /**
     * 获取厂商 OAID 缓存值（不受开发者设置影响）。
     */
    public String getOaidManufacturer() {
        // Reads the source directly, so a developer OAID does not affect this value.
        return manufacturerSource.getCached();
    }

    /**
     * 获取 GAID 缓存值。
     */
    public String getGaid() {
        return gaidSource.getCached();
    }

    /**
     * 开发者手动设置 OAID。
     */
    public void setDeveloperOaid(String oaid) {
        updateDeveloperOaid(OaidValidator.sanitize(oaid));
    }

    /**
     * 设置开发者 OAID，并将其加密缓存到本地。
     */
    public void cacheCustomOaid(String oaid) {
        // Persists only a non-empty sanitized value, encrypted with a key derived from the package
        // name; the plain "oaid" entry is removed only after encryption succeeds.
        String sanitized = OaidValidator.sanitize(oaid);
        updateDeveloperOaid(sanitized);
        if (!TextUtils.isEmpty(sanitized)) {
            SafeSP sp = SafeSP.getSP("tap_cache");
            Context context = AppContextHolder.get();
            if (sp != null && context != null) {
                String encrypted = OAIDCrypto.encrypt(sanitized, OAIDCrypto.deriveKey(context.getPackageName()));
                if (encrypted != null) {
                    sp.putString("td_c7", encrypted);
                    sp.remove("oaid");
                }
            }
        }
    }

    /**
     * Rebuilds from the latest snapshot and retries if another thread swapped it in between, so a
     * concurrent provider refresh is not lost.
     */
    private void updateDeveloperOaid(String oaid) {
        OaidSnapshot current;
        OaidSnapshot updated;
        do {
            current = snapshot.get();
            updated = current.withDeveloperOaid(oaid);
        } while (!snapshot.compareAndSet(current, updated));
    }

    public void setGaidCollectionAllowed(boolean allowed) {
        this.gaidCollectionAllowed = allowed;
        OAIDFactory.setGaidCollectionAllowed(allowed);
    }

    public boolean isGaidCollectionAllowed() {
        return gaidCollectionAllowed;
    }

    /**
     * Refreshes first, so the provider fields match what the sources have cached at call time.
     */
    public OaidSnapshot getSnapshot() {
        refreshProviderOaids();
        return snapshot.get();
    }

    private void refreshProviderOaids() {
        // Source caches are read once, outside the loop; only the snapshot swap is retried.
        String manufacturer = manufacturerSource.getCached();
        String msa = msaSource.getCached();
        OaidSnapshot current;
        OaidSnapshot updated;
        do {
            current = snapshot.get();
            updated = current.withProviderOaids(msa, manufacturer);
        } while (!snapshot.compareAndSet(current, updated));
    }
}
