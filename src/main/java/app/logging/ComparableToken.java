/*
 * Declares only equals and hashCode overrides, with no fields or constructors.
 */
package app.logging;

public final class ComparableToken {
    @Override
    public final boolean equals(Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
