/*
 * Polls the current server for its device list every five seconds and shows it in two pager tabs,
 * sensors and outputs. A Timer started in afterViews calls openLoading and doRequest on each tick.
 * doRequest fetches on a background thread and posts the list to updateUI, which rebuilds the
 * pager while keeping the selected tab. The volatile active flag is shared by openLoading,
 * updateUI, the error path, onDestroyView and PrimaryProgressThread, whose loop animates the
 * progress bar until the flag is cleared. onDetach cancels the timer.
 */
package com.lorvilio.dguard_android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.DispositivoBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.Dispositivo;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;
import com.lorvilio.dguard_android.util.ui.tabs.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_automacao_section)
public class AutomacaoSectionFragment extends RotateFragmentListener {

    private static final String ARG_SECTION_NUMBER = "section_number4";

    private OnFragmentInteractionListener mListener;
    /**
     * Drives the polling; created in afterViews and cancelled in onDetach.
     */
    private Timer timer;

    @ViewById(R.id.material_tabs)
    SlidingTabLayout mSlidingTabLayout;

    @ViewById(R.id.vpPager)
    ViewPager mViewPager;

    @ViewById(R.id.loading)
    ProgressBar progressBar;

    private PrimaryProgressThread primaryProgressThread;
    /**
     * Written on the UI thread and read in PrimaryProgressThread's loop; volatile makes a write of
     * false visible to that loop, which then exits.
     */
    private volatile boolean active;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber Number of the navigation section.
     * @return A new instance of fragment AutomacaoSectionFragment.
     */
    public static AutomacaoSectionFragment newInstance(int sectionNumber) {
        AutomacaoSectionFragment fragment = new AutomacaoSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public AutomacaoSectionFragment() {
        // Required empty public constructor
    }

    /**
     * Called on every timer tick, so a new PrimaryProgressThread is started every 5 seconds. The
     * tick is on the Timer's thread, so the work is posted to the UI thread.
     */
    @UiThread
    void openLoading() {

        // Restarts the bar from zero for the request about to be sent.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        primaryProgressThread = new PrimaryProgressThread();
        primaryProgressThread.start();
        active = true;
    }

    @AfterViews
    public void afterViews() {

        // Both values are reset to 0 each time the views are set up; the same two strings are the
        // labels passed to SensoresFragment.newInstance.
        Prefs.with(getActivity()).save("Sensores", 0);
        Prefs.with(getActivity()).save("Saída", 0);

        this.setHasOptionsMenu(true);
        timer = new Timer();
        // Delay 0 and period 5000 ms: the first tick runs at once, then one every five seconds.
        // doRequest is @Background, so a tick never waits for the previous request.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                openLoading();
                doRequest();
            }
        }, 0, 5 * 1000);
    }

    @Background
    public void doRequest() {

        // Built per poll from the server selected at that moment.
        DispositivoBusiness dBusiness = new DispositivoBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
        try {
            updateUI(dBusiness.listAll());
        } catch (NetworkException e) {
            // A failed poll only hides the bar and stops the progress loop; no dialog is shown and
            // the next tick tries again.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        active = false;
                    }
                });
            }
        }
    }

    @UiThread
    public void updateUI(ArrayList dsp) {
        // Nothing to show once the user has left the section.
        if (getActivity() == null) {
            return;
        }

        // Setting a new adapter moves the pager back to the first page, so the selected tab is
        // read here and restored below; while on outputs (1), a refresh keeps showing outputs.
        int actualPosition = mViewPager.getCurrentItem();

        // A fresh adapter on every poll, so both tabs are rebuilt from the latest list.
        mViewPager.setAdapter(new DispositivosFragmentPagerAdapter(getChildFragmentManager(), dsp));
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setDistributeEvenly(true);

        int color = ContextCompat.getColor(mViewPager.getContext(), R.color.white);

        mViewPager.setCurrentItem(actualPosition);
        mSlidingTabLayout.setSelectedIndicatorColors(color);


        // Clearing active ends PrimaryProgressThread's loop.
        progressBar.setVisibility(View.GONE);
        active = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((DGuardMainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the progress loop, which reads progressBar, before the view goes.
        active = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops further ticks; a tick already running is not interrupted.
        timer.cancel();
        mListener = null;
    }

    class DispositivosFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList dispositivos, dSaida, dSensores;

        /**
         * The list arrives as a raw ArrayList, so every element must be a Dispositivo or the loop
         * below throws ClassCastException.
         */
        DispositivosFragmentPagerAdapter(FragmentManager fm, ArrayList<Dispositivo> dispositivos) {
            super(fm);
            this.dispositivos = dispositivos;
            dSaida = new ArrayList();
            dSensores = new ArrayList();

            for (Dispositivo d : dispositivos) {
                // Only the exact type "Sensor" goes to the sensors tab and any other type to
                // outputs; three devices with two typed "Sensor" give 2 sensors and 1 output.
                if (d.getType().equals("Sensor")) {
                    dSensores.add(d);
                } else {
                    dSaida.add(d);
                }
            }
        }

        @Override
        public int getCount() {
            // Fixed at two tabs, so getItem and getPageTitle are only asked for indexes 0 and 1.
            return 2;
        }

        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case 0:
                    // Sensores
                    return SensoresFragment.newInstance(dSensores, "Sensores");
                case 1:
                    // Saídas
                    return SensoresFragment.newInstance(dSaida, "Saída");
            }

            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    // Sensores
                    return getString(R.string.lbl_sensors);
                case 1:
                    // Saídas
                    return getString(R.string.lbl_outputs);
            }

            return "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            SensoresFragment.newInstance(dSensores, "Sensores");
            SensoresFragment.newInstance(dSaida, "Saída");
            super.destroyItem(container, position, object);
        }
    }

    class PrimaryProgressThread extends Thread {
        @Override
        public void run() {
            // Runs on its own thread while active is true, adding 2 every 10 ms and wrapping to 0
            // at the bar's maximum; with a maximum of 100, one sweep takes 50 steps, about half a
            // second.
            while (active) {
                if (progressBar.getProgress() == progressBar.getMax()) {
                    progressBar.setProgress(0);
                }
                progressBar.incrementProgressBy(2);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            primaryProgressThread = null;
        }
    }
}
