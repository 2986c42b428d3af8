/*
 * Empty final class; EncoderI1 casts the value it encodes to it.
 */
package app.logging;

public final class HolderF5 {
}
