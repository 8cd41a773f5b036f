/*
 * Gathers environment data for ad requests: device facts from AndroidDeviceFacts, the list of
 * user-installed packages, and location. prefetch starts the work that the flags in a requirements
 * JSON ask for. snapshot later builds a JSON object from what has been cached. When
 * "adn_request_facts" is requested, permission flags inside the facts object replace the plain
 * requirement flags for packages and location. The package query runs on the IO executor. Location
 * work is posted to the main looper as a one-shot request, which ends on the first fix, on timeout
 * or when the provider is disabled. release stops any request and clears the caches.
 */
package com.tapsdk.tapad.internal.platform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.internal.oaid.OaidHelper;
import com.tapsdk.tapad.internal.runtime.AndroidDeviceFacts;
import com.tapsdk.tapad.internal.utils.AsyncExecutor;
import com.tapsdk.tapad.internal.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ADN SDK 的宿主权限聚合入口。
 */
public final class AndroidEnvironmentHost {

    /**
     * Applied after sorting, so the packages kept are the first 512 in alphabetical order.
     */
    private static final int MAX_VISIBLE_USER_PACKAGES = 512;
    private static final int MAX_PACKAGE_NAME_CHARS = 256;
    private static final long LOCATION_TIMEOUT_MS = 30_000L;

    /**
     * Static, so one bound controller is shared by every instance and used for each facts
     * collection.
     */
    private static volatile TapAdCustomController adnController;

    private final Context context;
    private final Handler mainHandler;
    private final AtomicBoolean packageQueryRunning;

    /**
     * Written by the IO thread and read by snapshot on the caller's thread; it is always replaced
     * as a whole unmodifiable list.
     */
    private volatile List<String> visibleUserPackages;
    private volatile LocationSnapshot latestLocation;
    private volatile JSONObject latestAdnRequestFacts;
    /**
     * These two fields are not volatile because they are touched only on the main thread: by
     * posted tasks, the timeout and the listener registered on the main looper.
     */
    private LocationManager locationManager;
    private boolean locationRequestRunning;

    public AndroidEnvironmentHost(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.packageQueryRunning = new AtomicBoolean();
        this.visibleUserPackages = Collections.emptyList();
    }

    public static void bindAdnController(TapAdCustomController controller) {
        adnController = controller;
    }

    public boolean prefetch(JSONObject requirements) {
        if (context == null || requirements == null) return false;
        // This flag decides which permission source governs both packages and location below.
        boolean hasAdnRequestFacts = requirements.optBoolean("adn_request_facts", false);
        JSONObject adnRequestFacts = null;
        if (hasAdnRequestFacts) {
            // Collected synchronously on the caller's thread and cached, so a later snapshot can
            // reuse it.
            adnRequestFacts = AndroidDeviceFacts.collectAdnRequestFacts(context, adnController);
            latestAdnRequestFacts = adnRequestFacts;
            // OAID prefetch failures are swallowed so that the package and location steps still
            // run.
            try {
                OaidHelper.getInstance().prefetchAllOaids(context);
            } catch (Throwable ignored) {
            }
        }
        // With facts requested, packages are allowed only if the facts set
        // media_enable_installed_packages; without facts, this check always allows them.
        boolean canAccessInstalledPackages = !hasAdnRequestFacts
            || adnRequestFacts.optBoolean("media_enable_installed_packages", false);
        if (requirements.optBoolean("installed_packages", false) && canAccessInstalledPackages) {
            prefetchPackages();
        } else if (hasAdnRequestFacts && !canAccessInstalledPackages) {
            // Drops any previously collected list once the facts deny package access.
            visibleUserPackages = Collections.emptyList();
        }
        // The default differs: a missing flag means no inside the facts, but yes in the plain
        // requirements.
        boolean canUseLocation = hasAdnRequestFacts
            ? adnRequestFacts.optBoolean("can_use_location", false)
            : requirements.optBoolean("can_use_location", true);
        if (requirements.optBoolean("location", false) && canUseLocation) {
            // Posted to the main thread because the location fields and listener are confined to
            // it.
            mainHandler.post(this::prefetchLocationOnMain);
        } else if (hasAdnRequestFacts && !canUseLocation) {
            latestLocation = null;
            mainHandler.post(this::stopLocationUpdates);
        }
        // True only means the inputs were usable, not that any data has arrived yet.
        return true;
    }

