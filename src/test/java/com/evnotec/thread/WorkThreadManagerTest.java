package com.evnotec.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Skins, contacts and device adapters load through these queues. */
@RunWith(RobolectricTestRunner.class)
public class WorkThreadManagerTest {

    private final CountDownLatch started = new CountDownLatch(1);

    private WorkTask task(final List<String> log, final String name, final CountDownLatch gate,
            final CountDownLatch done) {
        return new WorkTask() {
            @Override
            protected void execute() {
                started.countDown();
                try {
                    if (gate != null) gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                log.add(name);
                done.countDown();
            }
        };
    }

    @Test
    public void backgroundTasksRunInOrderAndAnImmediateOneGoesFirst() throws Exception {
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(4);
        WorkThreadManager.executeTaskInBackground(task(log, "running", gate, done));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        WorkThreadManager.executeTaskInBackground(task(log, "a", null, done));
        WorkThreadManager.executeTaskInBackground(task(log, "b", null, done));
        WorkThreadManager.executeTaskImmediatelyInBackground(task(log, "urgent", null, done));
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("running", "urgent", "a", "b"), log);
    }

    @Test
    public void tasksForOneThreadIdRunOneAfterAnotherAndPoolTasksAllRun() throws Exception {
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(2);
        WorkThreadManager.executeTaskInPool(task(log, "first", gate, done), 2);
        WorkThreadManager.executeTaskInPool(task(log, "second", null, done), 2);
        CountDownLatch pooled = new CountDownLatch(1);
        WorkThreadManager.executeTaskInPool(task(log, "pool", null, pooled));
        assertTrue(pooled.await(5, TimeUnit.SECONDS));
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("pool", "first", "second"), log);
    }
}
