/*
 * Plain pair of a deactivation reason id and its text.
 */
package com.quadatro.viva.model;

public class DeactivationReason {
    public int DEACTIVATION_REASON_ID;
    public String DEACTIVATION_REASON;
}
