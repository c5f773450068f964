/*
 * Builds the settings screen for the current server connection: the app version, a per-server
 * keep-proportion switch, a dark-theme switch, a language choice, a password-change card and a
 * session countdown. Each choice is saved to Prefs. The ConfigurationSectionFragment_ subclass
 * fills the view fields and then calls afterInjected, so every setup step in doInUiThread needs
 * those views bound first. Theme and language changes rebuild the activity, and a password change
 * comes back through onActivityResult. When the countdown ends, doFakeRequest sends a layout
 * listing to the server.
 */
package com.lorvilio.dguard_android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.LocaleList;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvilio.dguard_android.DGuardApplication;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.ChangePasswordActivity;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.LanguageSpinnerListAdapter;
import com.lorvilio.dguard_android.business.LayoutBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.Language;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.WindowUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

import java.util.Date;
import java.util.Locale;

import me.alexrs.prefs.lib.Prefs;

@SuppressLint("DefaultLocale")
public class ConfigurationSectionFragment extends RotateFragmentListener implements View.OnClickListener {
	private OnFragmentInteractionListener mListener;
	/**
	 * Bundle key under which newInstance stores the section number that onAttach reports to the
	 * main activity.
	 */
	private static final String ARG_SECTION_NUMBER = "section_configurations"; //$NON-NLS-1$
	/**
	 * Lowest server version for which the password-change card is shown; passed to
	 * ServidorBusiness.compareVersions.
	 */
	private static final String API_VERSION_SUPPORT_CHANGE_PASSWORD = "7.1.1.9"; //$NON-NLS-1$
	/**
	 * Request code that onActivityResult matches to recognise a finished password change.
	 */
	private static final Integer CODE_UPDATE_PASSWORD = 2020;

	/**
	 * These view fields are bound by the subclass's onViewChanged and set back to null when its
	 * view is destroyed, so they are usable only between those two points.
	 */
	Switch keepProportion;
	Switch userDarkTheme;
	RadioGroup radioLanguages;
	LinearLayout linearTimeleft;
	LinearLayout llKeepProportion;
	LinearLayout llSettingCameras;
	TextView tvCamera;
	TextView textTimeleft;
	TextView version;
	TextView textUser;
	TextView textAddress;
	CardView cardviewChangePassword;
	TextView callEditPassword;
	TextView termsSoftareLicence;
	TextView termsPrivatePolice;
	CardView cardTerms;
	/**
	 * Countdown of the remaining session time, kept so onDestroyView can cancel it.
	 */
	private CountDownTimer timerTimeleft;

