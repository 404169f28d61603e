package com.quadatro.viva.globaltools;

import java.util.concurrent.ThreadFactory;

/**
 * ThreadFactory implementation that creates Threads with the supplied task name.
 */
public class NamedThreadFactory implements ThreadFactory {

    /** Name assigned to threads created by this factory. */
    public final String name;

    /**
     * Creates a thread factory for the supplied task name.
     *
     * @param name Thread name to assign.
     */
    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Every thread from this factory gets exactly the same name, with no numbering.
        return new Thread(runnable, name);
    }

}
