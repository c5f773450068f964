/*
 * Static screen helpers for display metrics, action and status bar heights, dp-to-pixel
 * conversion, a rotation check, formatting of second counts, and theme color lookup. Several
 * methods cast the Context to Activity, so they need an Activity.
 */
package com.lorvilio.dguard_android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;

import com.lorvilio.dguard_android.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class WindowUtil {
    /**
     * The context must be an Activity. The metrics describe its default display.
     */
    public static DisplayMetrics getDisplayMetrics(Context context){
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    // return 0 if it's not available
    public static int getActionBarHeight(Context context){
        // Uses the live action bar height when one exists, which is 0 before layout. Otherwise it
        // uses the theme's actionBarSize, and returns 0 if that cannot be resolved.
        Activity activity = (Activity) context;
        if(activity.getActionBar() != null)
            return activity.getActionBar().getHeight();
        final TypedValue tv = new TypedValue();
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) ? TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics()) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // An identifier of 0 means the system status_bar_height dimension was not found, so 0 is
        // returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int dp2px(int dp, Context context) {
        // For example, 16 dp at density 2.0 gives 32 px. Any fraction is truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ((Activity)context).getResources().getDisplayMetrics());
    }

    public static boolean isLandScape(Context context) {
        // Judged by rotation, not size: only 90 or 270 degrees count. A device whose natural
        // orientation is landscape therefore reads as portrait at rotation 0.
        int rotationScreen = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
        return (
                rotationScreen == Surface.ROTATION_90 || rotationScreen == Surface.ROTATION_270);
    }

    public static String convertSecondToMMString(int secondTime) {
        // UTC keeps any zone offset out of the result. For example, 125 gives 02:05, and minutes
        // wrap at an hour, so 3725 also gives 02:05.
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(new Date(secondTime*1000L));
    }

    public static String convertSecondToHHMMString(int secondTime) {
        // Hours wrap at a day: 3725 gives 01:02:05, and 90000 gives 01:00:00.
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(new Date(secondTime*1000L));
    }

    public static Integer getColorPrimaryText(Activity activity) {
        // A null activity yields 0. Otherwise it resolves textColorPrimary and reads it through
        // obtainStyledAttributes, falling back to white.
        if (activity == null)
            return 0;
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        TypedArray a = activity.obtainStyledAttributes(typedValue.data, new int[] { android.R.attr.textColorPrimary });
        int color = a.getColor(0, Color.WHITE);
        a.recycle();
        return color;
    }

    public static int getColorFromAttrOnOff(Activity activity, boolean isOn){
        // Returns the resolved data of colorOn or colorOff from the activity theme. If the
        // attribute is not found, data keeps its default of 0.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        if (isOn) {
            theme.resolveAttribute(R.attr.colorOn, typedValue, true);
        }else {
            theme.resolveAttribute(R.attr.colorOff, typedValue, true);
        }


        return typedValue.data;
    }

    public static int getColorFromAttrThumbnail(Activity activity){
        // Same lookup for colorBackgroundThumbnail, also 0 when the attribute is not found.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(R.attr.colorBackgroundThumbnail, typedValue, true);

        return typedValue.data;
    }

}
