/*
 * Builds presenters, network clients and a JSON builder from a TrmAppModule and stores them into
 * activities, fragments and adapters. Builder.build passes the module to the private constructor,
 * which runs initialize. initialize chains the module's factories into providers, and each factory
 * receives the providers it depends on. Every provider except the OkHttp builder one is wrapped in
 * Dagger's DoubleCheck, so its object is made on the first get() and reused for the rest of this
 * component's life. Each public inject overload forwards to a private method that sets presenter
 * fields through member-injector helpers, superclass helpers first.
 */
package com.dravelin.agoa.core;

import com.google.gson.GsonBuilder;
import com.dravelin.agoa.network.services.Api;
import com.dravelin.agoa.network.services.ApiAuth;
import com.dravelin.agoa.presenters.BusinessPresenter;
import com.dravelin.agoa.presenters.ChatPresenter;
import com.dravelin.agoa.presenters.DatabasePresenter;
import com.dravelin.agoa.presenters.DevicePresenter;
import com.dravelin.agoa.presenters.KeysPresenter;
import com.dravelin.agoa.presenters.LoginPresenter;
import com.dravelin.agoa.presenters.SettingsPresenter;
import com.dravelin.agoa.presenters.SharedPrefPresenter;
import com.dravelin.agoa.presenters.TokensPresenter;
import com.dravelin.agoa.presenters.UserPresenter;
import com.dravelin.agoa.ui.activities.ElementActivity;
import com.dravelin.agoa.ui.activities.LoginActivity;
import com.dravelin.agoa.ui.activities.LoginActivity_MembersInjector;
import com.dravelin.agoa.ui.activities.OfflineActivity;
import com.dravelin.agoa.ui.activities.PdfActivity;
import com.dravelin.agoa.ui.activities.ProfileActivity;
import com.dravelin.agoa.ui.activities.SplashActivity;
import com.dravelin.agoa.ui.activities.SplashActivity_MembersInjector;
import com.dravelin.agoa.ui.activities.SsoActivity;
import com.dravelin.agoa.ui.activities.SsoActivity_MembersInjector;
import com.dravelin.agoa.ui.activities.SubstationsActivity;
import com.dravelin.agoa.ui.activities.TurnaroundActivity;
import com.dravelin.agoa.ui.activities.TurnaroundActivity_MembersInjector;
import com.dravelin.agoa.ui.activities.TurnaroundsActivity;
import com.dravelin.agoa.ui.activities.TurnaroundsActivity_MembersInjector;
import com.dravelin.agoa.ui.adapters.chat.ChatChannelsAdapter;
import com.dravelin.agoa.ui.adapters.chat.ChatChannelsAdapter_MembersInjector;
import com.dravelin.agoa.ui.adapters.substations.SubstationsListAdapter;
import com.dravelin.agoa.ui.adapters.substations.SubstationsListAdapter_MembersInjector;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsCanceledAdapter;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsCanceledAdapter_MembersInjector;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsDepartedAdapter;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsDepartedAdapter_MembersInjector;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsFavoritesAdapter;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsFavoritesAdapter_MembersInjector;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsInProgressAdapter;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsInProgressAdapter_MembersInjector;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsIncommingAdapter;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsIncommingAdapter_MembersInjector;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsOfflineTaskAdapter;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsOfflineTaskAdapter_MembersInjector;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsOfflineTaskListAdapter;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsOfflineTaskListAdapter_MembersInjector;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsTasksAdditionalInfoAdapter;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsTasksAdditionalInfoAdapter_MembersInjector;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsTasksListAdapter;
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsTasksListAdapter_MembersInjector;
import com.dravelin.agoa.ui.adapters.user.UserGroupsAdapter;
import com.dravelin.agoa.ui.adapters.user.UserGroupsAdapter_MembersInjector;
import com.dravelin.agoa.ui.adapters.vendors.VendorAirlinesAdapter;
import com.dravelin.agoa.ui.adapters.vendors.VendorAirlinesAdapter_MembersInjector;
import com.dravelin.agoa.ui.adapters.vendors.VendorsAdapter;
import com.dravelin.agoa.ui.adapters.vendors.VendorsAdapter_MembersInjector;
import com.dravelin.agoa.ui.fragments.core.AbstractMessagesFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.misc.AddInfoPictureFragment;
import com.dravelin.agoa.ui.fragments.misc.AddInfoPictureFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.misc.AddInfoPicturesFragment;
import com.dravelin.agoa.ui.fragments.misc.AddInfoPicturesFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.misc.ImageFragment;
import com.dravelin.agoa.ui.fragments.misc.ImageFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.misc.PictureFragment;
import com.dravelin.agoa.ui.fragments.misc.PictureFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.misc.PicturesFragment;
import com.dravelin.agoa.ui.fragments.misc.PicturesFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.profile.ProfileGroupsFragment;
import com.dravelin.agoa.ui.fragments.profile.ProfileInfoFragment;
import com.dravelin.agoa.ui.fragments.profile.ProfileInfoFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.profile.ProfileResetPasswordFragment;
import com.dravelin.agoa.ui.fragments.profile.ProfileTimezoneFragment;
import com.dravelin.agoa.ui.fragments.profile.ProfileTimezoneFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.substation.AbstractSubstationFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.substation.SubstationListFragment;
import com.dravelin.agoa.ui.fragments.substation.chat.SubstationChatChannelsFragment;
import com.dravelin.agoa.ui.fragments.substation.chat.SubstationChatChannelsFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.substation.chat.SubstationChatFragment;
import com.dravelin.agoa.ui.fragments.substation.chat.SubstationChatFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.substation.vendors.SubstationVendorFragment;
import com.dravelin.agoa.ui.fragments.substation.vendors.SubstationVendorsFragment;
import com.dravelin.agoa.ui.fragments.turnaround.TurnaroundCloseFragment;
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundAircraftConfigurationFragment;
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundAirportInfrastructureFragment;
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundDetailsFragment;
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundDetailsFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundFlightFragment;
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundFlightTimingsFragment;
import com.dravelin.agoa.ui.fragments.turnaround.details.TurnaroundTypeBMessagesFragment;
import com.dravelin.agoa.ui.fragments.turnaround.messages.TurnaroundCommentsFragment;
import com.dravelin.agoa.ui.fragments.turnaround.messages.TurnaroundMessagesFragment;
import com.dravelin.agoa.ui.fragments.turnaround.offline.OfflineTurnaroundTaskFragment;
import com.dravelin.agoa.ui.fragments.turnaround.offline.TurnaroundOfflineFragment;
import com.dravelin.agoa.ui.fragments.turnaround.offline.TurnaroundOfflineFragment_MembersInjector;
import com.dravelin.agoa.ui.fragments.turnaround.tasks.TurnaroundTaskFragment;
import com.dravelin.agoa.ui.fragments.turnaround.tasks.TurnaroundTasksChartFragment;
import com.dravelin.agoa.ui.fragments.turnaround.tasks.TurnaroundTasksListFragment;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * Holds one provider per module binding, and every provider is assigned before any caller can
 * reach the object. Each build() call yields a separate instance with its own caches. Two
 * components therefore never share presenters, even when built from the same TrmAppModule object.
 */
