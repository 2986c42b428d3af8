/*
 * Empty final class; EncoderE1 casts the value it encodes to it.
 */
package app.logging;

public final class HolderJ3 {
}
