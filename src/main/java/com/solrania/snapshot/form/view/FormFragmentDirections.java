/*
 * Supplies the navigation action that moves from the form screen to the proof screen, wrapped as
 * NavDirections with no arguments.
 */
package com.solrania.snapshot.form.view;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.solrania.snapshot.R;

public class FormFragmentDirections {
  private FormFragmentDirections() {
  }

  public static NavDirections actionNavFormToProofFragment() {
    return new ActionOnlyNavDirections(R.id.action_nav_form_to_proofFragment);
  }
}
