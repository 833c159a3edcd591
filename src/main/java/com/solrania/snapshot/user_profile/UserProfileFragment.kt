/*
 * Fills the user profile screen from values stored in the inherited sharedPref under "fn", "ln",
 * "ste", "mob" and "altMobile", hiding any row whose value is empty. It also wires the phone icons
 * to open the dialer and the change-password row to a navigation action. onAttach stores the
 * context in mContext, and the avatar colour lookup in onCreateView depends on that value.
 */
package com.solrania.snapshot.user_profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.amulyakhare.textdrawable.TextDrawable
import com.solrania.snapshot.R
import com.solrania.snapshot.databinding.FragmentUserProfileBinding
import com.solrania.snapshot.view.BaseFragment
import timber.log.Timber

class UserProfileFragment : BaseFragment() {

    private lateinit var userProfileViewModel: UserProfileViewModel
    private lateinit var binding: FragmentUserProfileBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        userProfileViewModel =
            ViewModelProviders.of(this).get(UserProfileViewModel::class.java)
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_user_profile, container, false)
        // llSubmit is an included layout with txt, img and llMain children, reused here as the
        // change-password button.
        binding.llSubmit.txt.text = getString(R.string.change_password)
        binding.llSubmit.img.setImageResource(R.drawable.ic_edit)
        // The name is joined from first and last name; fn "Ana" and ln "Lee" give "Ana Lee", fn
        // "Ana" with an empty ln gives "Ana", and an empty fn with ln "Lee" gives " Lee".
        var userName = ""
        if (sharedPref.getString("fn").isNotEmpty())
            userName = "" + sharedPref.getString("fn")
        if (sharedPref.getString("ln").isNotEmpty()) {
            userName += " ";
            userName += sharedPref.getString("ln")
        }
        binding.txtUserName.text = userName
        // An empty state hides the state text view instead of leaving it blank.
        val state = sharedPref.getString("ste")
        if (state.isNotEmpty()) {
            binding.txtUserState.text = state
        } else {
            binding.txtUserState.visibility = View.GONE
        }
        val userPhone = sharedPref.getString("mob")
        // The click listener is attached only when a number exists; otherwise the whole clPhone
        // group is hidden, icon included.
        if (userPhone.isNotEmpty()) {
            binding.txtPhone.text = userPhone
            binding.imgPhone.setOnClickListener {
                startDialIntent(userPhone)
                Timber.i("phone-call %s", userPhone)
            }
        } else {
            binding.clPhone.visibility = View.GONE
        }
        //Floating Letter
        val drawable = TextDrawable.builder().buildRoundRect(
            sharedPref.getString("fn").take(1),
            ContextCompat.getColor(mContext, R.color.dark_blue),
            10
        )
        // The round-rect avatar shows the first character of the first name on dark_blue with
        // corner radius 10. It is placed into img_user inside flImage.
        binding.flImage.findViewById<AppCompatImageView>(R.id.img_user)
            .setImageDrawable(drawable)
        val alternatePhone = sharedPref.getString("altMobile")
        if (alternatePhone.isNotEmpty()) {
            binding.txtAltPhone.text = alternatePhone
            binding.imgAltPhone.setOnClickListener {
                startDialIntent(alternatePhone)
                Timber.i("alternate-phone-call %s", alternatePhone)
            }
        } else {
            binding.csAlternatePhone.visibility = View.GONE
        }
        // The whole llMain row of the included layout is clickable, not just its icon.
        binding.llSubmit.llMain.setOnClickListener {
            findNavController().navigate(R.id.action_nav_user_profile_to_changePasswordFragment)
        }

        return binding.root
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. Both the
     * main and alternate numbers go through this method despite the parameter name.
     */
    private fun startDialIntent(alternatePhone: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$alternatePhone"))
        startActivity(intent)
    }

    /**
     * onAttach runs before onCreateView, so mContext is set by the time the avatar colour is
     * resolved.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }
}
