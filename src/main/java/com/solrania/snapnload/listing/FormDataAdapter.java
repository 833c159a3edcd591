/*
 * Declares an empty class with no fields or methods.
 */
package com.solrania.snapnload.listing;

public class  FormDataAdapter {
}
