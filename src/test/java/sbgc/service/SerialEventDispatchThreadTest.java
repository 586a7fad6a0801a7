package sbgc.service;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SerialEventDispatchThreadTest {
	/**
	 * Data that arrives while the listener is still reading gets a callback of its own.
	 */
	@Test
	public void eventFiredDuringCallbackIsDispatched() throws Exception {
		final SerialEventDispatchThread dispatcher = new SerialEventDispatchThread();
		final CountDownLatch calls = new CountDownLatch(2);
		dispatcher.setDaemon(true);
		dispatcher.addEventListener(e -> {
			if (calls.getCount() == 2)
				dispatcher.fireEvent();
			calls.countDown();
		});
		dispatcher.start();
		dispatcher.fireEvent();
		assertTrue(calls.await(3, TimeUnit.SECONDS));
		dispatcher.interrupt();
	}
}
