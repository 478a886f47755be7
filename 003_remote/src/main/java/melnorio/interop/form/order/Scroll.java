/*
 * Scroll targets HOME and END, carried by ScrollGroupObject requests.
 */
package melnorio.interop.form.order;

public enum Scroll {
    HOME, END
}
