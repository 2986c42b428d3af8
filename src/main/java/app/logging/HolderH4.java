/*
 * Empty final class with no fields or methods of its own.
 */
package app.logging;

public final class HolderH4 {
}
