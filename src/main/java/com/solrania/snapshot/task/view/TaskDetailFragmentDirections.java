/*
 * Offers the three argument-free navigation actions out of the task detail screen: to
 * rescheduling, form submission and data proof.
 */
package com.solrania.snapshot.task.view;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.solrania.snapshot.R;

public class TaskDetailFragmentDirections {
  private TaskDetailFragmentDirections() {
  }

  /**
   * Each method returns a fresh action object wrapping only a navigation-graph id, with an empty
   * arguments bundle.
   */
  public static NavDirections actionTaskDetailFragmentToRescheduleDetailFragment() {
    return new ActionOnlyNavDirections(R.id.action_taskDetailFragment_to_rescheduleDetailFragment);
  }

  public static NavDirections actionTaskDetailFragmentToFormSubmissionFragment() {
    return new ActionOnlyNavDirections(R.id.action_taskDetailFragment_to_FormSubmissionFragment);
  }

  public static NavDirections actionTaskDetailFragmentToDataProofFragment() {
    return new ActionOnlyNavDirections(R.id.action_taskDetailFragment_to_dataProofFragment);
  }
}
