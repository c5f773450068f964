/*
 * Binds the views of ConfigurationSectionFragment and moves its layout request onto a background
 * thread. onCreate registers this object with its own notifier. After onCreateView returns the
 * inflated layout, onViewCreated fires that notifier, which calls onViewChanged to look up each
 * view by id and then afterInjected. onDestroyView drops the layout and every view reference.
 */
package com.lorvilio.dguard_android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfigurationSectionFragment_ extends ConfigurationSectionFragment implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * The layout returned by onCreateView; internalFindViewById searches only inside it.
	 */
	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	/**
	 * Beans stored by putBean, keyed by their class; getBean returns null for a class that was
	 * never stored.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The own notifier is swapped in only around init_, so the registration reaches it and not
		// the one active before; the previous notifier is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public <T extends View> T internalFindViewById(int id) {
		View view = contentView_;
		// Returns null before onCreateView and after onDestroyView, when there is no layout to
		// search.
		return (view == null) ? null : (T) view.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent returns null, so the settings layout is inflated here without attaching it to
		// container.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_configuration_section, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// All view references are dropped. The countdown was already cancelled by
		// super.onDestroyView.
		contentView_ = null;
		keepProportion = null;
		userDarkTheme = null;
		radioLanguages = null;
		linearTimeleft = null;
		llKeepProportion = null;
		llSettingCameras = null;
		tvCamera = null;
		textTimeleft = null;
		version = null;
		textUser = null;
		textAddress = null;
		cardviewChangePassword = null;
		callEditPassword = null;
		termsSoftareLicence = null;
		termsPrivatePolice = null;
		cardTerms = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must follow super.onViewCreated; this triggers onViewChanged and with it the whole
		// screen setup.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@SuppressWarnings({"unchecked", "TryWithIdenticalCatches"})
	public <T> T getBean(Class<T> beanClass) {
		return (T) beans_.get(beanClass);
	}

	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	public void onViewChanged(HasViews hasViews) {
		// Every view is bound before afterInjected runs, since the setup reads all of them.
		keepProportion = (Switch) hasViews.internalFindViewById(R.id.keep_proportion);
		userDarkTheme = (Switch) hasViews.internalFindViewById(R.id.dark_theme);
		radioLanguages = (RadioGroup) hasViews.internalFindViewById(R.id.radioLanguages);
		linearTimeleft = (LinearLayout) hasViews.internalFindViewById(R.id.linear_timeleft);
		llKeepProportion = (LinearLayout) hasViews.internalFindViewById(R.id.ll_keepProportion);
		llSettingCameras = (LinearLayout) hasViews.internalFindViewById(R.id.ll_cameras);
		tvCamera = (TextView) hasViews.internalFindViewById(R.id.tv_camera);
		textTimeleft = (TextView) hasViews.internalFindViewById(R.id.text_timeleft);
		version = (TextView) hasViews.internalFindViewById(R.id.version);
		textUser = (TextView) hasViews.internalFindViewById(R.id.text_user_name);
		textAddress = (TextView) hasViews.internalFindViewById(R.id.text_address_name);
		cardviewChangePassword = (CardView) hasViews.internalFindViewById(R.id.cv_change_password);
		callEditPassword = (TextView) hasViews.internalFindViewById(R.id.text_edit_password);
		termsSoftareLicence = (TextView) hasViews.internalFindViewById(R.id.tems_software_licence);
		termsPrivatePolice = (TextView) hasViews.internalFindViewById(R.id.terms_privacy_policy);
		cardTerms = (CardView) hasViews.internalFindViewById(R.id.cardTerms);
		afterInjected();
	}

	@SuppressWarnings({"unchecked", "TryWithIdenticalCatches"})
	void doFakeRequest(final Activity activity) {
		// The task has an empty id and serial and a 1000 ms delay, so the parent's request starts
		// about one second after the timer ends, on a background thread.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000L, "") {  //$NON-NLS-1$//$NON-NLS-2$
			public void execute() {
				try {
					// Any Throwable is passed to the default uncaught-exception handler instead of
					// being lost inside the executor.
					ConfigurationSectionFragment_.super.doFakeRequest(activity);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	/**
	 * Builds the subclass with the builder's arguments, so the resulting fragment gets view
	 * binding just as one from newInstance does.
	 */
	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ConfigurationSectionFragment> {

		@Override
		public ConfigurationSectionFragment build() {
			ConfigurationSectionFragment_ fragment_ = new ConfigurationSectionFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
