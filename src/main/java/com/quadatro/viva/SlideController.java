/*
 * Declares an empty abstract class that has no fields or methods.
 */
package com.quadatro.viva;

public abstract class SlideController {}
