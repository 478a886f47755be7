/*
 * Puts four requests, one of them Unsupported, through an ObjectOutputStream into a byte array and
 * back, then calls make on each with a dynamic proxy for BatchRequest.Requests. The proxy's
 * handler prints the method name, the stack argument and the request. The loop catches
 * UnsupportedOperationException, so a failing request does not stop the ones after it.
 */
package melnorio.interop.form.remote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melnorio.interop.form.event.ChangeSelection;
import melnorio.interop.form.order.Scroll;

/**
 * Builds a small batch, sends it through Java serialization and replays it against a receiver that
 * prints each call.
 */
public class BatchExample {

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        List<BatchRequest> batch = new ArrayList<>();
        batch.add(new BatchRequest.ChangeGroupObject(3, new byte[]{1, 2, 3, 4, 5}, ChangeSelection.SET));
        batch.add(new BatchRequest.ScrollGroupObject(3, Scroll.END, ChangeSelection.ADD));
        batch.add(new BatchRequest.Unsupported("closeForm"));
        // Group 3 maps to a single order: property 7, a two-byte column key, ascending.
        batch.add(new BatchRequest.SetPropertyOrders(Map.of(3, List.of(
                new BatchRequest.SetPropertyOrders.PropertyOrder(7, new byte[2], true)))));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(batch);
        }
        // The byte count includes the stream header and class descriptors, not only field data.
        System.out.println("sent " + batch.size() + " requests in " + bytes.size() + " bytes");
        List<BatchRequest> received;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            received = (List<BatchRequest>) in.readObject();
        }

        BatchRequest.Requests<String> printer = (BatchRequest.Requests<String>) Proxy.newProxyInstance(
                BatchRequest.Requests.class.getClassLoader(), new Class<?>[]{BatchRequest.Requests.class},
                (proxy, method, callArgs) -> {
                    // callArgs[0] is the stack and callArgs[1] the request, so a line reads, for
                    // example, changeGroupObject(form-1)
                    // BatchRequest.ChangeGroupObject[changeSelection=SET,groupID=3,value=byte[5]].
                    System.out.println(method.getName() + "(" + callArgs[0] + ") " + callArgs[1]);
                    return null;
                });
        for (BatchRequest request : received) {
            try {
                request.make(printer, "form-1");
            } catch (UnsupportedOperationException e) {
                System.out.println("failed: " + e.getMessage());
            }
        }
    }
}
