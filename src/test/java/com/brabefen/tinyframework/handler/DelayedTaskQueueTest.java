/*
 * Checks that a queue of main-looper tasks runs each posted task only once its delay has passed,
 * in order of when each falls due, keeps a count of tasks still waiting, and drops cancelled tasks
 * before they run. The tests move the main looper's clock by hand: idle() runs what is due now,
 * and idleFor advances the clock and runs what falls due.
 */
package com.brabefen.tinyframework.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DelayedTaskQueueTest {

	/**
	 * Names of the tasks that ran, in run order; JUnit builds a new instance for each test, so
	 * every test starts with an empty list.
	 */
	private final List<String> ran = new ArrayList<String>();

	private Runnable task(final String name) {
		return new Runnable() {
			@Override
			public void run() {
				ran.add(name);
			}
		};
	}

	@Test
	public void runsPostedTasksAfterTheirDelayInOrder() {
		DelayedTaskQueue queue = new DelayedTaskQueue();
		queue.postDelayed(task("late"), 500);
		queue.postDelayed(task("early"), 100);
		queue.post(task("now"));
		// All three count as pending before the looper runs, including the undelayed post.
		assertEquals(3, queue.pendingCount());

		shadowOf(Looper.getMainLooper()).idle();
		// Nothing has advanced the clock yet, so only the zero-delay task is due.
		assertEquals(List.of("now"), ran);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(List.of("now", "early"), ran);
		// After 100 ms only "late" is still waiting, with 400 ms of its 500 ms delay left.
		assertEquals(1, queue.pendingCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(List.of("now", "early", "late"), ran);
		assertEquals(0, queue.pendingCount());
	}

	@Test
	public void cancelledTasksNeverRun() {
		DelayedTaskQueue queue = new DelayedTaskQueue();
		Runnable a = task("a");
		queue.postDelayed(a, 100);
		queue.postDelayed(task("b"), 200);
		// Cancelling before 100 ms removes "a", so pendingCount falls from 2 to 1 and only "b"
		// runs.
		queue.cancel(a);
		assertEquals(1, queue.pendingCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(List.of("b"), ran);

		queue.postDelayed(task("c"), 100);
		queue.postDelayed(task("d"), 100);
		// cancelAll drops both waiting tasks, so idling past their delay leaves ran unchanged.
		queue.cancelAll();
		assertEquals(0, queue.pendingCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(List.of("b"), ran);
	}
}
