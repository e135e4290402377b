/*
 * Folds any fetched cloud save into the local save, stamps the current player id on it, asks the
 * games client to load achievements back into the activity, then marks cloud data as loaded.
 */
package com.cyvano.waltthefox;

import android.content.DialogInterface;

final class AchievementsClickListener implements DialogInterface.OnClickListener {
    final GameActivity activity;

    AchievementsClickListener(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.activity.cloudSave != null) {
            this.activity.saveGame.mergeFrom(this.activity.cloudSave);
        }
        this.activity.saveGame.playerId = this.activity.getGamesClient().getCurrentPlayerId();
        this.activity.getGamesClient().loadAchievements(this.activity);
        this.activity.cloudLoaded = true;
    }
}