public final class DaggerTrmAppComponent implements TrmAppComponent {
  /**
   * Cached once, then handed to both the ApiAuth and Retrofit factories, so both read the same
   * GsonBuilder object.
   */
  private Provider<GsonBuilder> provideGsonBuilder$app_prodReleaseProvider;

  /**
   * Cached like the Gson builder, and likewise passed to both the ApiAuth and Retrofit factories.
   */
  private Provider<HttpLoggingInterceptor> provideLogginInterceptor$app_prodReleaseProvider;

  /**
   * The only provider not wrapped in DoubleCheck, so this component caches nothing for it. ApiAuth
   * and Retrofit each call get() on it through their own factories, and whatever the module method
   * returns per call is what they receive.
   */
  private Provider<OkHttpClient.Builder> provideOkhttpClient$app_prodReleaseProvider;

  /**
   * Input to the Tokens, Business, User and Device factories. It has no provider inputs of its
   * own, only the module.
   */
  private Provider<SharedPrefPresenter> provideSharedPrefPresenter$app_prodReleaseProvider;

  /**
   * Feeds the ApiAuth, Retrofit and Business factories; built from the module alone.
   */
  private Provider<KeysPresenter> provideKeysPresenter$app_prodReleaseProvider;

  /**
   * Read directly by the Tokens, Login and Settings factories. Retrofit also depends on it,
   * indirectly through Tokens.
   */
  private Provider<ApiAuth> provideApiAuth$app_prodReleaseProvider;

  /**
   * Built from SharedPref and ApiAuth; read by the Retrofit and Login factories.
   */
  private Provider<TokensPresenter> provideTokensPresenter$app_prodReleaseProvider;

  /**
   * Sole input, besides the module, of the Api provider.
   */
  private Provider<Retrofit> provideRetrofit$app_prodReleaseProvider;

  /**
   * Consumed by the Business, User and Chat factories, so all three share the one Api built from
   * the cached Retrofit.
   */
  private Provider<Api> provideApi$app_prodReleaseProvider;

  /**
   * The presenter injected into the most targets below. It is also an input of the User provider,
   * so User always holds this same cached instance.
   */
  private Provider<BusinessPresenter> provideBusinessPresenter$app_prodReleaseProvider;

  /**
   * Set into every logged-in activity and every TrmLoggedFragment subtype below, and into
   * SplashActivity.
   */
  private Provider<UserPresenter> provideUserPresenter$app_prodReleaseProvider;

