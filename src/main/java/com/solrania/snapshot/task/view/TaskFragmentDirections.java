/*
 * Exposes the one navigation action from the task list screen to task detail, with no arguments
 * attached.
 */
package com.solrania.snapshot.task.view;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.solrania.snapshot.R;

public class TaskFragmentDirections {
	private TaskFragmentDirections() {
	}

	public static NavDirections actionTaskFragmentToTaskDetailFragment() {
		return new ActionOnlyNavDirections(R.id.action_taskFragment_to_taskDetailFragment);
	}
}
