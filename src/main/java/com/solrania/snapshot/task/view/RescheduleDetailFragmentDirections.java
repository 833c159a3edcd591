/*
 * Exposes the single navigation action that leaves the reschedule detail screen for the task
 * detail screen.
 */
package com.solrania.snapshot.task.view;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.solrania.snapshot.R;

public class RescheduleDetailFragmentDirections {
  private RescheduleDetailFragmentDirections() {
  }

  public static NavDirections actionRescheduleDetailFragmentToTaskDetailFragment() {
    // The action carries no arguments, so the destination receives an empty argument bundle.
    return new ActionOnlyNavDirections(R.id.action_rescheduleDetailFragment_to_taskDetailFragment);
  }
}
