/*
 * Two update modes, AUTO and MANUAL, carried by ChangeMode requests.
 */
package melnorio.interop.form;

public enum UpdateMode {
    AUTO, MANUAL
}
