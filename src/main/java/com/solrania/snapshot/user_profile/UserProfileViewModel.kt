/*
 * Empty view model that the profile fragment obtains through ViewModelProviders, scoped to the
 * fragment.
 */
package com.solrania.snapshot.user_profile

import androidx.lifecycle.ViewModel

class UserProfileViewModel : ViewModel() {
}
