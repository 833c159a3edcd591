/*
 * Exposes the one navigation action from the tabbed task screen to task detail, with no arguments
 * attached.
 */
package com.solrania.snapshot.task.view;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.solrania.snapshot.R;

public class TaskTabFragmentDirections {
	private TaskTabFragmentDirections() {
	}

	public static NavDirections actionTaskTabFragmentToTaskDetailFragment() {
		return new ActionOnlyNavDirections(R.id.action_taskTabFragment_to_taskDetailFragment);
	}
}
