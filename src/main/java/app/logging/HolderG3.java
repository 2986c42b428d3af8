/*
 * Empty final class; EncoderB1 casts the value it encodes to it.
 */
package app.logging;

public final class HolderG3 {
}
