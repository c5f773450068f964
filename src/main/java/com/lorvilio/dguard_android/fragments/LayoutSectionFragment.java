/*
 * Lists the camera layouts of the current server and opens one when tapped. After the views are
 * bound, afterInject starts doRequest on a background thread. doRequest shows a progress dialog,
 * fetches the layouts and hands them to updateUI on the UI thread, which fills the list or shows
 * an error dialog. A tap replaces the main container with a camera fragment for the chosen
 * layout's name.
 */
package com.lorvilio.dguard_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.LayoutListAdapter;
import com.lorvilio.dguard_android.business.LayoutBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.LayoutCamera;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@SuppressWarnings("ALL")
@EFragment(R.layout.fragment_empty)
public class LayoutSectionFragment extends RotateFragmentListener implements AdapterView.OnItemClickListener{

    private OnFragmentInteractionListener mListener;
	/**
	 * Bundle key that newInstance uses for the section number.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number2";
	private ListAdapter mAdapter;
	@ViewById(R.id.layoutsListView)
	public ListView mListView;

	public static LayoutSectionFragment newInstance(int sectionNumber) {
		// Instantiates the annotation subclass, which inflates fragment_empty, binds mListView and
		// runs the annotated methods on their threads.
		LayoutSectionFragment fragment = new LayoutSectionFragment_();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public LayoutSectionFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Background
	void doRequest(){
		// openLoading is posted to the UI thread, so the dialog may appear slightly after the
		// request begins.
		openLoading();
		LayoutBusiness layoutBusiness = new LayoutBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(),getActivity());
		try{
			ArrayList<LayoutCamera> layouts = layoutBusiness.listAll();
			updateUI(layouts);
		}catch(final NetworkException e){
			// A network error closes the dialog and shows the exception message; this is skipped
			// when the fragment is already detached.
			if(getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MiscUtil.dismissProgressDialog();
						MiscUtil.alertDialogMaterialErro(e.getMessage(),getActivity());
					}
				});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((DGuardMainActivity)getActivity()).refreshMenu();
	}

	@UiThread
	void openLoading(){
		if(getActivity()!=null){
			MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), getActivity());
		}
	}

	@UiThread
	void updateUI(ArrayList<LayoutCamera> layouts){
		// The dialog is dismissed before the attachment check, so it closes even when the result
		// is thrown away.
		MiscUtil.dismissProgressDialog();
		// Nothing to show once the user has left the section.
		if(getActivity() == null)
			return;
		// A null or empty list shows the unavailable-layout error rather than an empty list.
		if(layouts !=null && layouts.size()>0){
			mAdapter = new LayoutListAdapter(layouts, getActivity());
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}else{
			MiscUtil.alertDialogMaterialErro(getString(R.string.error_general_layout_unavailable),getActivity());
		}
	}

	/**
	 * Runs once the views are bound, so mListView exists before any result arrives.
	 */
	@AfterViews()
	void afterInject(){
		doRequest();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns null so the annotation subclass inflates the layout.
		getActivity().invalidateOptionsMenu();
		setHasOptionsMenu(true);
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
		// Leaves this section with no menu items.
		menu.clear();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LayoutCamera layoutCamera = (LayoutCamera) parent.getItemAtPosition(position);
		// Added to the back stack so Back returns to the layout list; the camera fragment receives
		// 1 and the layout's name.
		getFragmentManager().beginTransaction().replace(R.id.container, CameraSectionFragment.newInstance(1,layoutCamera.getName())).addToBackStack(null).commit();
	}
}
