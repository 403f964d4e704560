/*
 * Tests small remoting helpers one at a time: the event rate monitor, per-thread data, array
 * conversions and AsyncServiceWrapper's reflective calls. Each test builds its own objects. Only
 * the wrapper test crosses threads, waiting on a latch for its two callbacks.
 */
package com.zenvavo.remoting.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvavo.remoting.client.RpcCallbackInterface;
import com.zenvavo.remoting.wrapper.AsyncServiceWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RemotingUtilsTest {

	@Test(timeout = 10000)
	public void monitorAcceptsAtMostEventsPerInterval() {
		MonitorEventsPerInterval monitor = new MonitorEventsPerInterval(3, 1000);
		long now = System.currentTimeMillis();

		// With room left, an event three seconds old is accepted.
		assertTrue(monitor.pushEvent(now - 3000));
		assertTrue(monitor.pushEvent(now - 100));
		// The old event lies outside the 1000 ms window before the new one and is dropped, leaving
		// one.
		assertEquals(1, monitor.getSize());
		assertTrue(monitor.pushEvent(now - 50));
		assertEquals(2, monitor.getSize());
		assertTrue(monitor.pushEvent(now));
		assertEquals(3, monitor.getSize());
		// Three events now fall within 1000 ms of the newest, so a fourth is refused.
		assertFalse(monitor.pushEvent(now + 10));

		monitor.resetEvents();
		assertEquals(0, monitor.getSize());

		MonitorEventsPerInterval single = new MonitorEventsPerInterval(1, 1000);
		assertTrue(single.pushEvent(now));
		assertEquals(1, single.getSize());
	}

	@Test
	public void threadLocalDataIsPerThread() throws Exception {
		final ThreadLocalDataFactory factory = new ThreadLocalDataFactory();
		factory.getData().put("session", "main");
		final Object[] seen = new Object[1];
		// Reads the factory's data from a second thread.
		Thread other = new Thread(() -> seen[0] = factory.getData().get("session"));
		other.start();
		other.join();

		// The value put on the test thread is not visible there, and the other thread's read
		// leaves it intact.
		assertNull(seen[0]);
		assertEquals("main", factory.getData().get("session"));
	}

	@Test
	public void arrayUtilsConvertResizeAndConcat() {
		// Cloning to a longer length pads with zeros.
		assertArrayEquals(new int[] { 1, 2, 0 }, ArrayUtils.clone(new int[] { 1, 2 }, 3));
		assertArrayEquals(new int[] { 1, 2, 3 }, ArrayUtils.concat(new int[] { 1 }, 2, 3));
		assertArrayEquals(new int[] { 4, 5 }, ArrayUtils.getPrimitiveArrayFromWrapperArray(new Integer[] { 4, 5 }));

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// An empty list gives null, not an empty array.
		assertNull(ArrayUtils.getArrayFromList(list));
		list.add(new HashMap<String, Object>());
		assertEquals(1, ArrayUtils.getArrayFromList(list).length);
	}

	public static class Service {
		public int twice(int value) { return 2 * value; }
		public void broken() { throw new IllegalStateException("broken"); }
	}

	@Test
	public void wrapperRunsMethodsOnAThreadAndReportsToTheCallback() throws Exception {
		// Methods are found by name and argument, and each call reports through its own callback.
		AsyncServiceWrapper wrapper = new AsyncServiceWrapper(new Service());
		final CountDownLatch done = new CountDownLatch(2);
		final Object[] outcome = new Object[2];

		wrapper.call(new RpcCallbackInterface() {
			public void onResult(Object result) { outcome[0] = result; done.countDown(); }
			public void onError(Throwable exception) { outcome[0] = exception; done.countDown(); }
		}, "twice", 21);
		wrapper.call(new RpcCallbackInterface() {
			public void onResult(Object result) { outcome[1] = result; done.countDown(); }
			public void onError(Throwable exception) { outcome[1] = exception; done.countDown(); }
		}, "broken");
		// Both callbacks must arrive within ten seconds, and their order is not fixed.
		assertTrue(done.await(10, TimeUnit.SECONDS));

		assertEquals(42, outcome[0]);
		// The exception the method threw reaches onError as itself, not wrapped.
		assertEquals("broken", ((IllegalStateException) outcome[1]).getMessage());
	}
}
