/*
 * Empty final class; EncoderC2 casts the value it encodes to it.
 */
package app.logging;

public final class HolderJ4 {
}
