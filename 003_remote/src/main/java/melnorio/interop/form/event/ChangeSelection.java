/*
 * Selection changes SET, ADD, REMOVE, carried by group object requests.
 */
package melnorio.interop.form.event;

public enum ChangeSelection {
    SET, ADD, REMOVE
}
