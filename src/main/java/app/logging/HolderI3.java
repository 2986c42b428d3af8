/*
 * Empty final class; EncoderD1 casts the value it encodes to it.
 */
package app.logging;

public final class HolderI3 {
}
