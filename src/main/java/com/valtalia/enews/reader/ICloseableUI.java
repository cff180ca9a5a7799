package com.valtalia.enews.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * A reader screen that closes when the SDK asks all its reader screens to close
 * (IssueViewManager.closeReaderView sends {@link #ACTION_FINISH} as a local broadcast).
 */
public interface ICloseableUI {

    String ACTION_FINISH = "com.valtalia.enews.reader.ACTION_FINISH_READER_UI";

    void closeUI();

    /** False once the screen is finishing or destroyed: it is then not closed again. */
    boolean isNotClosingNow();

    default void registerFinishReceiver(FinishBroadcastReceiver receiver, Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_FINISH));
    }

    default void unregisterFinishReceiver(FinishBroadcastReceiver receiver, Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /** Holds its screen weakly, so a registered receiver does not keep a closed screen alive. */
    class FinishBroadcastReceiver extends BroadcastReceiver {
        private final WeakReference<ICloseableUI> closeableUI;

        public FinishBroadcastReceiver(WeakReference<ICloseableUI> closeableUI) {
            this.closeableUI = closeableUI;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ICloseableUI ui = closeableUI.get();
            if (ui != null && ui.isNotClosingNow()) {
                ui.closeUI();
            }
        }
    }
}
