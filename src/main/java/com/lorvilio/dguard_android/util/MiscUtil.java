/*
 * Static helpers for a click animation, error, info and confirm dialogs, and one progress dialog.
 * The latest material dialog and progress dialog are held in static fields, so each new one
 * replaces the previous reference. showProgress dismisses the old progress dialog before creating
 * another, and dismissProgressDialog closes whichever was shown last.
 */
package com.lorvilio.dguard_android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.lorvilio.dguard_android.R;

import me.drakeet.materialdialog.MaterialDialog;

public class MiscUtil {
    /**
     * Last progress dialog created. The reference is kept after dismissal, so a later dismiss call
     * reaches the same dialog again.
     */
    public static ProgressDialog progressDialog;
    /**
     * Last material dialog shown by any helper here. The default OK handler of the three-argument
     * alertDialogMaterialOk dismisses whatever this holds when clicked.
     */
    public static MaterialDialog mMaterialDialog;


    public static void makeAnimationImageView(View view, Context context){

        Animation clickAnimation = AnimationUtils.loadAnimation(context, R.anim.image_click);
        view.startAnimation(clickAnimation);
    }

    /**
     * A null activity shows nothing. OK dismisses this dialog, even when a newer one has replaced
     * mMaterialDialog.
     */
    public static void alertDialogMaterialErro(String message, Activity activity) {
        if (activity != null) {

            final MaterialDialog dialog = new MaterialDialog(activity);
            mMaterialDialog = dialog
                    .setTitle(activity.getString(R.string.lbl_error))
                    .setMessage(message)
                    .setPositiveButton(
                            "OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
            mMaterialDialog.show();
        }
    }

    /**
     * A null activity shows nothing. The given listener is the only OK handler set here.
     */
    public static void alertDialogMaterialOk(String title, String message, Activity activity, View.OnClickListener onClickListener) {
        if (activity != null) {

            mMaterialDialog = new MaterialDialog(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(
                            "OK", onClickListener);
            mMaterialDialog.show();
        }
    }

    public static void alertDialogMaterialOk(String title, String message, Activity activity) {
        // Dismisses the dialog held in mMaterialDialog at click time, which is a newer dialog if
        // another was shown in the meantime.
        MiscUtil.alertDialogMaterialOk(title, message, activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
}

    /**
     * activity must not be null, since it builds the dialog and supplies the cancel label. OK
     * finishes the activity; Cancel only dismisses this dialog.
     */
    public static void alertDialogMaterialCancel(String title, String message, final Activity activity) {
        final MaterialDialog dialog = new MaterialDialog(activity);
        mMaterialDialog = dialog
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                })
                .setNegativeButton(
                        activity.getString(R.string.lbl_action_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
        mMaterialDialog.show();
    }

    public static void showProgressDialog(CharSequence mensagem, Context context) {
        // Shortcut for a progress dialog the user can cancel.
        MiscUtil.showProgress(mensagem,  context,true);
    }

    public static void showProgress(CharSequence message, Context context, boolean cancelable){
        ThreeBounce indeterminate = new ThreeBounce();
        // Tints the three-dot spinner with the primary theme color.
        indeterminate.setColor(context.getResources().getColor(R.color.theme_client_primary ));

        // Dismissing first keeps at most one progress dialog from this helper on screen.
        MiscUtil.dismissProgressDialog();
        progressDialog= new ProgressDialog(context);
        progressDialog.setIndeterminateDrawable(indeterminate);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog!= null) {
            progressDialog.dismiss();
        }
    }
}
