/*
 * Looks the request code up in keyForCode, then hands the value to that key's callback or, lacking
 * a callback, parks it in parsedPendingResults.
 */
package app.tasks;

import contracts.Contract;

import registry.ResultCallback;
import registry.ResultRegistry;

/** Delivers a result to the callback registered for the request code, or stores it until one is registered. */
public final class RegistryDeliverer implements Runnable {
    public final HostActivity.Holder registry;
    public final int requestCode;
    public final Contract.ResultHolder result;

    public RegistryDeliverer(HostActivity.Holder registry, int requestCode, Contract.ResultHolder result) {
        this.registry = registry;
        this.requestCode = requestCode;
        this.result = result;
    }

    @Override
    public final void run() {
        ResultRegistry registry = this.registry;
        int requestCode = this.requestCode;
        Object value = this.result.value;
        // An unknown request code has no key, so the result is dropped.
        String key = (String) registry.keyForCode.get(requestCode);
        if (key != null) {
            ResultRegistry.CallbackEntry entry = (ResultRegistry.CallbackEntry) registry.callbacks.get(key);
            if (entry != null) {
                ResultCallback callback = entry.callback;
                if (callback != null) {
                    // Removing the key from launchedKeys both checks and consumes the launch, so a
                    // second delivery for the same key, or one for a key never launched, is
                    // dropped.
                    if (registry.launchedKeys.remove(key)) {
                        callback.onResult(value);
                    }
                    return;
                }
            }
            // The raw pending entry for the key is discarded in favour of the already parsed
            // value.
            registry.pendingResults.remove(key);
            registry.parsedPendingResults.put(key, value);
        }
    }
}
