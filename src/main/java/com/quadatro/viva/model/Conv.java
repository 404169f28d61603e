/*
 * Plain record of a conversation id and its numeric status.
 */
package com.quadatro.viva.model;

public class Conv {
    public long Id;
    public int Status;

    public Conv() {
    }
}
