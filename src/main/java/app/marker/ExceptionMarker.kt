/*
 * Declares a marker interface extending MappedMarker without adding members.
 */
package app.marker

public interface ExceptionMarker : MappedMarker
