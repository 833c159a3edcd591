/*
 * Adds no members to View.OnClickListener; implementers supply only onClick.
 */
package com.solrania.snapnload.extraction;

import android.view.View;

public interface VerificationButtonOnClickListener extends View.OnClickListener{

}
