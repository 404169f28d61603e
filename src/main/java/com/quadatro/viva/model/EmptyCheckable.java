/*
 * Lets a type report through isEmpty whether it holds any content.
 */
package com.quadatro.viva.model;

public interface EmptyCheckable {
    boolean isEmpty();
}
