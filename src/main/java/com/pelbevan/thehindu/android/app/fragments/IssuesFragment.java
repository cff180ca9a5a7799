/*
 * Shows the issues of the selected edition, with the newest as a large cover card and the older
 * ones in a grid, all fetched from a JSON issues endpoint. onResume starts the fetch and an access
 * check. Each response fills the card and a PreviousEditionsAdapter, which calls back into this
 * fragment through IDownloadIssueOpenListener. Tapping an issue or picking a date leads to
 * checkIfHasSupplements, which fetches every publication for that day. It then opens
 * SupplementsActivity when more than one issue comes back, or downloads the single issue. Users
 * who are not logged in or lack access are sent to the host's goToLogin, which onAttach requires
 * the host activity to provide.
 */
package com.pelbevan.thehindu.android.app.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.pelbevan.thehindu.android.R;
import com.pelbevan.thehindu.android.app.Application;
import com.pelbevan.thehindu.android.app.activities.SupplementsActivity;
import com.pelbevan.thehindu.android.app.adapters.PreviousEditionsAdapter;
import com.pelbevan.thehindu.android.app.analytics.AmplitudeEventsClass;
import com.pelbevan.thehindu.android.app.analytics.EventClass;
import com.pelbevan.thehindu.android.app.listeners.IDownloadIssueOpenListener;
import com.pelbevan.thehindu.android.app.listeners.ITriggerLoginListener;
import com.pelbevan.thehindu.android.app.models.IssuesModel;
import com.pelbevan.thehindu.android.app.utils.CommonUtils;
import com.pelbevan.thehindu.android.app.utils.DownloadIssueUtility;
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the adapter's listener for opening issues and as the date picker's callback, so
 * both flows end in checkIfHasSupplements or downloadAndOpenIssue here.
 */
public class IssuesFragment extends Fragment implements IDownloadIssueOpenListener, DatePickerDialog.OnDateSetListener {

