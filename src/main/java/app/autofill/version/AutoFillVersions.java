/*
 * Publishes a one-entry, modifiable set of supported inline autofill UI version strings.
 */
package app.autofill.version;

import java.util.Arrays;
import java.util.HashSet;

public final class AutoFillVersions {
    public static final HashSet<String> AUTOFILL_VERSIONS = new HashSet<>(Arrays.asList(
            "androidx.autofill.inline.ui.version:v1"
    ));
}
