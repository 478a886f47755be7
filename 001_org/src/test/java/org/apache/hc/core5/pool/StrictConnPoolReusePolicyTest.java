/*
 * Checks which idle connection a full StrictConnPool closes to make room for a new route, under
 * each reuse policy. Each helper run leases both slots on route r1, gives them recording
 * connections, releases both as reusable, then leases on r2, which forces an eviction.
 */
package org.apache.hc.core5.pool;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.hc.core5.io.CloseMode;
import org.apache.hc.core5.io.ModalCloseable;
import org.apache.hc.core5.util.TimeValue;
import org.junit.Test;

public class StrictConnPoolReusePolicyTest {

    /**
     * Appends its name to a list shared by every connection of one pool, so the close order can be
     * read back; close() goes through the same path.
     */
    private static final class Connection implements ModalCloseable {
        final String name;
        final List<String> closed;

        Connection(final String name, final List<String> closed) {
            this.name = name;
            this.closed = closed;
        }

        @Override
        public void close(final CloseMode closeMode) {
            closed.add(name);
        }

        @Override
        public void close() {
            close(CloseMode.GRACEFUL);
        }
    }

    private static List<String> closedWhenPoolIsFull(final PoolReusePolicy policy) throws Exception {
        final List<String> closed = new ArrayList<>();
        final StrictConnPool<String, Connection> pool = new StrictConnPool<>(2, 2, TimeValue.NEG_ONE_MILLISECOND, policy, null);
        final PoolEntry<String, Connection> first = pool.lease("r1", null).get();
        final PoolEntry<String, Connection> second = pool.lease("r1", null).get();
        first.assignConnection(new Connection("first", closed));
        second.assignConnection(new Connection("second", closed));
        pool.release(first, true);
        pool.release(second, true);
        pool.lease("r2", null).get();
        pool.close(CloseMode.IMMEDIATE);
        // Closing the pool also closes the connection that stayed, so only the first entry, the
        // one evicted by the r2 lease, is returned.
        return closed.subList(0, 1);
    }

    @Test
    public void fullPoolClosesTheConnectionThePolicyReusesLast() throws Exception {
        // LIFO would hand out second, the last released, first, so first is the one closed; FIFO
        // reverses that.
        assertEquals(List.of("first"), closedWhenPoolIsFull(PoolReusePolicy.LIFO));
        assertEquals(List.of("second"), closedWhenPoolIsFull(PoolReusePolicy.FIFO));
    }
}
