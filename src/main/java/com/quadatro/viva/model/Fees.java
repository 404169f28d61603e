/*
 * Wraps a single double amount in a public field named Fees.
 */
package com.quadatro.viva.model;

public class Fees {
    public double Fees;
}