  /**
   * Created from the module with no other provider inputs; only the Chat factory depends on it.
   */
  private Provider<DatabasePresenter> provideDatabasePresenter$app_prodReleaseProvider;

  /**
   * Injected only into LoginActivity and SsoActivity.
   */
  private Provider<LoginPresenter> provideLoginPresenter$app_prodReleaseProvider;

  /**
   * Used by the logged-in activities, the chat channel and chat fragments, and
   * ChatChannelsAdapter.
   */
  private Provider<ChatPresenter> provideChatPresenter$app_prodReleaseProvider;

  /**
   * Set only through TrmLoggedActivity's injector, so only the five logged-in activities below
   * receive it.
   */
  private Provider<SettingsPresenter> provideSettingsPresenter$app_prodReleaseProvider;

  /**
   * Depends on SharedPref alone. It goes to the turnaround activities, the profile info and
   * timezone fragments, message fragments, ImageFragment and some turnaround fragments.
   */
  private Provider<DevicePresenter> provideDevicePresenter$app_prodReleaseProvider;

  private final DaggerTrmAppComponent trmAppComponent = this;

  /**
   * Private, so Builder.build is the only way to get an instance. initialize runs inside it, so
   * every provider field is set before any inject method can be called.
   */
  private DaggerTrmAppComponent(TrmAppModule trmAppModuleParam) {

    initialize(trmAppModuleParam);

  }

  /**
   * Entry point for callers; the returned Builder must be given a module before build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assigns providers in dependency order. Each create call reads the dependency fields at that
   * moment, so moving a line above the providers it reads would pass null in their place. Only
   * this assignment order matters, not the order of the field declarations. No presenter object is
   * created here: DoubleCheck defers the factory's get until the first get() on the wrapper.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final TrmAppModule trmAppModuleParam) {
    // SharedPref, Keys and Gson come first because they need only the module and feed several
    // factories further down.
    this.provideSharedPrefPresenter$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideSharedPrefPresenter$app_prodReleaseFactory.create(trmAppModuleParam));
    this.provideKeysPresenter$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideKeysPresenter$app_prodReleaseFactory.create(trmAppModuleParam));
    this.provideGsonBuilder$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideGsonBuilder$app_prodReleaseFactory.create(trmAppModuleParam));
    // Left unwrapped, so no single OkHttpClient.Builder is cached by this component. Both
    // factories below receive this same provider object.
    this.provideOkhttpClient$app_prodReleaseProvider = TrmAppModule_ProvideOkhttpClient$app_prodReleaseFactory.create(trmAppModuleParam);
    this.provideLogginInterceptor$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideLogginInterceptor$app_prodReleaseFactory.create(trmAppModuleParam));
    // Needs Gson, OkHttp, Keys and logging, all assigned on the lines above.
    this.provideApiAuth$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideApiAuth$app_prodReleaseFactory.create(trmAppModuleParam, provideGsonBuilder$app_prodReleaseProvider, provideOkhttpClient$app_prodReleaseProvider, provideKeysPresenter$app_prodReleaseProvider, provideLogginInterceptor$app_prodReleaseProvider));
    // Must follow ApiAuth, because it takes that provider as an input.
    this.provideTokensPresenter$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideTokensPresenter$app_prodReleaseFactory.create(trmAppModuleParam, provideSharedPrefPresenter$app_prodReleaseProvider, provideApiAuth$app_prodReleaseProvider));
    // Takes the same four inputs as ApiAuth plus Tokens, so Tokens must already be assigned. The
    // first get() on Retrofit walks Tokens, then ApiAuth, and caches each along the way.
    this.provideRetrofit$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideRetrofit$app_prodReleaseFactory.create(trmAppModuleParam, provideGsonBuilder$app_prodReleaseProvider, provideOkhttpClient$app_prodReleaseProvider, provideKeysPresenter$app_prodReleaseProvider, provideLogginInterceptor$app_prodReleaseProvider, provideTokensPresenter$app_prodReleaseProvider));
    // Only Retrofit is needed, and it is now assigned.
    this.provideApi$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideApi$app_prodReleaseFactory.create(trmAppModuleParam, provideRetrofit$app_prodReleaseProvider));
    this.provideBusinessPresenter$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideBusinessPresenter$app_prodReleaseFactory.create(trmAppModuleParam, provideKeysPresenter$app_prodReleaseProvider, provideSharedPrefPresenter$app_prodReleaseProvider, provideApi$app_prodReleaseProvider));
    this.provideUserPresenter$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideUserPresenter$app_prodReleaseFactory.create(trmAppModuleParam, provideSharedPrefPresenter$app_prodReleaseProvider, provideBusinessPresenter$app_prodReleaseProvider, provideApi$app_prodReleaseProvider));
    // Needs User, Tokens and ApiAuth, which are all assigned by now.
    this.provideLoginPresenter$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideLoginPresenter$app_prodReleaseFactory.create(trmAppModuleParam, provideUserPresenter$app_prodReleaseProvider, provideTokensPresenter$app_prodReleaseProvider, provideApiAuth$app_prodReleaseProvider));
    // Has no provider inputs, so its only placement rule is to come before Chat on the next line.
    this.provideDatabasePresenter$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideDatabasePresenter$app_prodReleaseFactory.create(trmAppModuleParam));
    // Combines the local Database provider with the network Api provider.
    this.provideChatPresenter$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideChatPresenter$app_prodReleaseFactory.create(trmAppModuleParam, provideDatabasePresenter$app_prodReleaseProvider, provideApi$app_prodReleaseProvider));
    // Depends only on ApiAuth, separate from the Retrofit chain.
    this.provideSettingsPresenter$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideSettingsPresenter$app_prodReleaseFactory.create(trmAppModuleParam, provideApiAuth$app_prodReleaseProvider));
    // Depends only on SharedPref.
    this.provideDevicePresenter$app_prodReleaseProvider = DoubleCheck.provider(TrmAppModule_ProvideDevicePresenter$app_prodReleaseFactory.create(trmAppModuleParam, provideSharedPrefPresenter$app_prodReleaseProvider));
  }

  @Override
  public void inject(TrmApplication trmApplication) {
  }

  /**
   * The overload is chosen by the argument's compile-time type. Each target gets exactly the
   * fields its private helper sets, and nothing from other overloads.
   */
  @Override
  public void inject(SplashActivity trmApplication) {
    injectSplashActivity(trmApplication);
  }