    public JSONObject snapshot(JSONObject requirements) throws JSONException {
        JSONObject snapshot = new JSONObject();
        if (requirements == null) {
            return snapshot;
        }
        boolean hasAdnRequestFacts = requirements.optBoolean("adn_request_facts", false);
        JSONObject adnRequestFacts = null;
        if (hasAdnRequestFacts) {
            // Reuses the facts from prefetch; if snapshot runs first, it collects them here and
            // caches them.
            adnRequestFacts = latestAdnRequestFacts;
            if (adnRequestFacts == null) {
                adnRequestFacts = AndroidDeviceFacts.collectAdnRequestFacts(context, adnController);
                latestAdnRequestFacts = adnRequestFacts;
            }
            snapshot.put("adn_request_facts", adnRequestFacts);
        }
        boolean canAccessInstalledPackages = !hasAdnRequestFacts
            || adnRequestFacts.optBoolean("media_enable_installed_packages", false);
        if (requirements.optBoolean("installed_packages", false) && canAccessInstalledPackages) {
            // This may be empty if the background package query has not finished.
            snapshot.put("installed_packages", new JSONArray(visibleUserPackages));
        }
        if (requirements.optBoolean("location", false)) {
            // With facts, custom_location is used only when can_use_location is false; when it is
            // true, the cached fix is used. Otherwise there is no geo, and the custom coordinates
            // in the requirements are never consulted.
            if (hasAdnRequestFacts) {
                JSONObject customLocation = adnRequestFacts.optJSONObject("custom_location");
                if (!adnRequestFacts.optBoolean("can_use_location", false) && customLocation != null) {
                    snapshot.put("geo", customLocation);
                    return snapshot;
                }
                if (adnRequestFacts.optBoolean("can_use_location", false)) {
                    LocationSnapshot location = latestLocation;
                    if (location != null) {
                        snapshot.put("geo", location.toJson());
                        return snapshot;
                    }
                }
                return snapshot;
            }
            // Without facts, a custom location built from the requirements takes precedence over
            // any real fix.
            JSONObject customLocation = customLocation(requirements);
            if (customLocation != null) {
                snapshot.put("geo", customLocation);
                return snapshot;
            }
            if (requirements.optBoolean("can_use_location", true)) {
                LocationSnapshot location = latestLocation;
                if (location != null) {
                    snapshot.put("geo", location.toJson());
                }
            }
        }
        return snapshot;
    }

    public void release() {
        mainHandler.post(this::stopLocationUpdates);
        visibleUserPackages = Collections.emptyList();
        latestLocation = null;
        latestAdnRequestFacts = null;
    }

    private void prefetchPackages() {
        // Only one package query runs at a time; the flag is cleared by the task's finally block,
        // on a refused dispatch, or if dispatching throws.
        if (!packageQueryRunning.compareAndSet(false, true)) return;
        try {
            boolean dispatched = AsyncExecutor.tryExecuteIO(() -> {
                try {
                    visibleUserPackages = collectVisibleUserPackages();
                } finally {
                    packageQueryRunning.set(false);
                }
            });
            if (!dispatched) packageQueryRunning.set(false);
        } catch (Throwable ignored) {
            packageQueryRunning.set(false);
        }
    }

    private List<String> collectVisibleUserPackages() {
        if (context == null) return Collections.emptyList();
        try {
            // GET_ACTIVITIES | GET_SERVICES
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(5);
            Set<String> result = new LinkedHashSet<>();
            if (packages != null) {
                for (PackageInfo info : packages) {
                    ApplicationInfo app = info == null ? null : info.applicationInfo;
                    // Keeps non-system apps with a non-blank name of at most 256 characters; the
                    // LinkedHashSet drops duplicate names.
                    if (app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        && info.packageName != null
                        && !info.packageName.trim().isEmpty()
                        && info.packageName.length() <= MAX_PACKAGE_NAME_CHARS) {
                        result.add(info.packageName);
                    }
                }
            }
            List<String> ordered = new ArrayList<>(result);
            // Sorts before the cap: for example, 600 qualifying packages are cut to the first 512
            // names in sort order.
            Collections.sort(ordered);
            ordered = ordered.size() > MAX_VISIBLE_USER_PACKAGES
                ? new ArrayList<>(ordered.subList(0, MAX_VISIBLE_USER_PACKAGES))
                : ordered;
            return Collections.unmodifiableList(ordered);
        } catch (Throwable ignored) {
            // Any failure, such as a package-manager error, produces an empty list rather than a
            // partial one.
            return Collections.emptyList();
        }
    }

