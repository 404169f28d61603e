/*
 * Keeps a process-wide true-or-false mark per class in one shared static map; a class never set,
 * or set to false, reads as not flagged.
 */
package com.quadatro.viva.globaltools;

import java.util.HashMap;

public abstract class ClassFlagRegistry
{
    public final static HashMap flags = new HashMap<Class<?>, Boolean>();

    public static boolean isFlagged(Class<?> clazz)
    {
        return Boolean.TRUE.equals(flags.get(clazz));
    }

    public static void setFlag(Class<?> clazz, boolean value)
    {
        flags.put(clazz, Boolean.valueOf(value));
    }
}
