/*
 * Supplies the argument-free navigation action that leaves the apps screen for the home activity.
 */
package com.solrania.snapshot.app_config;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.solrania.snapshot.R;

public class AppsFragmentDirections {
  private AppsFragmentDirections() {
  }

  public static NavDirections actionAppsFragmentToHomeActivity() {
    return new ActionOnlyNavDirections(R.id.action_appsFragment_to_homeActivity);
  }
}
