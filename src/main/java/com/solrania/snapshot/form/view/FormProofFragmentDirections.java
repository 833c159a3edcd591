/*
 * Supplies the no-argument navigation action from the proof screen to the form submission screen,
 * ready to pass to a NavController's navigate call.
 */
package com.solrania.snapshot.form.view;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.solrania.snapshot.R;

public class FormProofFragmentDirections {
  private FormProofFragmentDirections() {
  }

  public static NavDirections actionProofFragmentToFormSubmissionFragment() {
    return new ActionOnlyNavDirections(R.id.action_proofFragment_to_formSubmissionFragment);
  }
}
