/*
 * Shows the custom events defined on the currently selected server and runs the one the user taps.
 * Once AndroidAnnotations has injected the views, afterInject starts doRequest on a background
 * thread. doRequest opens a progress dialog and sends an asynchronous OkHttp GET with basic
 * authentication to the customevents CGI. The JSON reply becomes a list of Actions, each holding a
 * name and a guid. That list is handed to updateUI on the UI thread and kept in the actionses
 * field, which onItemClick reads by list position.
 */
package com.lorvilio.dguard_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.ActionsListAdapter;
import com.lorvilio.dguard_android.business.ActionsBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.Actions;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(R.layout.fragment_actions_section)
public class ActionsSectionFragment extends RotateFragmentListener implements AdapterView.OnItemClickListener {

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number2";

    private OnFragmentInteractionListener mListener;
    /**
     * Last list parsed from the server; written on OkHttp's callback thread in onResponse and read
     * by position in onItemClick.
     */
    private ArrayList<Actions> actionses;
    @ViewById(R.id.empty_view)
    public LinearLayout emptyView;
    @ViewById(R.id.listView)
    public ListView mListView;

    private ListAdapter mAdapter;

    private ActionsBusiness actionsBusiness;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber Number of the navigation section.
     * @return A new instance of fragment ActionsSectionFragment.
     */
    public static ActionsSectionFragment newInstance(int sectionNumber) {
        // Instantiates the AndroidAnnotations-generated subclass, which inflates the layout,
        // performs the @ViewById injection and calls afterInject; the plain class would leave the
        // views null.
        ActionsSectionFragment fragment = new ActionsSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ActionsSectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Background
    void doRequest() {
        // Because of @UiThread this only posts the dialog, so the method goes on building the
        // request at once.
        openLoading();

        HashMap<String, String> args = new HashMap<String, String>();

        Servidor servidor = ServidorBusiness.getCurrentInstance(getActivity()).getServidor();

        String cgi = NetworkUtils.getCgiNameWithServidor(servidor,"customevents/getcustomevents.cgi");

        String url = NetworkUtils.getUrl(servidor, cgi, args);

        final ArrayList<Actions> actionses = new ArrayList<>();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC keeps the Authorization header out of the log
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(logging);
        // Builds the standard Basic Authorization value (Base64 of login:password) from the stored
        // server credentials.
        String credential = Credentials.basic(servidor.getLogin(), servidor.getSenha());

        final Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Pragma", "no-cache")
                .addHeader("User-Agent", "DGuard-Android")
                .addHeader("Authorization", credential)
                .url(url)
                .build();

        // enqueue returns at once and the callbacks run on an OkHttp worker thread, so this method
        // ends before the reply arrives and the dialog stays up until a callback closes it.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException erro) {
                // Runs on OkHttp's thread, so the dialogs are posted to the UI thread, unless the
                // user has left the section.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MiscUtil.dismissProgressDialog();
                            MiscUtil.alertDialogMaterialErro(erro.getMessage(), getActivity());
                        }
                    });
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                JSONArray jsonArray;
                String respText;
                respText = response.body().string();
                try {
                    // A top-level JSON array is required; any other reply, such as a JSON object,
                    // throws and falls into the catch below, which shows the server-communication
                    // error.
                    jsonArray = new JSONArray(respText);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        Actions actions = new Actions();
                        // optString gives an empty string for a missing key, so an entry lacking
                        // name or guid is still added instead of failing the whole list; for
                        // example "[]" yields an empty list and updateUI shows the empty view.
                        actions.setName(jsonobject.optString("name"));
                        actions.setGuid(jsonobject.optString("guid"));
                        actionses.add(actions);
                    }
                    // updateUI is @UiThread, so this only posts it; the same list object is then
                    // stored for onItemClick.
                    updateUI(actionses);
                    ActionsSectionFragment.this.actionses = actionses;
                    MiscUtil.dismissProgressDialog();
                } catch (Exception e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MiscUtil.dismissProgressDialog();
                                MiscUtil.alertDialogMaterialErro(getResources().getString(R.string.error_server_communication_crash), getActivity());
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Asks the host to rebuild its menu each time the section returns; the cast requires the
        // host to be DGuardMainActivity.
        super.onResume();
        ((DGuardMainActivity) getActivity()).refreshMenu();
    }

    @UiThread
    void openLoading() {
        MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), getActivity());
    }

    @UiThread
    void updateUI(ArrayList<Actions> actions) {

        // Dismissed before the detach check, so the dialog is closed even after the user has left
        // the section.
        MiscUtil.dismissProgressDialog();
        // Nothing to show once the user has left the section.
        if (getActivity() == null) {
            return;
        }

        // A null or empty list shows the empty view. Otherwise a new adapter replaces any earlier
        // one and taps are routed to onItemClick, so clicks only arrive once a list exists.
        if (actions != null && actions.size() > 0) {
            emptyView.setVisibility(View.GONE);
            mAdapter = new ActionsListAdapter(actions, getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @AfterViews
    void afterInject() {
        doRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        // Returning null lets the generated subclass inflate the layout named in @EFragment.
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
        // Removes every item already in the menu, so this section shows none.
        menu.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A new ActionsBusiness is built on each tap from the server selected at that moment;
        // tapping the third row invokes the guid of actionses.get(2).
        actionsBusiness = new ActionsBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor());
        actionsBusiness.invokeAction(actionses.get(position).getGuid(), getActivity());
    }
}
