/*
 * A modal notice dialog with no title that the back key and outside touches cannot dismiss.
 */
package com.melviro.orangediary.commonDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.melviro.orangediary.R;

/**
 * The privacy notice shown on the home screen until the user agrees. The layout is set here, in
 * the constructor, because the caller looks up its views before show(). Only its two buttons
 * close it.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        // Must come before setContentView, which here runs in the constructor.
        // setCancelable(false) turns off back-key and outside-touch dismissal.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacy_dialog);
        setCancelable(false);
    }
}