  /**
   * Unlike SsoActivity, this screen receives the business presenter as well as the login
   * presenter.
   */
  @Override
  public void inject(LoginActivity loginActivity) {
    injectLoginActivity(loginActivity);
  }

  /**
   * Forwards a logged-in activity; the helper sets the four fields shared by all such screens.
   */
  @Override
  public void inject(SubstationsActivity substationsActivity) {
    injectSubstationsActivity(substationsActivity);
  }

  @Override
  public void inject(ProfileActivity profileActivity) {
    injectProfileActivity(profileActivity);
  }

  @Override
  public void inject(ProfileInfoFragment profileInfoFragment) {
    injectProfileInfoFragment(profileInfoFragment);
  }

  /**
   * Like the other logged-in activities, plus a device presenter; see injectTurnaroundsActivity.
   */
  @Override
  public void inject(TurnaroundsActivity turnaroundsActivity) {
    injectTurnaroundsActivity(turnaroundsActivity);
  }

  /**
   * Fragment whose fields come from two superclass injectors; no field of its own is set.
   */
  @Override
  public void inject(SubstationListFragment turnaroundListFragment) {
    injectSubstationListFragment(turnaroundListFragment);
  }

  @Override
  public void inject(TurnaroundActivity turnaroundActivity) {
    injectTurnaroundActivity(turnaroundActivity);
  }

  @Override
  public void inject(TurnaroundDetailsFragment turnaroundDetailsFragment) {
    injectTurnaroundDetailsFragment(turnaroundDetailsFragment);
  }

  @Override
  public void inject(TurnaroundTasksListFragment turnaroundTasksListFragment) {
    injectTurnaroundTasksListFragment(turnaroundTasksListFragment);
  }

  @Override
  public void inject(TurnaroundTasksChartFragment turnaroundTasksChartFragment) {
    injectTurnaroundTasksChartFragment(turnaroundTasksChartFragment);
  }

  @Override
  public void inject(TurnaroundTaskFragment turnaroundTaskFragment) {
    injectTurnaroundTaskFragment(turnaroundTaskFragment);
  }

  @Override
  public void inject(SubstationVendorsFragment substationVendorsFragment) {
    injectSubstationVendorsFragment(substationVendorsFragment);
  }

  @Override
  public void inject(ElementActivity elementActivity) {
  }

  /**
   * Besides the inherited user and business fields, this fragment also gets the chat presenter.
   */
  @Override
  public void inject(SubstationChatChannelsFragment substationChatFragment) {
    injectSubstationChatChannelsFragment(substationChatFragment);
  }

  @Override
  public void inject(TurnaroundCloseFragment turnaroundCloseFragment) {
    injectTurnaroundCloseFragment(turnaroundCloseFragment);
  }

  @Override
  public void inject(SubstationVendorFragment substationVendorFragment) {
    injectSubstationVendorFragment(substationVendorFragment);
  }

  @Override
  public void inject(ProfileResetPasswordFragment profileResetPasswordFragment) {
    injectProfileResetPasswordFragment(profileResetPasswordFragment);
  }

  @Override
  public void inject(PdfActivity pdfActivity) {
  }

  @Override
  public void inject(TurnaroundOfflineFragment turnaroundOfflineFragment) {
    injectTurnaroundOfflineFragment(turnaroundOfflineFragment);
  }

  @Override
  public void inject(OfflineActivity offlineActivity) {
    injectOfflineActivity(offlineActivity);
  }

