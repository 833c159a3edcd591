/*
 * Supplies the argument-free navigation action that takes the forgot-password screen back to the
 * login screen, as a NavDirections value.
 */
package com.solrania.snapshot.authentication.view;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.solrania.snapshot.R;

public class ForgotPasswordFragmentDirections {
  private ForgotPasswordFragmentDirections() {
  }

  public static NavDirections actionForgotPasswordFragmentToLoginFragment() {
    return new ActionOnlyNavDirections(R.id.action_forgotPasswordFragment_to_loginFragment);
  }
}
