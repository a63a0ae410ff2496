/*
 * A single callback through which MomentTimeDialog reports both confirm and cancel.
 */
package com.melviro.orangediary.common;

import android.app.Dialog;

/**
 * Told the time chosen in MomentTimeDialog ("yyyy-MM-dd HH:mm"), or "" when cancelled. The
 * listener dismisses the dialog.
 */
public interface MomentTimeListener {
    void refreshActivity(String timeStr, Dialog dialog);
}