    /**
     * Argument key for mParam1, which the issue fetch compares with "yes" to decide whether to
     * download the newest issue straight away.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    //Widgets
    ExtendedFloatingActionButton actions;
    /**
     * Grid of older issues, filled with every fetched issue except the first.
     */
    RecyclerView previousEditions;
    ImageView todayIssueCover;
    TextView todayIssueTitle;
    Button loadMore;
    RelativeLayout loading;
    /**
     * Scroll container for the cover card and grid; it is hidden while a fetch runs or when there
     * is no network.
     */
    NestedScrollView issueLayout;
    ITriggerLoginListener iTriggerLoginListener;
    /**
     * Secondary action buttons, shown only while the actions menu is expanded.
     */
    FloatingActionButton load_previous, load_date;
    /**
     * Offline panel shown instead of issueLayout; its retry button repeats the fetch.
     */
    LinearLayout noNetwork;
    AppCompatButton retry;
    TextView load_previous_text, load_date_text;
    /**
     * Captured when the fragment is created; it is both the date picker's starting date and its
     * latest selectable date.
     */
    final Calendar calendar = Calendar.getInstance();
    private String mParam1;
    private String mParam2;
    /**
     * Tracks whether the actions menu is expanded, so the main button toggles it and the two
     * secondary buttons can collapse it.
     */
    boolean isFabsVisible;
    /**
     * Number of issues requested per fetch; it starts at 30 and only grows, by 12 per load-more
     * action, so a fetch after two loads asks for 54.
     */
    private Integer limit = 30;
    public IssuesFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so they survive re-creation; onCreate reads them
     * back.
     */
    public static IssuesFragment newInstance(String param1, String param2) {
        IssuesFragment fragment = new IssuesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            iTriggerLoginListener = (ITriggerLoginListener)context;
        }catch (ClassCastException e){
            throw new ClassCastException(" must implement ITriggerLoginListener ");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_issues, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Widgets initialisation
        setUIproperties(view);
        //Log the Event of page visit
        try{
            EventClass.getInstance(requireContext()).setPageVisited("IssuesFragment", "Android", SharedPreferencesUtil.getInstance(requireContext()).getInstallReferrer(), SharedPreferencesUtil.getInstance(requireContext()).getSubscriberStatus());
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }
    @Override
    public void onResume() {
        super.onResume();
        //Check the user for valid subscription and retrieve the issues
        getIssuesBasedOnEdition();
        // Skipped when the fragment is no longer attached, since the access check needs a context.
        if(getContext()!=null){
            CommonUtils.checkIfUserHasAccess(getContext(), "https://epaper.publisher.example/home", new Function1<Object, Unit>() {
                @Override
                public Unit invoke(Object response) {
                    //Amplitude Impression Tracker
                    AmplitudeEventsClass.Companion.getInstance(Application.Companion.getInstance()).pushPageView("https://epaper.publisher.example/home", "home", false, "", ""
                            , "", "", "", 0, "", "", "", "", "", ""
                            , false, "", Integer.parseInt(SharedPreferencesUtil.getInstance(getContext()).getLTS()));
                    return Unit.INSTANCE;
                }
            });
        }
    }
    /**
     * Binds every view, puts the actions menu in its collapsed state and wires all click
     * listeners; onViewCreated must call it before any fetch touches these fields.
     */
    private void setUIproperties(View view){
        actions = view.findViewById(R.id.actions_fab);
        load_previous = view.findViewById(R.id.load_more);
        load_date = view.findViewById(R.id.load_date);
        load_previous_text = view.findViewById(R.id.load_more_text);
        load_date_text = view.findViewById(R.id.load_date_text);
        // Starts collapsed: the secondary buttons and their labels are hidden and isFabsVisible is
        // false to match.
        load_previous.setVisibility(View.GONE);
        load_date.setVisibility(View.GONE);
        load_previous_text.setVisibility(View.GONE);
        load_date_text.setVisibility(View.GONE);
        actions.setVisibility(View.VISIBLE);
        isFabsVisible = false;
        actions.shrink();
        todayIssueCover = view.findViewById(R.id.item_image);
        todayIssueTitle = view.findViewById(R.id.item_title);
        loadMore = view.findViewById(R.id.continue_btn);
        issueLayout = view.findViewById(R.id.issue_layout);
        loading = view.findViewById(R.id.loading);
        noNetwork = view.findViewById(R.id.no_network_layout);
        retry = view.findViewById(R.id.retry);
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                limit = limit + 12; /*When user click the load more button, Increase the no of listed items in the recycleview by 12*/
                getIssuesBasedOnEdition();
            }
        });
        previousEditions = view.findViewById(R.id.previous_editions_list);
        // Column count comes from a resource integer, so it can differ by device configuration.
        previousEditions.setLayoutManager(new GridLayoutManager(getContext(), requireContext().getResources().getInteger(R.integer.column_count)));
        previousEditions.hasFixedSize();
        //Set On Click Listener to the fabs
        actions.setOnClickListener(clickedView -> {
            // Shows or hides both secondary buttons with their labels and extends or shrinks the
            // main button, keeping isFabsVisible in step.
            if (!isFabsVisible) {
                load_previous.show();
                load_date.show();
                load_date_text.setVisibility(View.VISIBLE);
                load_previous_text.setVisibility(View.VISIBLE);
                actions.extend();
                isFabsVisible = true;
            } else {
                load_previous.hide();
                load_date.hide();
                load_date_text.setVisibility(View.GONE);
                load_previous_text.setVisibility(View.GONE);
                actions.shrink();
                isFabsVisible = false;
            }
        });
        load_previous.setOnClickListener(clickedView -> {
            // Loading older issues requires only a login; a logged-in tap does the same as load
            // more and then collapses the menu.
            if (CommonUtils.isUserLoggedIn(requireContext())) {
                limit = limit+12;
                getIssuesBasedOnEdition();
                load_previous.hide();
                load_date.hide();
                load_date_text.setVisibility(View.GONE);
                load_previous_text.setVisibility(View.GONE);
                actions.shrink();
                isFabsVisible = false;
            } else {
                if(iTriggerLoginListener!= null){
                    iTriggerLoginListener.goToLogin();
                }
            }
        });
        load_date.setOnClickListener(clickedView -> {
            // Picking a date needs both a login and access; failing either sends the user to
            // login.
            if (CommonUtils.isUserLoggedIn(requireContext()) && SharedPreferencesUtil.getInstance(requireContext()).getAccess()) {

                // An access type of "FT" gets an alert instead of the picker; its positive button
                // goes to login and its negative button only closes the dialog.
                if(SharedPreferencesUtil.getInstance(requireContext()).getAccessType().equalsIgnoreCase("FT")){
                    AlertDialog alertDialog2 = new AlertDialog.Builder(requireContext())
                            .setTitle(requireContext().getResources().getString(R.string.Alert))
                            .setCancelable(false)
                            .setMessage(requireContext().getResources().getString(R.string.Subs_Alert_older_issue))
                            .setPositiveButton(requireContext().getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    iTriggerLoginListener.goToLogin();
                                }
                            })
                            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create();
                    alertDialog2.show();
                    // The buttons exist only after show(), so setAllCaps must come after it.
                    alertDialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                    alertDialog2.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                }else{
                    // This fragment is the picker's listener, so a chosen date arrives in
                    // onDateSet.
                    DatePickerDialog datePicker = new DatePickerDialog(requireActivity(),
                            this,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    // The selectable range runs from one year before the tap up to the moment
                    // stored in calendar.
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.add(Calendar.YEAR, -1);
                    datePicker.getDatePicker().setMinDate(calendar2.getTimeInMillis());
                    datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                    datePicker.show();
                }
                // The menu collapses whether the alert or the picker was shown.
                load_previous.hide();
                load_date.hide();
                load_date_text.setVisibility(View.GONE);
                load_previous_text.setVisibility(View.GONE);
                actions.shrink();
                isFabsVisible = false;
            }else{
                if(iTriggerLoginListener!= null){
                    iTriggerLoginListener.goToLogin();
                }
            }
        });
        retry.setOnClickListener(view1 -> getIssuesBasedOnEdition());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String date = year +"-"
                + String.format(java.util.Locale.US, "%02d", (month + 1)) +"-"
                + String.format(java.util.Locale.US, "%02d", (dayOfMonth))+"T"+"time";
        checkIfHasSupplements(date);
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Fills the EDITIONID placeholders with the selected edition and LIMITID with limit; the
     * results come back newest first because of sortOrder=desc.
     */
    private void getIssuesBasedOnEdition(){
        SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(getContext());
        String URL = "https://epaper.publisher.example/ccidist-ws/th/EDITIONID/issues/?start=&limit=LIMITID&epubName=EDITIONID_android&issueNameContains=&sortOrder=desc&skipSections=true".replaceAll("EDITIONID", sharedPreferencesUtil.getSelectedEdition()).replaceAll("LIMITID", String.valueOf(limit));
        // Offline, the list is hidden and the retry panel is shown without any request; the retry
        // button calls this method again.
        if (CommonUtils.isNetworkConnected()) {
            // Online, the spinner replaces the list and the offline panel while the request is in
            // flight.
            issueLayout.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            // The stored token goes in the __utp cookie of the request.
            AndroidNetworking.get(URL).addHeaders("Cookie", "__utp=" + sharedPreferencesUtil.getPianoToken() + ";").build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    //handle logic here
                    try {
                        issueLayout.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        // An empty response object leaves the views as they are, apart from hiding
                        // the spinner.
                        if(response.length() >0){
                            Gson gson = new Gson();
                            // Issues are read from the "android" array inside "issues"; a missing
                            // key throws and is caught by the outer handler.
                            JSONArray values = response.getJSONObject("issues").getJSONArray("android");
                            Type listType = new TypeToken<List<IssuesModel>>() {}.getType();
                            List<IssuesModel> issuesModels = gson.fromJson(values.toString(), listType);
                            try{
                                // With no issues the card and grid keep their old content.
                                if(!issuesModels.isEmpty()){
                                    //Set the properties of the top of the card view
                                    todayIssueTitle.setText(issuesModels.get(0).getTitle());
                                    // The newest issue fills the card, and tapping its cover looks
                                    // up that day's supplements for users with login and access.
                                    Glide.with(requireContext()).load(issuesModels.get(0).getCoverImageSmallUri()).into(todayIssueCover);
                                    todayIssueCover.setOnClickListener(view -> {
                                        if (CommonUtils.isUserLoggedIn(requireContext()) && SharedPreferencesUtil.getInstance(requireContext()).getAccess()) {
                                            checkIfHasSupplements(issuesModels.get(0).getPublishedDate());
                                        } else {
                                            if (iTriggerLoginListener != null) {
                                                iTriggerLoginListener.goToLogin();
                                            }
                                        }
                                    });

                                    //Create an adapter and send the selected checked items to that
                                    PreviousEditionsAdapter previousEditionsAdapter = new PreviousEditionsAdapter(getContext(), issuesModels.subList(1, issuesModels.size()), IssuesFragment.this);
                                    // subList(1, size) leaves the newest issue out of the grid
                                    // because it is already on the card; with a single issue the
                                    // grid is empty.
                                    previousEditions.setAdapter(previousEditionsAdapter);

                                    //Check whether the issue need to be downloaded from the notification intent
                                    if(!(!mParam1.isEmpty() && mParam1.equalsIgnoreCase("yes"))){
                                        //Nothing
                                    }else{
                                        // This branch runs only when mParam1 equals "yes",
                                        // ignoring case; it downloads the newest issue or asks for
                                        // login.
                                        if (CommonUtils.isUserLoggedIn(requireContext()) && SharedPreferencesUtil.getInstance(requireContext()).getAccess()) {
                                            DownloadIssueUtility.Companion.getInstance().downloadAndOpenIssue(requireContext(), issuesModels.get(0).getUrl());
                                        } else {
                                            if (iTriggerLoginListener != null) {
                                                iTriggerLoginListener.goToLogin();
                                            }
                                        }
                                        // Clearing the flag stops later fetches, such as the next
                                        // onResume, from downloading again.
                                        mParam1 = "";
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(ANError anError) {
                    try {
                        issueLayout.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        // handle error
                        if (getContext() != null)
                            Toast.makeText(getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        // Errors while updating the views are reported to Crashlytics and still
                        // show the toast.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        if (getContext() != null)
                            Toast.makeText(getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            //No Internet Connection
            Toast.makeText(requireContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            issueLayout.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds an indeterminate dialog that cannot be cancelled by touch or back. It is shown only
     * while the activity is not finishing, and it is returned so the caller can close it through
     * hideDialog.
     */
    private ProgressDialog showDownloadProgressDialog(){
        ProgressDialog progress = new ProgressDialog(getContext());
        progress.setTitle("Loading");
        progress.setMessage(getString(com.valtalia.lib.enews.R.string.downloading_message));
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        if (!requireActivity().isFinishing() && !progress.isShowing())
            progress.show();
        return progress;
    }
    private void hideDialog(ProgressDialog progress){
        // Dismisses only while the activity is alive and the dialog is visible, so calling it
        // twice or with null does nothing.
        if (!requireActivity().isFinishing()) {
            if (progress != null && progress.isShowing())
                progress.dismiss();
        }
    }
    @Override
    public void downloadAndOpenIssue(String url) {
        CommonUtils.checkIfUserHasAccess(requireContext(), "https://epaper.publisher.example/home", new Function1<Object, Unit>() {
            @Override
            public Unit invoke(Object response) {
                if (CommonUtils.isUserLoggedIn(requireContext()) && SharedPreferencesUtil.getInstance(requireContext()).getAccess()) {
                    DownloadIssueUtility.Companion.getInstance().downloadAndOpenIssue(requireContext(), url);
                }
                return Unit.INSTANCE;
            }
        });
    }
    @Override
    public void onDestroy() {
        // Clears the shared download utility's callbacks before the fragment goes away.
        DownloadIssueUtility.Companion.getInstance().clearCallBacks();
        super.onDestroy();
    }

    @Override
    public void checkIfHasSupplements(String updatedDate) {
        SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(requireContext());
        String URL = "https://epaper.publisher.example/ccidist-ws/th/?json=true&fromDate=DATEID&toDate=DATEID&skipSections=true&os=android&includePublications=".replaceAll("DATEID", updatedDate.split("T")[0]);
        URL = URL+sharedPreferencesUtil.getSelectedEdition()+"*";
        // The dialog is shown before the network check, which is why the offline branch also has
        // to hide it.
        ProgressDialog progressDialog  = showDownloadProgressDialog();
        if (CommonUtils.isNetworkConnected()) {
            AndroidNetworking.get(URL).addHeaders("Cookie", "__utp=" + sharedPreferencesUtil.getPianoToken() + ";").build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    //handle logic here
                    try {
                        // Hiding the dialog first means it closes even if parsing later throws.
                        hideDialog(progressDialog);
                        if(response.length() >0){
                            Gson gson = new Gson();
                            JSONArray values  = new JSONArray();
                            JSONArray newspapers = response.getJSONArray("publications");
                            // Merges the "android" issues of every publication into one array. It
                            // skips publications without that key and stamps each issue with its
                            // publication's id.
                            for(int i=0; i<newspapers.length(); i++){
                                if(newspapers.getJSONObject(i).getJSONObject("issues").has("android") ){
                                    JSONArray values1 = newspapers.getJSONObject(i).getJSONObject("issues").getJSONArray("android");
                                    for (int j = 0; j<values1.length(); j++){
                                        values1.getJSONObject(j).put("id", newspapers.getJSONObject(i).getString("id"));
                                        values.put(values1.getJSONObject(j));
                                    }
                                }
                            }
                            Type listType = new TypeToken<List<IssuesModel>>() {}.getType();
                            List<IssuesModel> issuesModels = gson.fromJson(values.toString(), listType);
                            try{
                                // More than one issue opens SupplementsActivity with the whole
                                // list as the "DATA" extra. Exactly one is downloaded directly,
                                // and none makes get(0) throw, which is caught and recorded.
                                if(issuesModels.size() >1){
                                    startActivity(new Intent(requireActivity(), SupplementsActivity.class).putExtra("DATA", (Serializable) issuesModels));
                                    // Replaces the default activity transition with a fade.
                                    requireActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out);
                                }else{
                                    downloadAndOpenIssue(issuesModels.get(0).getUrl());
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                @Override
                public void onError(ANError anError) {
                    try {
                        hideDialog(progressDialog);
                        // handle error
                        Toast.makeText(getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        if (getContext() != null)
                            Toast.makeText(getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            // Offline: closes the dialog that was already shown and reports that the network is
            // missing.
            hideDialog(progressDialog);
            Toast.makeText(requireContext(), "Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void userNotLoggedIn() {
        if(iTriggerLoginListener!= null){
            iTriggerLoginListener.goToLogin();
        }
    }
}
