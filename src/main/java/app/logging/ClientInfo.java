/*
 * Collects the app's identity for log uploads. The package name and version are read from the
 * Context right away. Two lookups are submitted to the background executor at construction, so
 * their results may be ready by the time LogUploadTask reads them.
 */
package app.logging;

import android.content.Context;

import lookups.StoreLookup;
import lookups.VersionLookup;
import support.AppInfo;
import support.BackgroundExecutor;
import support.SettingsStore;
import tasks.AsyncResult;
import wiring.TransportHolder;

import java.util.HashMap;
import java.util.Objects;

public final class ClientInfo {
    /**
     * Locale tags shared by every instance. LogUploadTask fills this once while holding the lock
     * on ClientInfo.class and reuses it afterwards.
     */
    public static ArrayFrozenList cachedLocales;
    public final String appVersion;
    public final HashMap cache = new HashMap<>();
    public final AsyncResult fallbackSource;
    public final String key;
    public final TransportHolder transportHolder;
    public final String packageName;
    public final AsyncResult primarySource;
    public final SettingsStore store;


    public ClientInfo(final Context context, final SettingsStore store, final TransportHolder transportHolder, final String key) {
        this.packageName = context.getPackageName();
        this.appVersion = AppInfo.getVersion(context);
        this.store = store;
        this.transportHolder = transportHolder;
        this.key = key;
        this.primarySource = BackgroundExecutor.getInstance().submit(new VersionLookup(key, 1));
        final BackgroundExecutor executor = BackgroundExecutor.getInstance();
        // A null store fails here with NullPointerException, after the version lookup has already
        // been submitted.
        Objects.requireNonNull(store);
        this.fallbackSource = executor.submit(new StoreLookup(store, 1));
    }
}