    @SuppressLint("MissingPermission")
    private void prefetchLocationOnMain() {
        // The running flag stops overlapping requests until a fix, the timeout or a stop clears
        // it.
        if (context == null || locationRequestRunning) return;
        boolean hasFine = PermissionUtil.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        boolean hasCoarse = PermissionUtil.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        if (!hasFine && !hasCoarse) return;
        try {
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            if (locationManager == null) return;
            String provider = null;
            // GPS needs fine permission and the network provider needs coarse; with only fine
            // granted and GPS off, no provider is chosen and nothing is requested.
            if (hasFine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (hasCoarse && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            if (provider == null) return;
            // The last known fix gives snapshot a value at once, before any fresh update arrives.
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null) {
                latestLocation = LocationSnapshot.from(lastKnown);
            }
            locationRequestRunning = true;
            // With 0 ms and 0 m, the first fix is delivered; the listener then stops updates, so
            // each request is one-shot. Without a fix (GPS indoors) the timeout stops them.
            locationManager.requestLocationUpdates(
                provider,
                0L,
                0F,
                locationListener,
                Looper.getMainLooper()
            );
            mainHandler.postDelayed(locationTimeout, LOCATION_TIMEOUT_MS);
        } catch (Throwable ignored) {
            // Clearing the flag lets a later prefetch try again; the timeout may never have been
            // posted.
            locationRequestRunning = false;
        }
    }

    @SuppressLint("MissingPermission")
    private void stopLocationUpdates() {
        // Safe to call repeatedly; it also cancels the pending timeout, so a finished request's
        // timer cannot stop a later one.
        locationRequestRunning = false;
        mainHandler.removeCallbacks(locationTimeout);
        LocationManager manager = locationManager;
        if (manager == null) return;
        try {
            manager.removeUpdates(locationListener);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Kept as one instance so that removeCallbacks matches the exact runnable that was posted.
     */
    private final Runnable locationTimeout = this::stopLocationUpdates;

    private final LocationListener locationListener = new LocationListener() {
        @Override public void onLocationChanged(Location location) {
            // Records the first fix and then ends the request, which makes each request one-shot.
            if (location != null) latestLocation = LocationSnapshot.from(location);
            stopLocationUpdates();
        }

        @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override public void onProviderEnabled(String provider) {}
        // A disabled provider ends the request early instead of waiting for the timeout.
        @Override public void onProviderDisabled(String provider) { stopLocationUpdates(); }
    };

    /** 不可使用定位且提供了自定义经纬度时，构造自定义定位。 */
    private static JSONObject customLocation(JSONObject requirements) throws JSONException {
        // Builds a location only when can_use_location is false and both coordinates are present;
        // for example, lat 31.2 and lng 121.5 with no accuracy give
        // {"lat":31.2,"lng":121.5,"accuracy":0}.
        if (!requirements.optBoolean("can_use_location", true)
            && requirements.has("custom_location_lat")
            && requirements.has("custom_location_lng")) {
            return new JSONObject()
                .put("lat", requirements.optDouble("custom_location_lat", 0D))
                .put("lng", requirements.optDouble("custom_location_lng", 0D))
                .put("accuracy", requirements.optDouble("custom_location_accuracy", 0D));
        }
        return null;
    }

    /**
     * An immutable copy of a fix's coordinates; the platform's float accuracy is widened to
     * double.
     */
    public static final class LocationSnapshot {
        final double latitude;
        final double longitude;
        final double accuracy;

        public LocationSnapshot(
                double latitude,
                double longitude,
                double accuracy
        ) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
        }

        public static LocationSnapshot from(Location location) {
            return new LocationSnapshot(
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getAccuracy()
            );
        }

        public JSONObject toJson() throws JSONException {
            return new JSONObject()
                    .put("lat", latitude)
                    .put("lng", longitude)
                    .put("accuracy", accuracy);
        }
    }

}
