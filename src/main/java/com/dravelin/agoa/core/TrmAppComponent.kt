/*
 * Declares the Dagger component that supplies the app's object graph from TrmAppModule and fills
 * @Inject members of the application, activities, list adapters and fragments. Dagger generates
 * the implementation at compile time, and each inject overload copies the bound dependencies into
 * an instance's declared and inherited @Inject members. Nothing is injected until the matching
 * method is called with that instance. A new class that needs injection must get its own overload
 * here.
 */
package com.dravelin.agoa.core

import com.dravelin.agoa.ui.activities.ElementActivity
import com.dravelin.agoa.ui.activities.LoginActivity
import com.dravelin.agoa.ui.activities.OfflineActivity
import com.dravelin.agoa.ui.activities.PdfActivity
import com.dravelin.agoa.ui.activities.ProfileActivity
import com.dravelin.agoa.ui.activities.SplashActivity
import com.dravelin.agoa.ui.activities.SsoActivity
import com.dravelin.agoa.ui.activities.SubstationsActivity
import com.dravelin.agoa.ui.activities.TurnaroundActivity
import com.dravelin.agoa.ui.activities.TurnaroundsActivity
import com.dravelin.agoa.ui.adapters.chat.ChatChannelsAdapter
import com.dravelin.agoa.ui.adapters.substations.SubstationsListAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsCanceledAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsDepartedAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsFavoritesAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsInProgressAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsIncommingAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsOfflineTaskAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsOfflineTaskListAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsTasksAdditionalInfoAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsTasksListAdapter
import com.dravelin.agoa.ui.adapters.user.UserGroupsAdapter
import com.dravelin.agoa.ui.adapters.vendors.VendorAirlinesAdapter
import com.dravelin.agoa.ui.adapters.vendors.VendorsAdapter
import com.dravelin.agoa.ui.fragments.misc.AddInfoPictureFragment
import com.dravelin.agoa.ui.fragments.misc.AddInfoPicturesFragment
import com.dravelin.agoa.ui.fragments.misc.ImageFragment
import com.dravelin.agoa.ui.fragments.misc.PictureFragment
import com.dravelin.agoa.ui.fragments.misc.PicturesFragment
import com.dravelin.agoa.ui.fragments.profile.ProfileGroupsFragment
import com.dravelin.agoa.ui.fragments.profile.ProfileInfoFragment
import com.dravelin.agoa.ui.fragments.profile.ProfileResetPasswordFragment
import com.dravelin.agoa.ui.fragments.profile.ProfileTimezoneFragment
import com.dravelin.agoa.ui.fragments.substation.SubstationListFragment
import com.dravelin.agoa.ui.fragments.substation.chat.SubstationChatChannelsFragment
import com.dravelin.agoa.ui.fragments.substation.chat.SubstationChatFragment
import com.dravelin.agoa.ui.fragments.substation.vendors.SubstationVendorFragment
import com.dravelin.agoa.ui.fragments.substation.vendors.SubstationVendorsFragment
import com.dravelin.agoa.ui.fragments.turnaround.TurnaroundCloseFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundAircraftConfigurationFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundAirportInfrastructureFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundDetailsFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundFlightFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundFlightTimingsFragment
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundTypeBMessagesFragment
import com.dravelin.agoa.ui.fragments.turnaround.messages.TurnaroundCommentsFragment
import com.dravelin.agoa.ui.fragments.turnaround.messages.TurnaroundMessagesFragment
import com.dravelin.agoa.ui.fragments.turnaround.offline.OfflineTurnaroundTaskFragment
import com.dravelin.agoa.ui.fragments.turnaround.offline.TurnaroundOfflineFragment
import com.dravelin.agoa.ui.fragments.turnaround.tasks.TurnaroundTaskFragment
import com.dravelin.agoa.ui.fragments.turnaround.tasks.TurnaroundTasksChartFragment
import com.dravelin.agoa.ui.fragments.turnaround.tasks.TurnaroundTasksListFragment

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(TrmAppModule::class))
interface TrmAppComponent {

