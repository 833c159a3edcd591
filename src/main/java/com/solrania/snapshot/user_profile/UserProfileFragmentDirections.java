/*
 * Exposes the single navigation action from the user profile screen to the change-password screen,
 * which carries no arguments.
 */
package com.solrania.snapshot.user_profile;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.solrania.snapshot.R;

public class UserProfileFragmentDirections {
	private UserProfileFragmentDirections() {
	}

	public static NavDirections actionNavUserProfileToChangePasswordFragment() {
		return new ActionOnlyNavDirections(R.id.action_nav_user_profile_to_changePasswordFragment);
	}
}
