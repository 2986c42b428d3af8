/*
 * Empty final class; EncoderA0 casts the value it encodes to it.
 */
package app.logging;

public final class EmptyG {
}
