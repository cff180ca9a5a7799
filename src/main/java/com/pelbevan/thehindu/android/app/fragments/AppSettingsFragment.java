/*
 * Shows the app's settings as rows in a RecyclerView and starts the subscription screens.
 * onViewCreated attaches the RecyclerView, which must happen before onResume. On each resume, the
 * callback passed to CommonUtils.checkIfUserHasAccess rebuilds the row list, installs a fresh
 * adapter and logs a page view. The adapter receives this fragment as its ISubscriptionListener,
 * and openAvailablePlans picks a subscription activity and launches it through one launcher. When
 * that activity returns RESULT_OK, access is checked again and the host listener, if set, is told
 * to go home.
 */
package com.pelbevan.thehindu.android.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbevan.thehindu.android.R;
import com.pelbevan.thehindu.android.app.Application;
import com.pelbevan.thehindu.android.app.activities.SubscriptionNativeActivity;
import com.pelbevan.thehindu.android.app.activities.SubscriptionsActivity;
import com.pelbevan.thehindu.android.app.adapters.AppSettingsAdapter;
import com.pelbevan.thehindu.android.app.analytics.AmplitudeEventsClass;
import com.pelbevan.thehindu.android.app.analytics.EventClass;
import com.pelbevan.thehindu.android.app.listeners.ISettingsFragmentListener;
import com.pelbevan.thehindu.android.app.listeners.ISubscriptionListener;
import com.pelbevan.thehindu.android.app.models.AppSettingItem;
import com.pelbevan.thehindu.android.app.utils.CommonUtils;
import com.pelbevan.thehindu.android.app.utils.Constants;
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class AppSettingsFragment extends Fragment implements ISubscriptionListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    RecyclerView recyclerView;
    /**
     * Reused across resumes and refilled in place, so it must be cleared before rows are added.
     */
    List<AppSettingItem> settingsList = new ArrayList<>();
    AppSettingsAdapter adapter;

    /**
     * Optional. It stays null unless the host calls setListener, so every use checks for null
     * first.
     */
    private ISettingsFragmentListener listener;

    public void setListener(ISettingsFragmentListener listener) {
        this.listener = listener;
    }

    public AppSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AppSettingsFragment.
     */
    public static AppSettingsFragment newInstance(String param1, String param2) {
        // Storing the values in the arguments Bundle lets the fragment framework restore them when
        // it recreates the fragment with the empty constructor.
        AppSettingsFragment fragment = new AppSettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The row list is rebuilt only inside this callback, so rows appear once the access check
        // invokes it.
        CommonUtils.checkIfUserHasAccess(
                requireContext(),
                "https://paper.example/appsettings",
                o -> {
                    // Without this clear, a second resume would append to the earlier rows, giving
                    // 18 or 20 rows instead of 9 or 10.
                    settingsList.clear();
                    settingsList.add(new AppSettingItem("Subscribe to e-Paper"));
                    settingsList.add(new AppSettingItem("Search"));

                    // With the podcast flag off the list has 9 rows. With it on, History is
                    // inserted third, making 10.
                    if (SharedPreferencesUtil.getInstance(requireContext()).getShowPodcast()) {
                        settingsList.add(new AppSettingItem("History"));
                    }

                    settingsList.add(new AppSettingItem("Contact Us"));
                    settingsList.add(new AppSettingItem("Rate us"));
                    settingsList.add(new AppSettingItem("FAQ"));
                    settingsList.add(new AppSettingItem("Terms & Conditions"));
                    settingsList.add(new AppSettingItem("Privacy Policy"));
                    settingsList.add(new AppSettingItem("Change Edition"));
                    settingsList.add(new AppSettingItem("Help Screens"));

                    // A new adapter is built on every rebuild. Passing this makes
                    // openAvailablePlans reachable from the rows.
                    adapter = new AppSettingsAdapter(requireContext(), settingsList, this);
                    // recyclerView was assigned in onViewCreated, which runs before onResume.
                    recyclerView.setAdapter(adapter);

                    // The final argument parses the stored LTS string as a decimal int. A
                    // non-numeric or null value makes Integer.parseInt throw
                    // NumberFormatException.
                    AmplitudeEventsClass.Companion.getInstance(Application.Companion.getInstance())
                            .pushPageView(
                                    "https://paper.example/appsettings",
                                    "appsettings",
                                    false,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    0,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    false,
                                    "",
                                    Integer.parseInt(SharedPreferencesUtil.getInstance(requireContext()).getLTS())
                            );
                    // The callback is a Kotlin function type, so the Java lambda must return
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_app_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUIproperties(view);

        // A failure while recording the page visit is sent to Crashlytics rather than aborting
        // view creation.
        try {
            EventClass.getInstance(requireContext()).setPageVisited(
                    "AppSettingsFragment",
                    "Android",
                    SharedPreferencesUtil.getInstance(requireContext()).getInstallReferrer(),
                    SharedPreferencesUtil.getInstance(requireContext()).getSubscriberStatus());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void setUIproperties(View view){
        // This must run before the resume callback, because that callback sets the adapter on this
        // view.
        recyclerView = view.findViewById(R.id.app_settings_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.hasFixedSize();
    }

    /**
     * Registration happens in a field initializer because the AndroidX rules require it before the
     * fragment is created. Both subscription activities share this launcher, so their results are
     * handled the same way.
     */
    ActivityResultLauncher<Intent> subsResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Any other result code, such as a cancel, leaves the screen unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        CommonUtils.checkIfUserHasAccess(
                                requireContext(),
                                "https://paper.example/appsettings",
                                o -> {
                                    // This callback does nothing beyond satisfying the Kotlin Unit
                                    // return.
                                    return Unit.INSTANCE;
                                });
                        if (listener != null) {
                            listener.triggerHome();
                        }
                    }
                }
            });

    @Override
    public void openAvailablePlans() {
        // When Constants.NATIVE_PRODS is empty, SubscriptionsActivity opens. With one or more
        // entries, SubscriptionNativeActivity opens instead.
        if(Constants.NATIVE_PRODS.isEmpty()) {
            subsResultLauncher.launch(new Intent(requireContext(), SubscriptionsActivity.class));
        } else {
            subsResultLauncher.launch(new Intent(requireContext(), SubscriptionNativeActivity.class));
        }
    }
}