  @Override
  public void inject(OfflineTurnaroundTaskFragment offlineTurnaroundTaskFragment) {
    injectOfflineTurnaroundTaskFragment(offlineTurnaroundTaskFragment);
  }

  @Override
  public void inject(TurnaroundCommentsFragment turnaroundCommentsFragment) {
    injectTurnaroundCommentsFragment(turnaroundCommentsFragment);
  }

  @Override
  public void inject(ImageFragment imageFragment) {
    injectImageFragment(imageFragment);
  }

  /**
   * Adapters receive only presenters, never the user presenter; this one gets the business
   * presenter alone.
   */
  @Override
  public void inject(SubstationsListAdapter substationsListAdapter) {
    injectSubstationsListAdapter(substationsListAdapter);
  }

  @Override
  public void inject(TurnaroundsTasksListAdapter turnaroundsTasksListAdapter) {
    injectTurnaroundsTasksListAdapter(turnaroundsTasksListAdapter);
  }

  @Override
  public void inject(VendorsAdapter vendorsAdapter) {
    injectVendorsAdapter(vendorsAdapter);
  }

  @Override
  public void inject(TurnaroundsOfflineTaskAdapter turnaroundsOfflineTaskAdapter) {
    injectTurnaroundsOfflineTaskAdapter(turnaroundsOfflineTaskAdapter);
  }

  @Override
  public void inject(ProfileGroupsFragment profileGroupsFragment) {
    injectProfileGroupsFragment(profileGroupsFragment);
  }

  @Override
  public void inject(UserGroupsAdapter userGroupsAdapter) {
    injectUserGroupsAdapter(userGroupsAdapter);
  }

  @Override
  public void inject(TurnaroundMessagesFragment turnaroundMessagesFragment) {
    injectTurnaroundMessagesFragment(turnaroundMessagesFragment);
  }

  /**
   * The only adapter that receives two presenters, business and chat.
   */
  @Override
  public void inject(ChatChannelsAdapter chatChannelsAdapter) {
    injectChatChannelsAdapter(chatChannelsAdapter);
  }

  @Override
  public void inject(SubstationChatFragment substationChatFragment) {
    injectSubstationChatFragment(substationChatFragment);
  }

  @Override
  public void inject(TurnaroundsOfflineTaskListAdapter turnaroundsOfflineTaskListAdapter) {
    injectTurnaroundsOfflineTaskListAdapter(turnaroundsOfflineTaskListAdapter);
  }

  @Override
  public void inject(TurnaroundsTasksAdditionalInfoAdapter turnaroundsTasksAdditionalInfoAdapter) {
    injectTurnaroundsTasksAdditionalInfoAdapter(turnaroundsTasksAdditionalInfoAdapter);
  }

  @Override
  public void inject(VendorAirlinesAdapter vendorAirlinesAdapter) {
    injectVendorAirlinesAdapter(vendorAirlinesAdapter);
  }

  /**
   * Gets only the login presenter; see injectSsoActivity.
   */
  @Override
  public void inject(SsoActivity ssoActivity) {
    injectSsoActivity(ssoActivity);
  }

  @Override
  public void inject(ProfileTimezoneFragment profileTimezoneFragment) {
    injectProfileTimezoneFragment(profileTimezoneFragment);
  }

  @Override
  public void inject(TurnaroundsInProgressAdapter turnaroundsInProgressAdapter) {
    injectTurnaroundsInProgressAdapter(turnaroundsInProgressAdapter);
  }

  @Override
  public void inject(TurnaroundsIncommingAdapter turnaroundsIncommingAdapter) {
    injectTurnaroundsIncommingAdapter(turnaroundsIncommingAdapter);
  }

  @Override
  public void inject(TurnaroundsCanceledAdapter turnaroundsCanceledAdapter) {
    injectTurnaroundsCanceledAdapter(turnaroundsCanceledAdapter);
  }

  @Override
  public void inject(TurnaroundsDepartedAdapter turnaroundsDepartedAdapter) {
    injectTurnaroundsDepartedAdapter(turnaroundsDepartedAdapter);
  }

  @Override
  public void inject(TurnaroundAircraftConfigurationFragment turnaroundAircraftConfigurationFragment) {
    injectTurnaroundAircraftConfigurationFragment(turnaroundAircraftConfigurationFragment);
  }

  @Override
  public void inject(TurnaroundFlightFragment turnaroundFlightFragment) {
    injectTurnaroundFlightFragment(turnaroundFlightFragment);
  }

  @Override
  public void inject(TurnaroundTypeBMessagesFragment turnaroundTypeBMessagesFragment) {
    injectTurnaroundTypeBMessagesFragment(turnaroundTypeBMessagesFragment);
  }

  @Override
  public void inject(TurnaroundAirportInfrastructureFragment turnaroundAirportInfrastructureFragment) {
    injectTurnaroundAirportInfrastructureFragment(turnaroundAirportInfrastructureFragment);
  }

