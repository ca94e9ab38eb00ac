/*
 * TaskTimerThread and CancellableDelayedRunner are tested here. TaskTimerThread runs queued tasks
 * after their delay and can be paused or cancelled; CancellableDelayedRunner runs one action after
 * a delay on the main looper. The timer tests run in real time and wait on latches with generous
 * timeouts. The runner test instead moves Robolectric's main-looper clock by exact durations, so
 * its delay is checked to the millisecond.
 */
package galdeto.asmira.viewer.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import galdeto.asmira.viewer.helpers.CancellableDelayedRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {
    @Test
    public void taskTimerRunsTasksAfterTheirDelayUnlessPausedOrCancelled() throws InterruptedException {
        TaskTimerThread timer = new TaskTimerThread(20);
        timer.start();
        CountDownLatch delayed = new CountDownLatch(1), cancelled = new CountDownLatch(1), held = new CountDownLatch(1);
        long start = System.nanoTime();
        // This test never idles the main looper, so these tasks, made with false as their last
        // argument, are expected to run without it.
        timer.addTask(new TaskTimerThread.Task(300, delayed::countDown, false));
        TaskTimerThread.Task dropped = new TaskTimerThread.Task(100, cancelled::countDown, false);
        timer.addTask(dropped);
        // Cancelled before its 100 ms delay ends; its latch is checked only after later tasks show
        // the timer kept running well past 100 ms.
        timer.cancelTask(dropped);
        assertTrue(delayed.await(5, TimeUnit.SECONDS));
        // Timed from before addTask, so 300 ms is a lower bound; the only upper bound is the
        // 5-second await.
        assertTrue("not before its delay", System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(300));

        timer.setPaused(true);
        timer.addTask(new TaskTimerThread.Task(0, held::countDown, false));
        // A zero-delay task waits at least 300 ms while the timer is paused, and runs once it is
        // unpaused.
        assertFalse("paused", held.await(300, TimeUnit.MILLISECONDS));
        timer.setPaused(false);
        assertTrue(held.await(5, TimeUnit.SECONDS));
        assertEquals("cancelled task never ran", 1, cancelled.getCount());

        timer.cancel();
        CountDownLatch afterCancel = new CountDownLatch(1);
        timer.addTask(new TaskTimerThread.Task(0, afterCancel::countDown, false));
        // After cancel, addTask returns without throwing but nothing runs.
        assertFalse(afterCancel.await(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void taskTimerRunsTasksOnTheMainThreadByDefault() throws InterruptedException {
        TaskTimerThread timer = new TaskTimerThread(20);
        timer.start();
        Thread[] ranOn = new Thread[1];
        timer.addTask(new TaskTimerThread.Task(0, () -> ranOn[0] = Thread.currentThread()));
        long end = System.currentTimeMillis() + 5000;
        // The task reaches the main thread through its looper, which this loop runs every 10 ms
        // until the task has run or 5 seconds pass.
        while (ranOn[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        timer.cancel();
        // If the task never ran, ranOn[0] is still null and this fails.
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void delayedRunnerRunsAfterItsDelayAndCanBeCancelledAndStartedAgain() {
        AtomicInteger runs = new AtomicInteger();
        CancellableDelayedRunner runner = new CancellableDelayedRunner(1000, runs::incrementAndGet);
        runner.execute();
        runner.execute(); // a pending delay is not restarted
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, runs.get());
        // The extra 1 ms reaches the 1000 ms delay exactly, so the action runs at its delay, not
        // before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, runs.get());

        // Cancelled after a finished run, then executed again, which shows the runner can restart.
        runner.cancel();
        runner.execute();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Cancelled 500 ms into its 1000 ms delay; the 2000 ms that follow show it never fires.
        runner.cancel();
        assertTrue(runner.isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("cancelled before its delay", 1, runs.get());
        // A cancelled runner can be started again, and the new run waits its full 1000 ms.
        runner.execute();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("started again", 2, runs.get());
    }
}
