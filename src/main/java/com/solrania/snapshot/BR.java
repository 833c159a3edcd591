/*
 * Holds one constant, _all, whose value is zero.
 */
package com.solrania.snapshot;

public class BR {
    public static final int _all = 0;
}
