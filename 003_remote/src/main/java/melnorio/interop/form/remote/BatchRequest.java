/*
 * Defines the requests a form batch can carry as serializable objects that are later replayed
 * against a receiver. Each concrete subclass keeps one request's arguments in public final fields,
 * and its make method calls the one Requests method that takes that subclass, passing along an
 * opaque stack value of type S. Adding a request kind therefore means adding both a subclass here
 * and a matching method on Requests, which every receiver must then implement. toString renders
 * any request by reflection through one shared style that prints byte arrays by their length.
 * Unsupported stands in for calls that have no Requests method.
 */
package melnorio.interop.form.remote;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import melnorio.interop.form.UpdateMode;
import melnorio.interop.form.event.ChangeSelection;
import melnorio.interop.form.object.table.grid.ListViewType;
import melnorio.interop.form.order.Scroll;
import melnorio.interop.form.property.EventSource;
import melnorio.interop.form.property.PropertyGroupType;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A form request carried inside a batch; {@link #make} dispatches it to the matching method of a {@link Requests}
 * receiver.
 */
public abstract class BatchRequest implements Serializable {

    /**
     * Double dispatch: the runtime subclass picks which receiver method runs. The stack is never
     * inspected here, only forwarded, and any exception from the receiver propagates out
     * unchanged.
     */
    public abstract <S> void make(Requests<S> requests, S stack) throws Exception;

    @Override
    public String toString() {
        // Fields are read by reflection, so a field added to a subclass shows up with no change
        // here. For example, a ChangeGroupObject with groupID 3 and a 5-byte value renders its
        // value as byte[5], not as five numbers.
        return ReflectionToStringBuilder.toString(this, ArgumentsStyle.INSTANCE);
    }

    // shows byte[] as its length instead of its contents
    private static final class ArgumentsStyle extends ToStringStyle {

        /**
         * Built once and shared by BatchRequest.toString and PropertyOrder.toString, so every
         * request prints in one format.
         */
        static final ArgumentsStyle INSTANCE = new ArgumentsStyle();

        /**
         * The size texts wrap the array length that a summary prints, so a summarized array reads
         * as byte[n]. The short class name drops the package, and the identity hash is left out so
         * that two equal requests print identically.
         */
        private ArgumentsStyle() {
            setUseShortClassName(true);
            setUseIdentityHashCode(false);
            setNullText("null");
            setSizeStartText("byte[");
            setSizeEndText("]");
        }

        @Override
        protected void appendDetail(StringBuffer buffer, String fieldName, byte[] array) {
            // Full detail for a byte array is routed to the summary form. A 16-byte key therefore
            // prints as byte[16] instead of listing its bytes, which keeps logs of serialized keys
            // and values short.
            appendSummary(buffer, fieldName, array);
        }

        @Override
        protected void appendDetail(StringBuffer buffer, String fieldName, Collection<?> coll) {
            // Converting to an array sends each element through the array path. A byte[] element
            // inside a collection thus also prints by its length, and other elements print through
            // their own toString.
            appendDetail(buffer, fieldName, coll.toArray());
        }
    }

    /**
     * Like every request below, the constructor stores array and object arguments by reference
     * without copying them. The fields are final, but the contents of arrays stay changeable by
     * whoever else holds them.
     */
    public static final class ChangeGroupObject extends BatchRequest {
        public final int groupID;
        public final byte[] value;
        public final ChangeSelection changeSelection;

        public ChangeGroupObject(int groupID, byte[] value, ChangeSelection changeSelection) {
            this.groupID = groupID;
            this.value = value;
            this.changeSelection = changeSelection;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.changeGroupObject(stack, this);
        }
    }

    /**
     * Carries a Scroll together with the same ChangeSelection argument that ChangeGroupObject
     * takes, for the group identified by groupID.
     */
    public static final class ScrollGroupObject extends BatchRequest {
        public final int groupID;
        public final Scroll scroll;
        public final ChangeSelection changeSelection;

        public ScrollGroupObject(int groupID, Scroll scroll, ChangeSelection changeSelection) {
            this.groupID = groupID;
            this.scroll = scroll;
            this.changeSelection = changeSelection;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.scrollGroupObject(stack, this);
        }
    }

    /**
     * The three changeSelection arrays are stored as given. Nothing here checks that they have
     * equal lengths or are non-null.
     */
    public static final class SelectAll extends BatchRequest {
        public final int groupID;
        public final int[] changeSelectionProps;
        public final byte[][] changeSelectionColumnKeys;
        public final boolean[] changeSelectionValues;

        public SelectAll(int groupID, int[] changeSelectionProps, byte[][] changeSelectionColumnKeys, boolean[] changeSelectionValues) {
            this.groupID = groupID;
            this.changeSelectionProps = changeSelectionProps;
            this.changeSelectionColumnKeys = changeSelectionColumnKeys;
            this.changeSelectionValues = changeSelectionValues;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.selectAll(stack, this);
        }
    }

    /**
     * focused and columnKey are handed to the receiver unchanged. The three changeSelection arrays
     * have the same shape as in SelectAll and are equally unchecked.
     */
    public static final class ChangePropertyActive extends BatchRequest {
        public final int propertyID;
        public final byte[] columnKey;
        public final boolean focused;
        public final int[] changeSelectionProps;
        public final byte[][] changeSelectionColumnKeys;
        public final boolean[] changeSelectionValues;

        public ChangePropertyActive(int propertyID, byte[] columnKey, boolean focused, int[] changeSelectionProps, byte[][] changeSelectionColumnKeys, boolean[] changeSelectionValues) {
            this.propertyID = propertyID;
            this.columnKey = columnKey;
            this.focused = focused;
            this.changeSelectionProps = changeSelectionProps;
            this.changeSelectionColumnKeys = changeSelectionColumnKeys;
            this.changeSelectionValues = changeSelectionValues;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.changePropertyActive(stack, this);
        }
    }

    /**
     * The action is named by a string SID rather than an int ID. The four arrays are stored
     * without any check that their lengths agree.
     */
    public static final class ExecuteEventAction extends BatchRequest {
        public final String actionSID;
        public final int[] propertyIDs;
        public final byte[][] fullKeys;
        public final EventSource[] eventSources;
        public final byte[][] pushAsyncResults;

        public ExecuteEventAction(String actionSID, int[] propertyIDs, byte[][] fullKeys, EventSource[] eventSources, byte[][] pushAsyncResults) {
            this.actionSID = actionSID;
            this.propertyIDs = propertyIDs;
            this.fullKeys = fullKeys;
            this.eventSources = eventSources;
            this.pushAsyncResults = pushAsyncResults;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.executeEventAction(stack, this);
        }
    }

    /**
     * Shares its exact field shape with CollapseGroupObject. Only the Requests method that make
     * calls tells the two apart, so the class, not a flag, carries the direction.
     */
    public static final class ExpandGroupObject extends BatchRequest {
        public final int groupID;
        public final byte[] value;

        public ExpandGroupObject(int groupID, byte[] value) {
            this.groupID = groupID;
            this.value = value;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.expandGroupObject(stack, this);
        }
    }

    /**
     * Mirrors ExpandGroupObject but dispatches to collapseGroupObject.
     */
    public static final class CollapseGroupObject extends BatchRequest {
        public final int groupID;
        public final byte[] value;

        public CollapseGroupObject(int groupID, byte[] value) {
            this.groupID = groupID;
            this.value = value;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.collapseGroupObject(stack, this);
        }
    }

    /**
     * Instead of a value, this request carries the boolean current, which the receiver interprets.
     */
    public static final class ExpandGroupObjectRecursive extends BatchRequest {
        public final int groupID;
        public final boolean current;

        public ExpandGroupObjectRecursive(int groupID, boolean current) {
            this.groupID = groupID;
            this.current = current;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.expandGroupObjectRecursive(stack, this);
        }
    }

    /**
     * Mirrors ExpandGroupObjectRecursive but dispatches to collapseGroupObjectRecursive.
     */
    public static final class CollapseGroupObjectRecursive extends BatchRequest {
        public final int groupID;
        public final boolean current;

        public CollapseGroupObjectRecursive(int groupID, boolean current) {
            this.groupID = groupID;
            this.current = current;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.collapseGroupObjectRecursive(stack, this);
        }
    }

    /**
     * Carries all orders in one request, as a map from an Integer key to an ordered list. The map
     * and its lists are kept by reference.
     */
    public static final class SetPropertyOrders extends BatchRequest {
        public final Map<Integer, List<PropertyOrder>> orders;

        public SetPropertyOrders(Map<Integer, List<PropertyOrder>> orders) {
            this.orders = orders;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.setPropertyOrders(stack, this);
        }

        /**
         * Must be Serializable itself because instances travel inside a SetPropertyOrders request.
         * Its own toString uses the shared style, so its column key prints by length wherever the
         * order is rendered through toString.
         */
        public static final class PropertyOrder implements Serializable {
            public final int propertyID;
            public final byte[] columnKey;
            public final boolean ascending;

            public PropertyOrder(int propertyID, byte[] columnKey, boolean ascending) {
                this.propertyID = propertyID;
                this.columnKey = columnKey;
                this.ascending = ascending;
            }

            @Override
            public String toString() {
                return ReflectionToStringBuilder.toString(this, ArgumentsStyle.INSTANCE);
            }
        }
    }

    /**
     * Each map entry holds an array of serialized filters. An empty map is a valid argument and is
     * passed through as is.
     */
    public static final class SetUserFilters extends BatchRequest {
        public final Map<Integer, byte[][]> filters;

        public SetUserFilters(Map<Integer, byte[][]> filters) {
            this.filters = filters;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.setUserFilters(stack, this);
        }
    }

    /**
     * Only two ints, both forwarded to setRegularFilter.
     */
    public static final class SetRegularFilter extends BatchRequest {
        public final int groupID;
        public final int filterID;

        public SetRegularFilter(int groupID, int filterID) {
            this.groupID = groupID;
            this.filterID = filterID;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.setRegularFilter(stack, this);
        }
    }

    /**
     * pageSize is a boxed Integer, unlike groupObjectID, so it may be null, and the receiver gets
     * the null unchanged.
     */
    public static final class SetViewFilters extends BatchRequest {
        public final int groupObjectID;
        public final byte[][] filters;
        public final Integer pageSize;

        public SetViewFilters(int groupObjectID, byte[][] filters, Integer pageSize) {
            this.groupObjectID = groupObjectID;
            this.filters = filters;
            this.pageSize = pageSize;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.setViewFilters(stack, this);
        }
    }

    /**
     * Bundles many settings into one request. pageSize is boxed and may be null, while every other
     * scalar is primitive and always has a value. propertyIDs and columnKeys are stored as given,
     * with no check on their lengths.
     */
    public static final class ChangeMode extends BatchRequest {
        public final int groupObjectID;
        public final boolean setGroup;
        public final int[] propertyIDs;
        public final byte[][] columnKeys;
        public final int aggrProps;
        public final PropertyGroupType aggrType;
        public final Integer pageSize;
        public final boolean forceRefresh;
        public final UpdateMode updateMode;
        public final ListViewType listViewType;

        public ChangeMode(int groupObjectID, boolean setGroup, int[] propertyIDs, byte[][] columnKeys, int aggrProps, PropertyGroupType aggrType, Integer pageSize, boolean forceRefresh, UpdateMode updateMode, ListViewType listViewType) {
            this.groupObjectID = groupObjectID;
            this.setGroup = setGroup;
            this.propertyIDs = propertyIDs;
            this.columnKeys = columnKeys;
            this.aggrProps = aggrProps;
            this.aggrType = aggrType;
            this.pageSize = pageSize;
            this.forceRefresh = forceRefresh;
            this.updateMode = updateMode;
            this.listViewType = listViewType;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.changeMode(stack, this);
        }
    }

    /**
     * The event flag is forwarded to setTabActive as is.
     */
    public static final class SetTabActive extends BatchRequest {
        public final int tabID;
        public final boolean event;

        public SetTabActive(int tabID, boolean event) {
            this.tabID = tabID;
            this.event = event;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.setTabActive(stack, this);
        }
    }

    /**
     * componentID names a component, not a group object, and hidden is passed through unchanged.
     */
    public static final class SetUserHidden extends BatchRequest {
        public final int componentID;
        public final boolean hidden;

        public SetUserHidden(int componentID, boolean hidden) {
            this.componentID = componentID;
            this.hidden = hidden;
        }

        @Override
        public <S> void make(Requests<S> requests, S stack) throws Exception {
            requests.setUserHidden(stack, this);
        }
    }

    // stands in for a request that cannot be batched: carried by name, it fails when made
    public static final class Unsupported extends BatchRequest {

        /**
         * Used only to build the exception message.
         */
        private final String name;

        public Unsupported(String name) {
            this.name = name;
        }

        /**
         * Declares no checked exception and always throws UnsupportedOperationException without
         * touching the receiver or the stack. Carrying one in a batch therefore makes the batch
         * fail when this request is made.
         */
        @Override
        public <S> void make(Requests<S> requests, S stack) {
            throw new UnsupportedOperationException(name + " is no request a batch carries: inside a batch, call a view's members only");
        }
    }

    /**
     * There is one method per concrete subclass, each receiving the request object itself so that
     * it can read the fields. S is whatever value the caller passed to make.
     */
    public interface Requests<S> {

        void changeGroupObject(S stack, ChangeGroupObject request) throws Exception;

        void scrollGroupObject(S stack, ScrollGroupObject request) throws Exception;

        void selectAll(S stack, SelectAll request) throws Exception;

        void changePropertyActive(S stack, ChangePropertyActive request) throws Exception;

        void executeEventAction(S stack, ExecuteEventAction request) throws Exception;

        void expandGroupObject(S stack, ExpandGroupObject request) throws Exception;

        void collapseGroupObject(S stack, CollapseGroupObject request) throws Exception;

        void expandGroupObjectRecursive(S stack, ExpandGroupObjectRecursive request) throws Exception;

        void collapseGroupObjectRecursive(S stack, CollapseGroupObjectRecursive request) throws Exception;

        void setPropertyOrders(S stack, SetPropertyOrders request) throws Exception;

        void setUserFilters(S stack, SetUserFilters request) throws Exception;

        void setRegularFilter(S stack, SetRegularFilter request) throws Exception;

        void setViewFilters(S stack, SetViewFilters request) throws Exception;

        void changeMode(S stack, ChangeMode request) throws Exception;

        void setTabActive(S stack, SetTabActive request) throws Exception;

        void setUserHidden(S stack, SetUserHidden request) throws Exception;
    }
}
