/*
 * Subclass of CameraSectionFragment that finds the fragment's views, moves chosen superclass
 * methods onto the main thread or a background executor, and builds new instances. During onCreate
 * it installs its own OnViewChangedNotifier and registers itself with it. When onViewCreated later
 * fires, the notifier calls onViewChanged. That method assigns every view field through
 * internalFindViewById, which searches contentView_, and then calls afterViews. onDestroyView
 * drops contentView_ and every view field, so lookups between onDestroyView and the next
 * onCreateView return null.
 */
package com.lorvilio.dguard_android.fragments.camera;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Camera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraSectionFragment_
  extends CameraSectionFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier makes onViewChangedNotifier_ the current notifier and returns the old one,
    // so the registration in init_ lands on this fragment's notifier; putting the old one back
    // afterwards leaves the current notifier as it was before onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // contentView_ is set only between onCreateView and onDestroyView, so lookups outside that
    // span return null.
    View view = contentView_;
    if (view == null) {
      return null;
    }
    // The cast is unchecked; a view of the wrong type only fails with ClassCastException where the
    // caller assigns the result.
    return ((T) view.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The superclass may build its own view; fragment_camera_section is inflated only when it
    // returns null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_camera_section, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing these references means the destroyed view hierarchy is not held while the fragment
    // instance itself lives on.
    contentView_ = null;
    mPager = null;
    mRecyclerView = null;
    mIvFragment = null;
    mTvLoadingRate = null;
    mPbLoadingRate = null;
    mRlExpand = null;
    mBtExpand = null;
    mRlLoading = null;
    mSurfaceView = null;
    mLayoutPlayer = null;
    mCardViewTitleCamera = null;
    mTvTitleCamera = null;
    menuItemList = null;
    emptyView = null;
    btnAddCams = null;
    btnSelectGrid = null;
    btnSelectDescription = null;
  }

  /**
   * Registration has to happen while onViewChangedNotifier_ is the current notifier, which is why
   * onCreate calls this between its two replaceNotifier calls.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after super.onViewCreated and calls onViewChanged with this fragment as the HasViews
    // source, so fields are filled from contentView_.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static CameraSectionFragment_.FragmentBuilder_ builder() {
    return new CameraSectionFragment_.FragmentBuilder_();
  }

  @Override
  public <T> T getBean(Class<T> key) {
    // Returns null for a class that was never put; putBean below replaces any earlier value stored
    // under the same class.
    return ((T) beans_.get(key));
  }

  @Override
  public <T> void putBean(Class<T> key, T value) {
    beans_.put(key, value);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any id missing from the layout leaves its field null; afterViews runs only after all
    // seventeen fields are assigned.
    mPager = ((ViewPager) hasViews.internalFindViewById(R.id.mPager));
    mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
    mIvFragment = ((ImageView) hasViews.internalFindViewById(R.id.image_view_fragment));
    mTvLoadingRate = ((TextView) hasViews.internalFindViewById(R.id.tv_loading_rate));
    mPbLoadingRate = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_loading_rate));
    mRlExpand = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_expand));
    mBtExpand = ((ImageButton) hasViews.internalFindViewById(R.id.bt_expand));
    mRlLoading = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_loading));
    mSurfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.surface_view_fragment));
    mLayoutPlayer = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_layout_player));
    mCardViewTitleCamera = ((CardView) hasViews.internalFindViewById(R.id.cv_title_camera));
    mTvTitleCamera = ((TextView) hasViews.internalFindViewById(R.id.tv_title_camera));
    // No cast is written here; the generic return type is inferred from the field's declared type.
    menuItemList = hasViews.internalFindViewById(R.id.list_server_config);
    emptyView = ((LinearLayout) hasViews.internalFindViewById(R.id.empty_view));
    btnAddCams = ((Button) hasViews.internalFindViewById(R.id.btn_add_cams));
    btnSelectGrid = ((ImageButton) hasViews.internalFindViewById(R.id.btn_select_grid));
    btnSelectDescription = ((ImageButton) hasViews.internalFindViewById(R.id.btn_select_description));
    afterViews();
  }

  @Override
  public void showAlertError(final String msg) {
    // With a delay of 0 the task is posted to the main thread, so this call returns at once and
    // the superclass method runs later.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        CameraSectionFragment_.super.showAlertError(msg);
      }
    }, 0L);
  }

  @Override
  void showErrorMessage(final String message) {
    // Same main-thread posting as showAlertError, so callers on worker threads can use it.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        CameraSectionFragment_.super.showErrorMessage(message);
      }
    }, 0L);
  }

  @Override
  void doInUiThread(final ArrayList<Camera> cam) {
    // The camera list is captured by the Runnable and handed to the superclass on the main thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        CameraSectionFragment_.super.doInUiThread(cam);
      }
    }, 0L);
  }

  @Override
  void doRequest() {
    // super.doRequest runs on the executor's thread; any Throwable is passed to the default
    // uncaught-exception handler on that thread instead of escaping the task.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          CameraSectionFragment_.super.doRequest();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<CameraSectionFragment_.FragmentBuilder_, CameraSectionFragment> {


    @Override
    public CameraSectionFragment build() {
      // Building CameraSectionFragment_ rather than the superclass is what gives the instance the
      // view wiring and thread routing above; the builder's args become its arguments.
      CameraSectionFragment_ fragment_ = new CameraSectionFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
