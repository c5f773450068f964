/*
 * Wires VideoZoomActivity's views to its fields and click methods through ButterKnife's helpers,
 * and undoes that wiring on unbind. The constructor looks up every view under the source view and
 * stores the widgets in the activity's fields. It also keeps each clickable view in its own field
 * so unbind can later detach that view's listener. unbind must run once, after binding; a second
 * call throws.
 */
package com.lorvilio.dguard_android.activitys.cameras;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvilio.dguard_android.R;

public class VideoZoomActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value marks the bindings as already released.
   */
  private VideoZoomActivity target;

  /**
   * This and the following view fields hold the clickable views so unbind can detach their
   * listeners; the constructor sets each of them once.
   */
  private View view7f0901da;

  private View view7f09009b;

  private View view7f09009a;

  private View view7f090099;

  private View view7f09014a;

  private View view7f09004d;

  private View view7f09004b;

  public VideoZoomActivity_ViewBinding(VideoZoomActivity target) {
    // Binds against the window's decor view, so any view in the activity's layout can be found;
    // the layout must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public VideoZoomActivity_ViewBinding(final VideoZoomActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field description if the id is missing or the
    // view has another type, so a layout change breaks binding at once instead of leaving a null
    // field.
    target.tvHour = Utils.findRequiredViewAsType(source, R.id.tv_hour, "field 'tvHour'", TextView.class);
    target.tvCamera = Utils.findRequiredViewAsType(source, R.id.tv_camera, "field 'tvCamera'", TextView.class);
    target.iconRecording = Utils.findRequiredViewAsType(source, R.id.icon_recording, "field 'iconRecording'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_set_time, "field 'setTime' and method 'setTime'");
    target.setTime = Utils.castView(view, R.id.btn_set_time, "field 'setTime'", Button.class);
    view7f0901da = view;
    // The debouncing listener suppresses rapid repeated clicks, so a fast double tap reaches
    // setTime once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setTime(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_previous_5min, "field 'delay5m' and method 'delay5m'");
    target.delay5m = Utils.castView(view, R.id.btn_previous_5min, "field 'delay5m'", Button.class);
    view7f09009b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delay5m(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_previous_30min, "field 'delay30m' and method 'delay30m'");
    target.delay30m = Utils.castView(view, R.id.btn_previous_30min, "field 'delay30m'", Button.class);
    view7f09009a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delay30m(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_previous_1h, "field 'delay1h' and method 'delay1h'");
    target.delay1h = Utils.castView(view, R.id.btn_previous_1h, "field 'delay1h'", Button.class);
    view7f090099 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delay1h(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_live, "field 'live' and method 'live'");
    target.live = Utils.castView(view, R.id.btn_live, "field 'live'", Button.class);
    view7f09014a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.live(p0);
      }
    });
    // The seek bar and the controller row are only stored in fields; no listener is attached to
    // them here.
    target.seekBarTransparency = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBarTransparency'", SeekBar.class);
    target.llControllers = Utils.findRequiredViewAsType(source, R.id.llControllers, "field 'llControllers'", LinearLayout.class);
    // btn_download and btn_exit have handlers but no activity fields, so unbind() only clears
    // their listeners.
    view = Utils.findRequiredView(source, R.id.btn_download, "method 'saveImage'");
    view7f09004d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveImage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_exit, "method 'exit'");
    view7f09004b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VideoZoomActivity target = this.target;
    // Guards against a second unbind, which would otherwise find the view fields already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to every view bound in the constructor.
    target.tvHour = null;
    target.tvCamera = null;
    target.iconRecording = null;
    target.setTime = null;
    target.delay5m = null;
    target.delay30m = null;
    target.delay1h = null;
    target.live = null;
    target.seekBarTransparency = null;
    target.llControllers = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // captures target and would otherwise keep calling into the activity.
    view7f0901da.setOnClickListener(null);
    view7f0901da = null;
    view7f09009b.setOnClickListener(null);
    view7f09009b = null;
    view7f09009a.setOnClickListener(null);
    view7f09009a = null;
    view7f090099.setOnClickListener(null);
    view7f090099 = null;
    view7f09014a.setOnClickListener(null);
    view7f09014a = null;
    view7f09004d.setOnClickListener(null);
    view7f09004d = null;
    view7f09004b.setOnClickListener(null);
    view7f09004b = null;
  }
}
