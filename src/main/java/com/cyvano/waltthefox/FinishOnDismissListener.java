/*
 * Clears the activity's dialog id when the quit dialog closes, then finishes the activity only
 * when the dialog's result is -1; the cast requires a QuitDialog.
 */
package com.cyvano.waltthefox;

import android.content.DialogInterface;

final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    final GameActivity activity;

    FinishOnDismissListener(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        GameActivity.resetDialogId(this.activity);
        if (((QuitDialog) dialog).result == -1) {
            this.activity.finish();
        }
    }
}
