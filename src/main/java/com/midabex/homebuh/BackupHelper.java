package com.midabex.homebuh;

import android.app.backup.BackupManager;
import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Announces a changed backup or sync file on systems that have the backup API (Android 2.2+):
 * the backup manager is told the app's data changed, and the media scanner rescans the path so
 * the file shows up over USB. On older systems callers broadcast ACTION_MEDIA_MOUNTED instead;
 * this class is only loaded where the API exists.
 */
public final class BackupHelper {

    private BackupHelper() {
    }

    public static void notifyFileChanged(Context context, String path) {
        new BackupManager(context).dataChanged();
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
