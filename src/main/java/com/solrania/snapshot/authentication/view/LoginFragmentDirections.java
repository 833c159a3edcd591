/*
 * Supplies the four argument-free navigation actions that leave the login screen: to forgot
 * password, the privacy policy, the home activity or the apps screen. Each method wraps one fixed
 * action id in a new ActionOnlyNavDirections, which carries no arguments.
 */
package com.solrania.snapshot.authentication.view;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.solrania.snapshot.R;

public class LoginFragmentDirections {
  private LoginFragmentDirections() {
  }

  public static NavDirections actionLoginFragmentToForgotPasswordFragment() {
    return new ActionOnlyNavDirections(R.id.action_loginFragment_to_forgotPasswordFragment);
  }

  public static NavDirections actionLoginFragmentToPrivacyPolicy() {
    return new ActionOnlyNavDirections(R.id.action_loginFragment_to_privacyPolicy);
  }

  public static NavDirections actionLoginFragmentToHomeActivity() {
    return new ActionOnlyNavDirections(R.id.action_loginFragment_to_homeActivity);
  }

  public static NavDirections actionLoginFragmentToAppsFragment() {
    return new ActionOnlyNavDirections(R.id.action_loginFragment_to_appsFragment);
  }
}
