/*
 * Dismiss listener bound to the game activity whose onDismiss does nothing, so dismissing its
 * dialog triggers no extra action.
 */
package com.cyvano.waltthefox;

import android.content.DialogInterface;

final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    final GameActivity activity;

    ActivityDismissListener(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
