/*
 * Shows the signed-in user's profile details and sends taps on the rows to other screens.
 * afterCreate wires the click handlers: logout goes to the activity, and the password, timezone
 * and groups rows push their fragments with addContent. presentData fills each row from mUser and
 * from the injected DevicePresenter. The password row reacts to taps only when the user has
 * password edit rights.
 */
package com.dravelin.agoa.ui.fragments.profile

import androidx.appcompat.widget.AppCompatButton
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmLoggedFragment
import com.dravelin.agoa.misc.enums.ApplicationTimezone
import com.dravelin.agoa.presenters.DevicePresenter
import com.dravelin.agoa.ui.widgets.TrmInfoWidget
import com.dravelin.agoa.utils.TrmUtils
import javax.inject.Inject

class ProfileInfoFragment : TrmLoggedFragment() {

    /**
     * Filled by the component in inject(). Reading it earlier, as getTimezoneValue does, throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var mDevicePresenter: DevicePresenter

    private val logout   by lazy {mView.findViewById<AppCompatButton>(R.id.logout)  }
    private val username by lazy {mView.findViewById<TrmInfoWidget>(R.id.username) }
    private val name     by lazy {mView.findViewById<TrmInfoWidget>(R.id.name)     }
    private val email    by lazy {mView.findViewById<TrmInfoWidget>(R.id.email)    }
    private val timezone by lazy {mView.findViewById<TrmInfoWidget>(R.id.timezone) }
    private val password by lazy {mView.findViewById<TrmInfoWidget>(R.id.password)}
    private val groups   by lazy {mView.findViewById<TrmInfoWidget>(R.id.groups)}
    private val position by lazy {mView.findViewById<TrmInfoWidget>(R.id.position)}
    private val version  by lazy {mView.findViewById<TrmInfoWidget>(R.id.version)  }
    private val privacy  by lazy {mView.findViewById<TrmInfoWidget>(R.id.privacy)  }

    override fun getLayout(): Int =
        R.layout.fragment_profile_infos

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun afterCreate() {
        logout.setOnClickListener{
            mActivity.logout()
        }
        // Without edit rights, no click listener is attached and the row is marked as not
        // clickable.
        if (mUser.hasPasswordEditRights()){
            password.setCanBeClicked(true)
            password.setOnClickListener{
                mActivity.addContent(ProfileResetPasswordFragment())
            }
        } else password.setCanBeClicked(false)

        timezone.setCanBeClicked(true)
        timezone.setOnClickListener {
            mActivity.addContent(ProfileTimezoneFragment())
        }
        groups.setCanBeClicked(true)
        groups.setOnClickListener {
            mActivity.addContent(ProfileGroupsFragment())
        }
        // The privacy row has no setCanBeClicked call. Its tap opens an external page through
        // TrmUtils instead of adding a fragment.
        privacy.setOnClickListener {
            TrmUtils.openLink(requireContext(), "https://docs.example/Privacy_policy.html")
        }


    }

    override fun presentData() {
        mActivity.setTitle(R.string.profile)
        username.setValue(mUser.username)
        name.setValue(mUser.getName())
        email.setValue(mUser.email)
        timezone.setValue(getTimezoneValue())

        // The count comes from the same getShownBusinessGroups list that ProfileGroupsFragment
        // shows, so the number matches the grid. For example, 3 shown groups fill the string's
        // placeholder with 3.
        groups.setValue(String.format(getString(R.string.user_groups_number),mUser.getShownBusinessGroups().size))
        position.setValue(mUser.getPosition())

        // The version name and build number are literals passed into the format string, not read
        // at runtime.
        version.setValue(String.format(getString(R.string.version_number), "0.11.0", 161))

    }

    /**
     * The when expression covers all three ApplicationTimezone constants and has no else branch. A
     * new constant would fail to compile until it is mapped to a label here.
     */
    private fun getTimezoneValue() : String{
        return when(mDevicePresenter.applicationTimezone){
            ApplicationTimezone.LOCAL   -> getString(R.string.timezone_mine)
            ApplicationTimezone.UTC     -> getString(R.string.timezone_utc)
            ApplicationTimezone.AIRPORT -> getString(R.string.timezone_airport)
        }
    }

}