	public static ConfigurationSectionFragment newInstance(int sectionNumber) {
		// Instantiates the subclass rather than this class, because only the subclass binds the
		// views and calls afterInjected.
		ConfigurationSectionFragment fragment = new ConfigurationSectionFragment_();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public ConfigurationSectionFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Entry point once the views are bound; the terms links are wired after the rest of the screen
	 * is set up.
	 */
	public void afterInjected() {
		doInUiThread();
		termsSoftareLicence.setOnClickListener(softwarelicence);
		termsPrivatePolice.setOnClickListener(privatepolice);
	}

	void doInUiThread() {

		final Activity activity = getActivity();

		try {
			// The version is shown as versionName, a dot, then versionCode, e.g. name "2.3" and
			// code 45 give "2.3.45"; a failed lookup leaves the text as the layout set it.
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version.setText((pInfo.versionName + "." + pInfo.versionCode));
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}

		final ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(activity);
		// The key joins "KP" with the server's toString, so each server keeps its own
		// keep-proportion flag, defaulting to false.
		keepProportion.setChecked(Prefs.with(activity).getBoolean("KP" + servidorBusiness.getServidor().toString(), false)); //$NON-NLS-1$
		keepProportion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				Prefs.with(activity).save("KP" + servidorBusiness.getServidor().toString(), isChecked); //$NON-NLS-1$
			}
		});
		final Servidor servidor = servidorBusiness.getServidor();

		// The card keeps its layout visibility unless the server is not a cloud one and its
		// version passes the check; only then are the login and "address:port" filled in.
		if (!NetworkUtils.isCloud(servidor, getContext()) && ServerVersionSupportChangePassword(servidorBusiness)) {
			cardviewChangePassword.setVisibility(View.VISIBLE);
			textUser.setText(servidor.getLogin());
			textAddress.setText(servidor.getEnderecoIp().concat(":").concat(String.valueOf(servidor.getPorta()))); //$NON-NLS-1$
		}

		callEditPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
				startActivityForResult(intent, CODE_UPDATE_PASSWORD);
			}
		});

		// The listener is set after setChecked, so restoring the saved value neither saves it
		// again nor recreates the activity.
		userDarkTheme.setChecked(Prefs.with(activity).getBoolean(getString(R.string.prefs_key_theme_dark), false));
		userDarkTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				Prefs.with(activity).save(getString(R.string.prefs_key_theme_dark), isChecked);
				// Rebuilding the activity lets the new theme preference take effect.
				getActivity().recreate();
			}
		});

		// For a cloud server the camera heading, the keep-proportion row and the camera settings
		// are hidden; otherwise all three are shown.
		if (NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), activity)) {
			tvCamera.setVisibility(View.GONE);
			llKeepProportion.setVisibility(View.GONE);
			llSettingCameras.setVisibility(View.GONE);
		} else {
			tvCamera.setVisibility(View.VISIBLE);
			llKeepProportion.setVisibility(View.VISIBLE);
			llSettingCameras.setVisibility(View.VISIBLE);
		}

		// A saved language wins; the application supplies one only when none is saved.
		String language = Prefs.with(activity).getString("language", null); //$NON-NLS-1$
		if (language == null) {
			language = ((DGuardApplication) getActivity().getApplicationContext()).getLanguage(null);
		}

		// Codes other than en, pt and es leave the radio group's checked state as the layout set
		// it.
		switch (language) {
			case "en": //$NON-NLS-1$
				radioLanguages.check(R.id.radio_english);
				break;
			case "pt": //$NON-NLS-1$
				radioLanguages.check(R.id.radio_portuguese);
				break;
			case "es": //$NON-NLS-1$
				radioLanguages.check(R.id.radio_spanish);
				break;
		}

		// Registered after the initial check call, so selecting the saved language does not
		// restart the activity.
		radioLanguages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LanguageSpinnerListAdapter adapter = new LanguageSpinnerListAdapter(activity);
				// Adapter positions are one ahead of radio positions: the first radio button maps
				// to adapter item 1, the second to item 2. An item with an empty code is ignored.
				Language l = adapter.getItem(radioLanguages.indexOfChild(activity.findViewById(radioLanguages.getCheckedRadioButtonId())) + 1);
				if (!l.getCode().equals("")) {
					changeLanguage(l.getCode());
				}
			}

			// Applies lang to the app resources and saves it under "language". It then finishes
			// the activity and starts it again with its own intent, so the screen reloads with the
			// new strings.
			private void changeLanguage(String lang) {
				Locale myLocale = new Locale(lang);
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				conf.locale = myLocale;

				// From Android N the locale list is also set, both as the process default and on
				// the configuration.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					conf.setLocale(myLocale);
					LocaleList localeList = new LocaleList(myLocale);
					LocaleList.setDefault(localeList);
					conf.setLocales(localeList);
					res.updateConfiguration(conf, res.getDisplayMetrics());
				} else {
					res.updateConfiguration(conf, dm);
				}

				Prefs.with(activity).save("language", lang); //$NON-NLS-1$

				Intent refresh = activity.getIntent();
				activity.finish();
				startActivity(refresh);
			}

		});


		// With no recorded update time, the timer row is hidden and no countdown runs.
		if (SessionTimeOutUtil.getLastDateUpdate() != null) {
			Date today = new Date();
			Long elapsed = today.getTime() - SessionTimeOutUtil.getLastDateUpdate().getTime();

			// The remaining time is the stored seconds left minus the time already passed, in ms:
			// 300 s left and an update 120 s ago give 300000 - 120000 = 180000 ms. When the result
			// is zero or less, the timer finishes at once without ticking.
			Long duration = (SessionTimeOutUtil.getTimeLeft() * 1000) - elapsed;

			timerTimeleft = new CountDownTimer(duration, 1000) {

				public void onTick(long millisUntilFinished) {
					// textTimeleft is null once the view is destroyed, so the check keeps a late
					// tick from touching it.
					if (textTimeleft != null) {
						textTimeleft.setText(WindowUtil.convertSecondToHHMMString((int) (millisUntilFinished / 1000)));
					}
				}

				public void onFinish() {
					doFakeRequest(activity);
				}
			}.start();
		} else {
			linearTimeleft.setVisibility(View.GONE);
		}
	}

	/**
	 * Any result of zero or above from compareVersions counts as supported; an exception from the
	 * comparison counts as not supported.
	 */
	private boolean ServerVersionSupportChangePassword(ServidorBusiness servidorBusiness) {
		boolean supported = false;
		try {
			if (servidorBusiness.compareVersions(API_VERSION_SUPPORT_CHANGE_PASSWORD) > -1) {
				supported = true;
			}
		} catch (Exception e) {
			supported = false;
		}
		return supported;
	}

	/**
	 * Sends one layout listing to the current server and discards the result; a NetworkException
	 * is only printed. The subclass runs this off the UI thread.
	 */
	void doFakeRequest(Activity activity) {
		LayoutBusiness business = new LayoutBusiness(ServidorBusiness.getCurrentInstance(activity).getServidor(), activity);
		try {
			business.listAll();
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns null so the subclass inflates the layout; invalidating the menu makes
		// onCreateOptionsMenu run again for this section.
		getActivity().invalidateOptionsMenu();
		setHasOptionsMenu(true);
		return null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Started again with the next view, in afterInjected.
		if (timerTimeleft != null)
			timerTimeleft.cancel();
	}

	@Override
	public void onAttach(Activity activity) {
		// Casts the host to the main activity and reports the section number, so the fragment must
		// be attached there and created with a section-number argument, as newInstance does.
		super.onAttach(activity);
		((DGuardMainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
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
		// The menu is emptied every time, and the empty menu is inflated only while the drawer is
		// closed.
		menu.clear();
		if (!((DGuardMainActivity) getActivity()).isOpenDrawer())
			getActivity().getMenuInflater().inflate(R.menu.menu_empty, menu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful password change is handled: a toast, then drawer item 1 is selected if
		// the fragment is still attached.
		if (resultCode == Activity.RESULT_OK && requestCode == CODE_UPDATE_PASSWORD) {
			Toast.makeText(getContext(), getString(R.string.msg_tip_fields_success), Toast.LENGTH_LONG).show();
			DGuardMainActivity mainActivity = (DGuardMainActivity) getActivity();
			if (mainActivity != null)
				mainActivity.onNavigationDrawerItemSelected(1);
		}
	}

	/**
	 * Opens the software licence terms page in a browser.
	 */
	public View.OnClickListener softwarelicence = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://lgpd.vendor.example/app/dguard/terms/pt-br")); //$NON-NLS-1$
			startActivity(browserIntent);
		}
	};

	/**
	 * Opens the privacy policy page in a browser.
	 */
	public View.OnClickListener privatepolice = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://lgpd.vendor.example/app/dguard/policy/pt-br")); //$NON-NLS-1$
			startActivity(browserIntent);
		}
	};

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The terms card is hidden again on every resume, whatever state it was left in.
		cardTerms.setVisibility(View.GONE);
	}
}
