/*
 * Forwards each message to the game activity's handleMessage while holding the activity only
 * weakly, so queued messages do not keep it alive; messages arriving after it is collected are
 * dropped.
 */
package com.cyvano.waltthefox;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ActivityHandler extends Handler {
    private final WeakReference activityRef;

    ActivityHandler(GameActivity gameActivity) {
        this.activityRef = new WeakReference(gameActivity);
    }

    @Override
    public final void handleMessage(Message msg) {
        GameActivity gameActivity = (GameActivity) this.activityRef.get();
        if (gameActivity != null) {
            gameActivity.handleMessage(msg);
        }
    }
}
