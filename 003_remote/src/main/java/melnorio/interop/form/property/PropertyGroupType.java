/*
 * Aggregations SUM, MAX and MIN, as passed to ChangeMode requests.
 */
package melnorio.interop.form.property;

public enum PropertyGroupType {
    SUM, MAX, MIN
}
