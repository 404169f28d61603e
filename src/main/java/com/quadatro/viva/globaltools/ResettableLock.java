/*
 * Wraps a Lock so that resetLock can swap in a new ReentrantLock, which abandons whoever holds or
 * waits on the old one. Each acquire reads delegate once and pushes the lock it actually obtained
 * onto a per-thread stack. Unlock then releases that exact lock even when delegate changed in
 * between.
 */
package com.quadatro.viva.globaltools;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** A wrapper around a Lock that allows you to forcibly release an exclusive lock (ReentrantLock only). */
public class ResettableLock implements Lock {

    /**
     * Volatile so that a replacement made by resetLock is seen by the next acquire on any thread.
     */
    public volatile Lock delegate;

    /** The locks each thread took here, the last on top: unlock releases the one it holds. */
    private final ThreadLocal<ArrayDeque<Lock>> held = new ThreadLocal<ArrayDeque<Lock>>() {
        @Override
        protected ArrayDeque<Lock> initialValue() {
            return new ArrayDeque<>();
        }
    };

    public ResettableLock(Lock delegate) {
        this.delegate = delegate;
    }

    /**
     * Holders of the old lock keep it, and threads blocked on it stay blocked. Only later acquires
     * use the new lock.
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
        // Read once so the lock pushed is the same one that was locked.
        Lock lock = delegate;
        lock.lock();
        held.get().push(lock);
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        Lock lock = delegate;
        lock.lockInterruptibly();
        held.get().push(lock);
    }

    @Override
    public Condition newCondition() {
        // The condition is bound to the current delegate, so after a reset it belongs to the old
        // lock.
        return delegate.newCondition();
    }

    @Override
    public boolean tryLock() {
        Lock lock = delegate;
        if (!lock.tryLock())
            return false;
        held.get().push(lock);
        return true;
    }

    @Override
    public void unlock() {
        // Nested acquisitions unwind last-first. With an empty stack this falls back to the
        // current delegate.
        Lock lock = held.get().peek();
        (lock != null ? lock : delegate).unlock();
        // The entry is removed only after unlock returns, so an unlock that throws leaves the
        // stack as it was.
        held.get().poll();
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        Lock lock = delegate;
        if (!lock.tryLock(time, unit))
            return false;
        held.get().push(lock);
        return true;
    }
}
