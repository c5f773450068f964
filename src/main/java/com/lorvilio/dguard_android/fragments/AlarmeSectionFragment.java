/*
 * Shows whether the alarm on the current server is enabled and lets the user switch it on or off.
 * afterInject reads the state through doRequest, then attaches a click listener whose taps call
 * changeState with the switch's new value. Both background methods go through AlarmeBusiness and
 * open the progress dialog first. They close it through updateUI, closeLoading or the posted error
 * path.
 */
package com.lorvilio.dguard_android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.AlarmeBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_alarme_section)
public class AlarmeSectionFragment extends RotateFragmentListener {

    private static final String ARG_SECTION_NUMBER = "section_number5";
    private OnFragmentInteractionListener mListener;
    @ViewById(R.id.alarm_switch)
    Switch alarmeSwitch;

    /**
     * Stores the section number that onAttach later reports to the host activity.
     */
    public static AlarmeSectionFragment newInstance(int sectionNumber) {
        AlarmeSectionFragment fragment = new AlarmeSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public AlarmeSectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        return null;
    }

    @Background
    void doRequest() {
        openLoading();
        // Built per request from the server selected at that moment; isEnabled blocks this
        // background thread until it returns a state or throws NetworkException.
        AlarmeBusiness alarmeBusiness = new AlarmeBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());

        try {
            updateUI(alarmeBusiness.isEnabled());
        } catch (final NetworkException e) {
            // This catch runs on the background thread, so the dialog work is posted to the UI
            // thread, unless the user has left the section.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MiscUtil.dismissProgressDialog();
                        MiscUtil.alertDialogMaterialErro(e.getMessage(), getActivity());
                    }
                });
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ((DGuardMainActivity) getActivity()).refreshMenu();
    }

    // Posted from the background threads of doRequest and changeState.
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void openLoading() {
        MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), getActivity());
    }

    @UiThread
    void updateUI(boolean state) {
        // Closed before the detach check so the dialog does not outlive the section.
        MiscUtil.dismissProgressDialog();
        // Nothing to show once the user has left the section.
        if (getActivity() == null) {
            return;
        }
        // setChecked does not fire the click listener, so showing the server's state sends no
        // change back.
        alarmeSwitch.setChecked(state);
    }

    @AfterViews
    void afterInject() {
        doRequest();

        // A click listener fires only on user taps and after the switch has toggled, so
        // isChecked() is the state the user asked for; tapping an off switch calls
        // changeState(true).
        alarmeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(alarmeSwitch.isChecked());
            }
        });
    }

    @Background
    void changeState(final boolean state) {
        openLoading();
        AlarmeBusiness alarmeBusiness = new AlarmeBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
        try {
            // On success the switch already shows the new state, so only the dialog needs closing.
            alarmeBusiness.changeState(state);
            closeLoading();
        } catch (final NetworkException e) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MiscUtil.dismissProgressDialog();
                        MiscUtil.alertDialogMaterialErro(e.getMessage(), getActivity());
                        // The alarm kept its state, so the switch turns back.
                        alarmeSwitch.setChecked(!state);
                    }
                });
            }
        }
    }

    // Posted after openLoading, so the dialog it shows is the one dismissed.
    @UiThread
    public void closeLoading() {
        MiscUtil.dismissProgressDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        // Needs the arguments set by newInstance and a DGuardMainActivity host; newInstance(5)
        // leads to onSectionAttached(5).
        super.onAttach(activity);
        ((DGuardMainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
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
        // After clearing, menu_empty is added only while the drawer is closed, so an open drawer
        // leaves the menu empty.
        menu.clear();
        if (!((DGuardMainActivity) getActivity()).isOpenDrawer()) {
            getActivity().getMenuInflater().inflate(R.menu.menu_empty, menu);
        }
    }
}
