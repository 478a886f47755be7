/*
 * Tests BatchRequest through a proxy that records every Requests call as method name, stack and
 * request. One instance of each of the sixteen kinds from allKinds is replayed directly and after
 * a serialization round trip, and toString is checked for its format. Unsupported is shown to
 * throw before it reaches any receiver method. JUnit makes a new test object per method, so calls
 * starts empty in every test.
 */
package melnorio.interop.form.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melnorio.interop.form.UpdateMode;
import melnorio.interop.form.event.ChangeSelection;
import melnorio.interop.form.object.table.grid.ListViewType;
import melnorio.interop.form.order.Scroll;
import melnorio.interop.form.property.EventSource;
import melnorio.interop.form.property.PropertyGroupType;
import org.junit.Test;

public class BatchRequestTest {

    /**
     * Any object would do; the tests only check that it comes back unchanged as the first
     * argument.
     */
    private static final Object STACK = "stack";

    private final List<Object[]> calls = new ArrayList<>();

    /**
     * args[0] is the stack and args[1] the request, and every proxied call returns null.
     */
    @SuppressWarnings("unchecked")
    private final BatchRequest.Requests<Object> recorder = (BatchRequest.Requests<Object>) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{BatchRequest.Requests.class},
            (proxy, method, args) -> {
                calls.add(new Object[]{method.getName(), args[0], args[1]});
                return null;
            });

    /**
     * Builds new objects on each call, sharing the keys, props and values arrays among them; index
     * 9 is SetPropertyOrders, which the toString test uses.
     */
    private static List<BatchRequest> allKinds() {
        byte[][] keys = {new byte[2], new byte[3]};
        int[] props = {1, 2};
        boolean[] values = {true, false};
        return List.of(
                new BatchRequest.ChangeGroupObject(1, new byte[4], ChangeSelection.SET),
                new BatchRequest.ScrollGroupObject(1, Scroll.HOME, ChangeSelection.ADD),
                new BatchRequest.SelectAll(1, props, keys, values),
                new BatchRequest.ChangePropertyActive(2, new byte[1], true, props, keys, values),
                new BatchRequest.ExecuteEventAction("act", props, keys, new EventSource[]{EventSource.USER}, keys),
                new BatchRequest.ExpandGroupObject(1, new byte[2]),
                new BatchRequest.CollapseGroupObject(1, new byte[2]),
                new BatchRequest.ExpandGroupObjectRecursive(1, true),
                new BatchRequest.CollapseGroupObjectRecursive(1, false),
                new BatchRequest.SetPropertyOrders(Map.of(1, List.of(new BatchRequest.SetPropertyOrders.PropertyOrder(2, new byte[3], true)))),
                new BatchRequest.SetUserFilters(Map.of()),
                new BatchRequest.SetRegularFilter(1, 5),
                new BatchRequest.SetViewFilters(1, keys, null),
                new BatchRequest.ChangeMode(1, true, props, keys, 3, PropertyGroupType.SUM, 50, false, UpdateMode.AUTO, ListViewType.GRID),
                new BatchRequest.SetTabActive(4, true),
                new BatchRequest.SetUserHidden(6, false));
    }

    @Test
    public void eachKindCallsItsOwnReceiverMethodWithStackAndItself() throws Exception {
        List<BatchRequest> kinds = allKinds();
        for (BatchRequest request : kinds) {
            request.make(recorder, STACK);
        }
        // One call per request, with none dropped or doubled.
        assertEquals(16, calls.size());
        for (int i = 0; i < kinds.size(); i++) {
            String kind = kinds.get(i).getClass().getSimpleName();
            // The method name is the simple class name with a lower-case first letter, for example
            // ChangeGroupObject to changeGroupObject.
            assertEquals(Character.toLowerCase(kind.charAt(0)) + kind.substring(1), calls.get(i)[0]);
            assertEquals(STACK, calls.get(i)[1]);
            // Identity, not equality: make passes the request object itself.
            assertTrue(kinds.get(i) == calls.get(i)[2]);
        }
    }

    @Test
    public void toStringShowsFieldsWithShortNameAndByteArraysByLength() {
        // Fields print in alphabetical order, not constructor order; a byte array shows only its
        // length, a byte[][] shows as {byte[2],byte[3]}, null shows as null, and nested objects
        // use the same format.
        assertEquals("BatchRequest.ChangeGroupObject[changeSelection=SET,groupID=3,value=byte[5]]",
                new BatchRequest.ChangeGroupObject(3, new byte[5], ChangeSelection.SET).toString());
        assertEquals("BatchRequest.SetViewFilters[filters={byte[2],byte[3]},groupObjectID=1,pageSize=null]",
                new BatchRequest.SetViewFilters(1, new byte[][]{new byte[2], new byte[3]}, null).toString());
        assertEquals("BatchRequest.SetPropertyOrders[orders={1=[BatchRequest.SetPropertyOrders.PropertyOrder[ascending=true,columnKey=byte[3],propertyID=2]]}]",
                allKinds().get(9).toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void batchTravelsAsBytesAndReplaysTheSameCalls() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ArrayList<>(allKinds()));
        }
        List<BatchRequest> received;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            received = (List<BatchRequest>) in.readObject();
        }
        for (BatchRequest request : received) {
            request.make(recorder, STACK);
        }
        for (int i = 0; i < received.size(); i++) {
            // Deserialized requests are new objects, so they are matched to fresh allKinds()
            // values by toString; arrays print by length, so byte contents go unchecked.
            assertEquals(allKinds().get(i).toString(), calls.get(i)[2].toString());
        }
        // Needed after the loop, since a shorter received list would make the loop check fewer
        // entries.
        assertEquals(16, calls.size());
    }

    @Test
    public void unsupportedFailsWhenMadeNamingItselfAndTouchesNoReceiver() throws Exception {
        try {
            new BatchRequest.Unsupported("closeForm").make(recorder, STACK);
            fail();
        } catch (UnsupportedOperationException e) {
            // The message starts with the given name and a space; fail() throws AssertionError,
            // which this catch lets through.
            assertTrue(e.getMessage().startsWith("closeForm "));
        }
        assertTrue(calls.isEmpty());
    }
}
