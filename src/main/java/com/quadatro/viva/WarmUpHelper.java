/*
 * Declares a static warmUp method whose body is empty, so calls do nothing.
 */
package com.quadatro.viva;

public abstract class WarmUpHelper {

    public static void warmUp() {
    }
}
