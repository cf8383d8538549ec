/*
 * A foreground service that, once created, shows an ongoing progress notification and then backs
 * up the app database if needed. A backup runs only when the "backuponexit" preference is on and
 * the app reports its database as changed. The work runs in a coroutine on the IO dispatcher,
 * which copies the database file, or zip-compresses it with a key when "encryptFiles" is set. The
 * "backupMode" preference then picks where the copy goes: 0 keeps it in a local Backup folder, 1
 * uploads it through a Dropbox client and 2 uploads it through a Drive service. The service stops
 * itself when the coroutine ends, or straight away when no backup is needed or setup throws.
 */
package com.midabex.newhomebuh.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.preference.PreferenceManager
import android.util.Log

import androidx.core.app.NotificationCompat

import com.midabex.homebuh.HBApp
import com.midabex.homebuh.StringIds
import com.midabex.homebuh.provider.HomeBuhProvider
import com.midabex.homebuh.util.AppUtils
import com.midabex.newhomebuh.worker.BackupDataWorker

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BackupDataService : Service() {

    /**
     * Log tag taken from the class's simple name.
     */
    private val LOG_TAG = BackupDataService::class.simpleName

    /**
     * The bar is indeterminate, so the 100 and 0 values are not shown as progress; a null message
     * becomes empty text.
     */
    private fun buildNotification(messageText: String?, channelId: String): Notification {
        return NotificationCompat.Builder(this, channelId)
            .setOngoing(true)
            .setContentTitle(getString(StringIds.backup_notification_title))
            .setContentText(messageText ?: "")
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setProgress(100, 0, true)
            .setTicker("backuping...")
            .build()
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Any exception from channel setup, startForeground or the launch stops the service
        // instead of leaving it running.
        try {
            // Notification channels exist only from API 26; on older versions the channel id
            // passed to the builder is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = "my_service"
                val channelName = "My Background Service"
                createNotificationChannel2(
                    channelId,
                    channelName,
                )
            }
            // Must use the same id as the channel created above.
            val notification = buildNotification(null, "my_service")
            // Promoting to foreground before the coroutine starts keeps the process alive while
            // the backup runs.
            startForeground(101, notification)
            startBackupIfNeeded()
        } catch (e: Exception) {
            stopBackupService()
        }
    }

    override fun onDestroy() {
        stopBackupService()
        super.onDestroy()
    }

    private fun startBackupIfNeeded() {
        val app = application as HBApp
        val dbNeedBackup =
            PreferenceManager.getDefaultSharedPreferences(app).getBoolean("backuponexit", true)
        // Stays 0 if the "backuplimit" preference is not a number, and 0 turns off pruning of old
        // backups below.
        var backupLimit = 0
        try {
            backupLimit =
                Integer.parseInt(
                    PreferenceManager.getDefaultSharedPreferences(app)
                        .getString("backuplimit", "20")
                )
        } catch (e: NumberFormatException) {
        }

        // The changed flag is cleared only after a successful local write (mode 0), so the other
        // modes leave it set.
        if (dbNeedBackup && app.isDbChanged()) {
            // onCreate returns at once, and the coroutine itself calls stopBackupService when it
            // finishes.
            GlobalScope.launch(Dispatchers.IO) {
                val mode =
                    PreferenceManager.getDefaultSharedPreferences(app).getLong("backupMode", 0)
                val encryptFile =
                    PreferenceManager.getDefaultSharedPreferences(applicationContext)
                        .getBoolean("encryptFiles", true)
                Log.d(LOG_TAG, "App stopped and db needs a backup")
                // The provider is connected only to read the database path and is disconnected
                // before any copying.
                val prov = HomeBuhProvider().also {
                    it.connect(applicationContext)
                }
                var db = prov.getDatabasePath()
                prov.disconnect()
                // Names have the form "ddMMyy_HHmmss", six digits, an underscore and six digits,
                // followed by the extension.
                val format = SimpleDateFormat("ddMMyy_HHmmss", Locale.getDefault())
                val ext = if (!encryptFile) ".bak" else ".enc"

                val key = "BACKUP_PASSWORD_PLACEHOLDER"

                if (mode == 0L) {
                    // Uses the "backupPath" preference or, if it is unset, the external data path,
                    // then adds "/Backup".
                    val backupDir = File(
                        PreferenceManager.getDefaultSharedPreferences(
                            this@BackupDataService
                        ).getString(
                            "backupPath", AppUtils.getExternalDataPath(this@BackupDataService)
                        ) + "/Backup"
                    )
                    // canWrite is false for a missing folder, so in that case no backup is made
                    // and the changed flag stays set.
                    if (db != null && backupDir.canWrite()) {
                        val backupFilename = "${format.format(Date())}$ext"
                        val newBackup = File(backupDir.absolutePath + "/$backupFilename")
                        try {
                            if (encryptFile) {
                                AppUtils.compressToZip(File(db), newBackup, key)
                            } else {
                                AppUtils.copyFile(File(db), newBackup)
                            }
                            app.setDbIsChanged(false)
                            // Remove the oldest backups (by last-modified time) until the limit is met
                            while (backupLimit > 0 && (backupDir.listFiles()?.size ?: 0) > backupLimit) {
                                // listFiles runs again on each pass and counts every file in the
                                // folder. For example, with a limit of 20 and 22 files, two passes
                                // delete the two oldest.
                                findFirstFile(backupDir.listFiles()!!)?.delete()
                            }
                            Log.d(LOG_TAG, "Local backup created")
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } else if (mode == 1L) {
                    // A null client skips the upload without any message.
                    val client = AppUtils.createDropboxClient(app)
                    client?.let {
                        // A random UUID name in the cache directory keeps temporary copies from
                        // colliding.
                        val tmpFile = File(app.cacheDir.absolutePath + "/" + UUID.randomUUID())
                        try {
                            if (encryptFile)
                                AppUtils.compressToZip(File(db), tmpFile, key)
                            else
                                AppUtils.copyFile(File(db), tmpFile)
                            // The backup limit is passed on so the worker can handle old remote
                            // copies.
                            BackupDataWorker.uploadToDropbox(
                                app, it, "/backup/" + format.format(Date()) + ext,
                                tmpFile,
                                backupLimit
                            )
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } else if (mode == 2L) {
                    val client = AppUtils.createDriveService(app)
                    client?.let {
                        val tmpFile = File(app.cacheDir.absolutePath + "/" + UUID.randomUUID())
                        try {
                            if (encryptFile) {
                                AppUtils.compressToZip(File(db), tmpFile, key)
                            } else {
                                AppUtils.copyFile(File(db), tmpFile)
                            }
                            BackupDataWorker.uploadToGoogleDrive(app, it, format.format(Date()) + ext, tmpFile, backupLimit)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                }
                // Reached after each mode's branch and for any other mode value, so the service
                // always ends once the coroutine ends.
                stopBackupService()
            }
        } else {
            stopBackupService()
        }

    }

    /**
     * Low importance keeps the notification quiet, and private visibility hides its content on the
     * lock screen.
     */
    private fun createNotificationChannel2(channelId: String, channelName: String) {
        val chan = NotificationChannel(channelId,
            channelName, NotificationManager.IMPORTANCE_LOW)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        service.createNotificationChannel(chan)
    }

    /**
     * Returns the file modified earliest (the oldest backup), or null for an empty array.
     */
    private fun findFirstFile(files: Array<File>): File? {
        if (files.isEmpty())
            return null
        var firstFile = files[0]
        // Only a strictly older file replaces the current pick, so on equal times the earlier
        // array entry wins.
        for (i in 1..files.lastIndex) {
            if (firstFile.lastModified() > files[i].lastModified()) {
                firstFile = files[i]
            }
        }
        return firstFile
    }

    private fun stopBackupService() {
        // true removes the notification. This method can run twice, from a failed onCreate and
        // then from onDestroy.
        stopForeground(true)
        stopSelf()
    }
}
