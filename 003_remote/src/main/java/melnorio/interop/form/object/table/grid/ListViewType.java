/*
 * Grid or pivot view, passed as ChangeMode's last argument.
 */
package melnorio.interop.form.object.table.grid;

public enum ListViewType {
    GRID, PIVOT
}
