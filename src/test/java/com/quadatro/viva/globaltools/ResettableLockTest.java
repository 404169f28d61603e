package com.quadatro.viva.globaltools;

import static org.junit.Assert.assertFalse;

import java.util.concurrent.locks.ReentrantLock;
import org.junit.Test;

public class ResettableLockTest {

    /** A holder that unlocks after another thread reset the lock releases the lock it took. */
    @Test
    public void unlockAfterAResetReleasesTheLockHeld() throws Exception {
        ReentrantLock first = new ReentrantLock();
        ResettableLock lock = new ResettableLock(first);
        lock.lock();
        Thread reset = new Thread(lock::resetLock);
        reset.start();
        reset.join();
        lock.unlock();
        assertFalse(first.isLocked());
    }
}
