/*
 * Carries the single optional boolean navigation argument "isMyTasks" for the task screen. It
 * moves the value between a Bundle and an internal map. fromBundle and toBundle copy the key only
 * when it is present, so absence survives a round trip. A Builder lets callers set the flag before
 * building an immutable copy.
 */
package com.solrania.snapshot.task.view;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class TaskFragmentArgs implements NavArgs {
	/**
	 * The map is untyped and keyed by argument name. A key that is absent means the argument was
	 * never supplied, which is different from holding false.
	 */
	private final HashMap arguments = new HashMap();

	private TaskFragmentArgs() {
	}

	private TaskFragmentArgs(HashMap argumentsMap) {
		this.arguments.putAll(argumentsMap);
	}

	@SuppressWarnings("unchecked")
	public static TaskFragmentArgs fromBundle(Bundle bundle) {
		TaskFragmentArgs __result = new TaskFragmentArgs();
		// Setting the class loader ensures values in the bundle unparcel with this app's classes.
		bundle.setClassLoader(TaskFragmentArgs.class.getClassLoader());
		if (bundle.containsKey("isMyTasks")) {
			boolean isMyTasks;
			isMyTasks = bundle.getBoolean("isMyTasks");
			__result.arguments.put("isMyTasks", isMyTasks);
		}
		return __result;
	}

	/**
	 * Call this only when the flag was set: with the key absent, get returns null and unboxing
	 * throws NullPointerException.
	 */
	public boolean getIsMyTasks() {
		return (boolean) arguments.get("isMyTasks");
	}

	@SuppressWarnings("unchecked")
	public Bundle toBundle() {
		Bundle __result = new Bundle();
		if (arguments.containsKey("isMyTasks")) {
			boolean isMyTasks = (boolean) arguments.get("isMyTasks");
			__result.putBoolean("isMyTasks", isMyTasks);
		}
		return __result;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		TaskFragmentArgs that = (TaskFragmentArgs) object;
		if (arguments.containsKey("isMyTasks") != that.arguments.containsKey("isMyTasks")) {
			return false;
		}
		if (arguments.containsKey("isMyTasks") && getIsMyTasks() != that.getIsMyTasks()) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// An absent flag and false both give 31, while true gives 32. Equal objects still hash
		// equally, because equals also compares presence.
		result = 31 * result + (arguments.containsKey("isMyTasks") && getIsMyTasks() ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		// An absent flag prints as "isMyTasks=null".
		return "TaskFragmentArgs{" +
				"isMyTasks=" + arguments.get("isMyTasks") +
				"}";
	}

	public static class Builder {
		private final HashMap arguments = new HashMap();

		public Builder() {
		}

		public Builder(TaskFragmentArgs original) {
			this.arguments.putAll(original.arguments);
		}

		public TaskFragmentArgs build() {
			// The private constructor copies the map with putAll, so setter calls after build() do
			// not change instances already built.
			TaskFragmentArgs result = new TaskFragmentArgs(arguments);
			return result;
		}

		public Builder setIsMyTasks(boolean isMyTasks) {
			this.arguments.put("isMyTasks", isMyTasks);
			return this;
		}

		public boolean getIsMyTasks() {
			return (boolean) arguments.get("isMyTasks");
		}
	}
}
