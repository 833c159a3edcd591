/*
 * An empty class, marked so that unused-code warnings are suppressed.
 */
package com.solrania.snapshot;

@SuppressWarnings("unused")
public class DataBindingInfo {
}
