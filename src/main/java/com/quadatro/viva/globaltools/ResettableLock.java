package com.quadatro.viva.globaltools;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** A wrapper around a Lock that allows you to forcibly release an exclusive lock (ReentrantLock only). */
public class ResettableLock implements Lock {

    /**
     * The field is volatile so that a swap made by resetLock is seen by every thread's next call.
     */
    public volatile Lock delegate;

    public ResettableLock(Lock delegate) {
        this.delegate = delegate;
    }

    /**
     * Only ReentrantLock delegates are supported. The lock is replaced with a new unlocked one;
     * threads holding or waiting on the old lock, and Conditions created from it, stay bound to
     * the old lock.
     */
    public void resetLock() {
        if (!(delegate instanceof ReentrantLock)) {
            throw new UnsupportedOperationException("Cannot force unlock of lock type " + delegate.getClass()
                .getSimpleName());
        }
        this.delegate = new ReentrantLock();
    }

    @Override
    public void lock() {
        delegate.lock();
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        delegate.lockInterruptibly();
    }

    @Override
    public Condition newCondition() {
        return delegate.newCondition();
    }

    @Override
    public boolean tryLock() {
        return delegate.tryLock();
    }

    @Override
    public void unlock() {
        delegate.unlock();
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        return delegate.tryLock(time, unit);
    }
}
