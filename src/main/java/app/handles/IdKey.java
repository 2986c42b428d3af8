/*
 * Wraps an int as a value-compared key: equal values give equal instances and equal hashes.
 */
package app.handles;

import java.util.Arrays;

public final class IdKey {
    public final int value;

    public IdKey(int value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IdKey)) {
            return false;
        }
        return ((IdKey) obj).value == this.value;
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode of one element yields 31 + value, e.g. value 5 hashes to 36.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.value)});
    }
}
