/*
 * Overrides equals and hashCode; EncoderC1 casts the values it encodes to this type.
 */
package app.logging;

public final class KeyH3 {
    @Override
    public final boolean equals(Object object) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