    fun inject(pApplication : TrmApplication)

    /**
     * For activities built on TrmActivity, onCreate calls the abstract inject() after
     * setContentView and before TrmNavigation is created. An override that calls the matching
     * method below therefore has its fields filled before initParams and afterCreate run in
     * onPostCreate. Using an injected field earlier in onCreate would find it unset.
     */
    fun inject(pActivity : ElementActivity)
    fun inject(pActivity : LoginActivity)
    fun inject(pActivity : OfflineActivity)
    fun inject(pActivity : PdfActivity)
    fun inject(pActivity : ProfileActivity)
    fun inject(pActivity : SplashActivity)
    fun inject(pActivity : SsoActivity)
    fun inject(pActivity : SubstationsActivity)
    fun inject(pActivity : TurnaroundActivity)
    fun inject(pActivity : TurnaroundsActivity)

    /**
     * Adapters have no lifecycle hook that calls inject, so each adapter must pass itself in
     * before it reads an injected field. A lateinit field read before that call throws an
     * uninitialized-property exception.
     */
    fun inject(pAdapter : ChatChannelsAdapter)
    fun inject(pAdapter : SubstationsListAdapter)
    fun inject(pAdapter : TurnaroundsCanceledAdapter)
    fun inject(pAdapter : TurnaroundsDepartedAdapter)
    fun inject(pAdapter : TurnaroundsFavoritesAdapter)
    fun inject(pAdapter : TurnaroundsInProgressAdapter)
    fun inject(pAdapter : TurnaroundsIncommingAdapter)
    fun inject(pAdapter : TurnaroundsOfflineTaskAdapter)
    fun inject(pAdapter : TurnaroundsOfflineTaskListAdapter)
    fun inject(pAdapter : TurnaroundsTasksAdditionalInfoAdapter)
    fun inject(pAdapter : TurnaroundsTasksListAdapter)
    fun inject(pAdapter : UserGroupsAdapter)
    fun inject(pAdapter : VendorAirlinesAdapter)
    fun inject(pAdapter : VendorsAdapter)

    /**
     * Fragments are injected the same way. Each one must call its overload before touching
     * injected members. Because the overload is chosen at compile time, a call made through a base
     * fragment type matches none of these methods and does not compile.
     */
    fun inject(pFragment : AddInfoPictureFragment)
    fun inject(pFragment : AddInfoPicturesFragment)
    fun inject(pFragment : ImageFragment)
    fun inject(pFragment : PictureFragment)
    fun inject(pFragment : PicturesFragment)
    fun inject(pFragment : ProfileGroupsFragment)
    fun inject(pFragment : ProfileInfoFragment)
    fun inject(pFragment : ProfileResetPasswordFragment)
    fun inject(pFragment : ProfileTimezoneFragment)
    fun inject(pFragment : SubstationListFragment)
    fun inject(pFragment : SubstationChatChannelsFragment)
    fun inject(pFragment : SubstationChatFragment)
    fun inject(pFragment : SubstationVendorFragment)
    fun inject(pFragment : SubstationVendorsFragment)
    fun inject(pFragment : TurnaroundCloseFragment)
    fun inject(pFragment : TurnaroundAircraftConfigurationFragment)
    fun inject(pFragment : TurnaroundAirportInfrastructureFragment)
    fun inject(pFragment : TurnaroundDetailsFragment)
    fun inject(pFragment : TurnaroundFlightFragment)
    fun inject(pFragment : TurnaroundFlightTimingsFragment)
    fun inject(pFragment : TurnaroundTypeBMessagesFragment)
    fun inject(pFragment : TurnaroundCommentsFragment)
    fun inject(pFragment : TurnaroundMessagesFragment)
    fun inject(pFragment : OfflineTurnaroundTaskFragment)
    fun inject(pFragment : TurnaroundOfflineFragment)
    fun inject(pFragment : TurnaroundTaskFragment)
    fun inject(pFragment : TurnaroundTasksChartFragment)
    fun inject(pFragment : TurnaroundTasksListFragment)


}
