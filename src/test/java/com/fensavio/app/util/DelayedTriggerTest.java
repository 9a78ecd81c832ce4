package com.fensavio.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The pollers' timer: only the latest schedule fires; suspended, it ignores schedules but not triggerNow. */
public class DelayedTriggerTest {

    private final AtomicInteger fired = new AtomicInteger();
    private final DelayedTrigger trigger = new DelayedTrigger();

    @Test
    public void aNewScheduleReplacesTheOneWaiting() throws InterruptedException {
        CountDownLatch done = listen(1);

        trigger.schedule(50);
        trigger.schedule(1000);

        Thread.sleep(300);
        assertEquals(0, fired.get());
        done.await(3, TimeUnit.SECONDS);
        assertEquals(1, fired.get());
    }

    @Test
    public void whileSuspendedSchedulesAreIgnoredButTriggerNowFires() throws InterruptedException {
        CountDownLatch done = listen(1);
        trigger.setSuspended(true);

        trigger.schedule(10);
        Thread.sleep(100);
        assertEquals(0, fired.get());

        trigger.triggerNow();
        done.await(3, TimeUnit.SECONDS);
        assertEquals(1, fired.get());
    }

    private CountDownLatch listen(int count) {
        CountDownLatch done = new CountDownLatch(count);
        trigger.setListener(() -> {
            fired.incrementAndGet();
            done.countDown();
        });
        return done;
    }
}
