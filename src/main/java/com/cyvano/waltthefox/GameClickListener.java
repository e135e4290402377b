/*
 * Signs the player out through the game activity whenever the dialog is clicked, regardless of
 * which button was pressed.
 */
package com.cyvano.waltthefox;

import android.content.DialogInterface;

final class GameClickListener implements DialogInterface.OnClickListener {
    final GameActivity activity;

    GameClickListener(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.signOut();
    }
}
