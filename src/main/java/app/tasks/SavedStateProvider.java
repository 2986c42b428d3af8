/*
 * Builds the Bundle saved for owner: opcode 0 snapshots the host activity's result registry under
 * fixed keys, and any other opcode returns what androidx.lifecycle.q_2.a produces for owner.
 */
package app.tasks;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Objects;

import registry.ResultRegistry;

import savedstate.StateRegistry;

/** Saves state for the owner object, chosen by the opcode given at construction. */
public final class SavedStateProvider implements StateRegistry.StateProvider {
    public final int opcode;
    public final Object owner;

    public SavedStateProvider(Object owner, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
    }

    @Override
    public final Bundle saveState() {
        switch (this.opcode) {
            case 0:
                HostActivity hostActivity = (HostActivity) this.owner;
                // A null owner or registry fails here with NullPointerException before any bundle
                // content is written.
                Objects.requireNonNull(hostActivity);
                Bundle bundle = new Bundle();
                ResultRegistry result = hostActivity.resultRegistry;
                Objects.requireNonNull(result);
                // Codes and keys both come from keysByCode, codes from its values and keys from
                // its key set.
                bundle.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList<>(result.keysByCode.values()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList<>(result.keysByCode.keySet()));
                // Each list is a fresh copy, so later changes to the registry do not alter the
                // saved bundle.
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList<>(result.launchedKeys));
                // clone gives a shallow copy of the pending results.
                bundle.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", (Bundle) result.pendingResults.clone());
                return bundle;
            default:
                return androidx.lifecycle.q_2.a((androidx.lifecycle.q_2) this.owner);
        }
    }
}
