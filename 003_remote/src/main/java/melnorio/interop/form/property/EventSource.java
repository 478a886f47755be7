/*
 * USER or SYSTEM origin; ExecuteEventAction takes an array of these.
 */
package melnorio.interop.form.property;

public enum EventSource {
    USER, SYSTEM
}