  @Override
  public void inject(TurnaroundFlightTimingsFragment turnaroundFlightTimingsFragment) {
    injectTurnaroundFlightTimingsFragment(turnaroundFlightTimingsFragment);
  }

  /**
   * The picture fragments receive only the business presenter and none of the TrmLoggedFragment
   * fields.
   */
  @Override
  public void inject(PicturesFragment picturesFragment) {
    injectPicturesFragment(picturesFragment);
  }

  @Override
  public void inject(PictureFragment pictureFragment) {
    injectPictureFragment(pictureFragment);
  }

  @Override
  public void inject(AddInfoPicturesFragment addInfoPicturesFragment) {
    injectAddInfoPicturesFragment(addInfoPicturesFragment);
  }

  @Override
  public void inject(AddInfoPictureFragment addInfoPictureFragment) {
    injectAddInfoPictureFragment(addInfoPictureFragment);
  }

  @Override
  public void inject(TurnaroundsFavoritesAdapter turnaroundsFavoritesAdapter) {
    injectTurnaroundsFavoritesAdapter(turnaroundsFavoritesAdapter);
  }

  /**
   * If this is the first inject call on the component, the User get() builds the whole chain. That
   * means Business, Api, Retrofit, Tokens, ApiAuth, plus Keys, SharedPref, Gson and logging, and
   * each is cached. The Business get() on the next line then returns the already cached Business,
   * the same object held inside User.
   */
  private SplashActivity injectSplashActivity(SplashActivity instance) {
    SplashActivity_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    SplashActivity_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * The LoginPresenter get() builds or reuses User, Tokens and ApiAuth. The Business get() then
   * returns the instance cached along the way, if any.
   */
  private LoginActivity injectLoginActivity(LoginActivity instance) {
    LoginActivity_MembersInjector.injectMLoginPresenter(instance, provideLoginPresenter$app_prodReleaseProvider.get());
    LoginActivity_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Sets the four fields handled by TrmLoggedActivity's injector. Chat pulls in the Database
   * provider, and Settings reuses the ApiAuth already cached for User's chain.
   */
  private SubstationsActivity injectSubstationsActivity(SubstationsActivity instance) {
    TrmLoggedActivity_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMChatPresenter(instance, provideChatPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMSettingsPresenter(instance, provideSettingsPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Same four logged-in fields as SubstationsActivity, with no device presenter.
   */
  private ProfileActivity injectProfileActivity(ProfileActivity instance) {
    TrmLoggedActivity_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMChatPresenter(instance, provideChatPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMSettingsPresenter(instance, provideSettingsPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * The superclass user field is set first, then the device presenter specific to this fragment.
   * The two fields are distinct, so swapping the order would not change the outcome.
   */
  private ProfileInfoFragment injectProfileInfoFragment(ProfileInfoFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    ProfileInfoFragment_MembersInjector.injectMDevicePresenter(instance, provideDevicePresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * The four inherited logged-in fields come first, then the device presenter through this
   * activity's own injector.
   */
  private TurnaroundsActivity injectTurnaroundsActivity(TurnaroundsActivity instance) {
    TrmLoggedActivity_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMChatPresenter(instance, provideChatPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMSettingsPresenter(instance, provideSettingsPresenter$app_prodReleaseProvider.get());
    TurnaroundsActivity_MembersInjector.injectMDevicePresenter(instance, provideDevicePresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * The user field comes from TrmLoggedFragment's injector and the business field from
   * AbstractSubstationFragment's. Together they give this fragment both presenters without any
   * injector of its own.
   */
  private SubstationListFragment injectSubstationListFragment(SubstationListFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractSubstationFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Identical field set to TurnaroundsActivity: the four logged-in presenters plus device.
   */
  private TurnaroundActivity injectTurnaroundActivity(TurnaroundActivity instance) {
    TrmLoggedActivity_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMChatPresenter(instance, provideChatPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMSettingsPresenter(instance, provideSettingsPresenter$app_prodReleaseProvider.get());
    TurnaroundActivity_MembersInjector.injectMDevicePresenter(instance, provideDevicePresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Three injectors apply, from the outermost superclass inward: user, then business through
   * AbstractTurnaroundFragment, then this fragment's device presenter.
   */
  private TurnaroundDetailsFragment injectTurnaroundDetailsFragment(TurnaroundDetailsFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    TurnaroundDetailsFragment_MembersInjector.injectMDevicePresenter(instance, provideDevicePresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Only the two superclass fields; this list fragment has no presenter field of its own.
   */
  private TurnaroundTasksListFragment injectTurnaroundTasksListFragment(TurnaroundTasksListFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Same pair as the task list fragment: user and business.
   */
  private TurnaroundTasksChartFragment injectTurnaroundTasksChartFragment(TurnaroundTasksChartFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * User and business only, like the other AbstractTurnaroundFragment subtypes without extra
   * fields.
   */
  private TurnaroundTaskFragment injectTurnaroundTaskFragment(TurnaroundTaskFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Substation fragment pattern: user plus business through AbstractSubstationFragment.
   */
  private SubstationVendorsFragment injectSubstationVendorsFragment(SubstationVendorsFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractSubstationFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * The substation pair first, then the chat presenter set by this fragment's own injector.
   */
  private SubstationChatChannelsFragment injectSubstationChatChannelsFragment(SubstationChatChannelsFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractSubstationFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    SubstationChatChannelsFragment_MembersInjector.injectMChatPresenter(instance, provideChatPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * User and business through the turnaround superclass injectors only.
   */
  private TurnaroundCloseFragment injectTurnaroundCloseFragment(TurnaroundCloseFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Same two fields as the vendors list fragment.
   */
  private SubstationVendorFragment injectSubstationVendorFragment(SubstationVendorFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractSubstationFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Only the user presenter; no business or device presenter reaches this fragment.
   */
  private ProfileResetPasswordFragment injectProfileResetPasswordFragment(ProfileResetPasswordFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Like TurnaroundDetailsFragment: user, business, then its own device presenter.
   */
  private TurnaroundOfflineFragment injectTurnaroundOfflineFragment(TurnaroundOfflineFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    TurnaroundOfflineFragment_MembersInjector.injectMDevicePresenter(instance, provideDevicePresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Receives the four logged-in presenters. Unlike the turnaround activities, it gets no device
   * presenter.
   */
  private OfflineActivity injectOfflineActivity(OfflineActivity instance) {
    TrmLoggedActivity_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMChatPresenter(instance, provideChatPresenter$app_prodReleaseProvider.get());
    TrmLoggedActivity_MembersInjector.injectMSettingsPresenter(instance, provideSettingsPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * User and business through the turnaround superclass injectors.
   */
  private OfflineTurnaroundTaskFragment injectOfflineTurnaroundTaskFragment(OfflineTurnaroundTaskFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * AbstractMessagesFragment's injector sets device before business. They are separate fields, so
   * the order has no effect on the result.
   */
  private TurnaroundCommentsFragment injectTurnaroundCommentsFragment(TurnaroundCommentsFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractMessagesFragment_MembersInjector.injectMDevicePresenter(instance, provideDevicePresenter$app_prodReleaseProvider.get());
    AbstractMessagesFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * The only fragment here that receives a device presenter without any user presenter.
   */
  private ImageFragment injectImageFragment(ImageFragment instance) {
    ImageFragment_MembersInjector.injectMDevicePresenter(instance, provideDevicePresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * The adapter gets the same cached Business held by the screens that host it, so they read and
   * change one shared object.
   */
  private SubstationsListAdapter injectSubstationsListAdapter(SubstationsListAdapter instance) {
    SubstationsListAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only, the same instance as every other target.
   */
  private TurnaroundsTasksListAdapter injectTurnaroundsTasksListAdapter(TurnaroundsTasksListAdapter instance) {
    TurnaroundsTasksListAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only.
   */
  private VendorsAdapter injectVendorsAdapter(VendorsAdapter instance) {
    VendorsAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only, shared with the offline fragments.
   */
  private TurnaroundsOfflineTaskAdapter injectTurnaroundsOfflineTaskAdapter(TurnaroundsOfflineTaskAdapter instance) {
    TurnaroundsOfflineTaskAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Only the TrmLoggedFragment user field is set.
   */
  private ProfileGroupsFragment injectProfileGroupsFragment(ProfileGroupsFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only.
   */
  private UserGroupsAdapter injectUserGroupsAdapter(UserGroupsAdapter instance) {
    UserGroupsAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Same three fields as TurnaroundCommentsFragment: user, device and business.
   */
  private TurnaroundMessagesFragment injectTurnaroundMessagesFragment(TurnaroundMessagesFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractMessagesFragment_MembersInjector.injectMDevicePresenter(instance, provideDevicePresenter$app_prodReleaseProvider.get());
    AbstractMessagesFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Both presenters come from this adapter's own injector, not from a superclass one.
   */
  private ChatChannelsAdapter injectChatChannelsAdapter(ChatChannelsAdapter instance) {
    ChatChannelsAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    ChatChannelsAdapter_MembersInjector.injectMChatPresenter(instance, provideChatPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * The message-fragment pattern of user, device and business, plus the chat presenter. That makes
   * four fields, the most of any fragment here.
   */
  private SubstationChatFragment injectSubstationChatFragment(SubstationChatFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractMessagesFragment_MembersInjector.injectMDevicePresenter(instance, provideDevicePresenter$app_prodReleaseProvider.get());
    AbstractMessagesFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    SubstationChatFragment_MembersInjector.injectMChatPresenter(instance, provideChatPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only.
   */
  private TurnaroundsOfflineTaskListAdapter injectTurnaroundsOfflineTaskListAdapter(TurnaroundsOfflineTaskListAdapter instance) {
    TurnaroundsOfflineTaskListAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only.
   */
  private TurnaroundsTasksAdditionalInfoAdapter injectTurnaroundsTasksAdditionalInfoAdapter(TurnaroundsTasksAdditionalInfoAdapter instance) {
    TurnaroundsTasksAdditionalInfoAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only.
   */
  private VendorAirlinesAdapter injectVendorAirlinesAdapter(VendorAirlinesAdapter instance) {
    VendorAirlinesAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * The login presenter is the only field. If no other target has run first, its get() still
   * builds User, Tokens and ApiAuth.
   */
  private SsoActivity injectSsoActivity(SsoActivity instance) {
    SsoActivity_MembersInjector.injectMLoginPresenter(instance, provideLoginPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * The superclass user field comes first, then this fragment's own device presenter, the same
   * shape as ProfileInfoFragment.
   */
  private ProfileTimezoneFragment injectProfileTimezoneFragment(ProfileTimezoneFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    ProfileTimezoneFragment_MembersInjector.injectMDevicePresenter(instance, provideDevicePresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Each turnaround list adapter gets the one cached business presenter, so all the lists read the
   * same object.
   */
  private TurnaroundsInProgressAdapter injectTurnaroundsInProgressAdapter(TurnaroundsInProgressAdapter instance) {
    TurnaroundsInProgressAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only.
   */
  private TurnaroundsIncommingAdapter injectTurnaroundsIncommingAdapter(TurnaroundsIncommingAdapter instance) {
    TurnaroundsIncommingAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only.
   */
  private TurnaroundsCanceledAdapter injectTurnaroundsCanceledAdapter(TurnaroundsCanceledAdapter instance) {
    TurnaroundsCanceledAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only.
   */
  private TurnaroundsDepartedAdapter injectTurnaroundsDepartedAdapter(TurnaroundsDepartedAdapter instance) {
    TurnaroundsDepartedAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * User and business through the turnaround superclass injectors.
   */
  private TurnaroundAircraftConfigurationFragment injectTurnaroundAircraftConfigurationFragment(TurnaroundAircraftConfigurationFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * User and business through the turnaround superclass injectors.
   */
  private TurnaroundFlightFragment injectTurnaroundFlightFragment(TurnaroundFlightFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * User and business through the turnaround superclass injectors.
   */
  private TurnaroundTypeBMessagesFragment injectTurnaroundTypeBMessagesFragment(TurnaroundTypeBMessagesFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * User and business through the turnaround superclass injectors.
   */
  private TurnaroundAirportInfrastructureFragment injectTurnaroundAirportInfrastructureFragment(TurnaroundAirportInfrastructureFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * User and business through the turnaround superclass injectors.
   */
  private TurnaroundFlightTimingsFragment injectTurnaroundFlightTimingsFragment(TurnaroundFlightTimingsFragment instance) {
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, provideUserPresenter$app_prodReleaseProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only, through this fragment's own injector.
   */
  private PicturesFragment injectPicturesFragment(PicturesFragment instance) {
    PicturesFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only.
   */
  private PictureFragment injectPictureFragment(PictureFragment instance) {
    PictureFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only.
   */
  private AddInfoPicturesFragment injectAddInfoPicturesFragment(AddInfoPicturesFragment instance) {
    AddInfoPicturesFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only.
   */
  private AddInfoPictureFragment injectAddInfoPictureFragment(AddInfoPictureFragment instance) {
    AddInfoPictureFragment_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Business presenter only, like the other turnaround list adapters.
   */
  private TurnaroundsFavoritesAdapter injectTurnaroundsFavoritesAdapter(TurnaroundsFavoritesAdapter instance) {
    TurnaroundsFavoritesAdapter_MembersInjector.injectMBusinessPresenter(instance, provideBusinessPresenter$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Collects the one required module before construction; a Builder can only be obtained through
   * the builder() factory method.
   */
  public static final class Builder {
    /**
     * Stays null until the setter is called; build() checks it.
     */
    private TrmAppModule trmAppModule;

    private Builder() {
    }

    /**
     * Dagger's Preconditions.checkNotNull throws NullPointerException on a null module right here,
     * not later in build(). A second call replaces the stored module.
     */
    public Builder trmAppModule(TrmAppModule trmAppModule) {
      this.trmAppModule = Preconditions.checkNotNull(trmAppModule);
      return this;
    }

    /**
     * Dagger's checkBuilderRequirement throws IllegalStateException if the module was never set.
     * Each call creates a new component with its own provider caches, even though the module
     * object is shared.
     */
    public TrmAppComponent build() {
      Preconditions.checkBuilderRequirement(trmAppModule, TrmAppModule.class);
      return new DaggerTrmAppComponent(trmAppModule);
    }
  }
}
