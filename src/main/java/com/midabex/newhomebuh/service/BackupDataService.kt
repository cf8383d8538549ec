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

import com.dropbox.core.DbxException
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.WriteMode
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.ParentReference
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.StringIds
import com.midabex.homebuh.provider.HomeBuhProvider
import com.midabex.homebuh.util.AppUtils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BackupDataService : Service() {

    private val LOG_TAG = BackupDataService::class.simpleName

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

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = "my_service"
                val channelName = "My Background Service"
                createNotificationChannel2(
                    channelId,
                    channelName,
                )
            }
            val notification = buildNotification(null, "my_service")
            // The foreground notification must be shown soon after start. The id passed to
            // startForeground must not be 0.
            startForeground(101, notification)
            startBackupIfNeeded()
        } catch (e: Exception) {
            // Any failure while starting stops the service instead of leaving it running.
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
        // Stays 0 when "backuplimit" is missing or not a number. The cloud uploads then skip
        // pruning and leave the changed flag set.
        var backupLimit = 0
        try {
            backupLimit =
                Integer.parseInt(
                    PreferenceManager.getDefaultSharedPreferences(app)
                        .getString("backuplimit", "20")
                )
        } catch (e: NumberFormatException) {
        }

        // Backs up only when the preference is on (default true) and the database changed.
        // Otherwise the service stops at once.
        if (dbNeedBackup && app.isDbChanged()) {
            // Runs off the main thread. Every mode, including an unknown one, ends in
            // stopBackupService at the bottom of this block.
            GlobalScope.launch(Dispatchers.IO) {
                val mode =
                    PreferenceManager.getDefaultSharedPreferences(app).getLong("backupMode", 0)
                val encryptFile =
                    PreferenceManager.getDefaultSharedPreferences(applicationContext)
                        .getBoolean("encryptFiles", true)
                Log.d(LOG_TAG, "App stopped and db needs a backup")
                // Connects only to read the database path, then disconnects before copying.
                val prov = HomeBuhProvider().also {
                    it.connect(applicationContext)
                }
                var db = prov.getDatabasePath()
                prov.disconnect()
                // The pattern gives names of 13 characters (two digits each for day, month, year,
                // then "_" and hours, minutes, seconds). With ".enc" appended a backup name is 17
                // characters.
                val format = SimpleDateFormat("ddMMyy_HHmmss", Locale.getDefault())
                val ext = if (!encryptFile) ".bak" else ".enc"

                val key = "BACKUP_PASSWORD_PLACEHOLDER"

                // 0 is a local folder, 1 Dropbox and 2 Google Drive. Any other value makes no
                // backup.
                if (mode == 0L) {
                    val backupDir = File(
                        PreferenceManager.getDefaultSharedPreferences(
                            this@BackupDataService
                        ).getString(
                            "backupPath", AppUtils.getExternalDataPath(this@BackupDataService)
                        ) + "/Backup"
                    )
                    // Nothing is written if the path is null or the folder is not writable. The
                    // folder is never created here.
                    if (db != null && backupDir.canWrite()) {
                        val backupFilename = "${format.format(Date())}$ext"
                        val newBackup = File(backupDir.absolutePath + "/$backupFilename")
                        try {
                            if (encryptFile) {
                                AppUtils.compressToZip(File(db), newBackup, key)
                            } else {
                                AppUtils.copyFile(File(db), newBackup)
                            }
                            // Cleared only after the copy succeeds. An IOException leaves the flag
                            // set so a later run tries again.
                            app.setDbIsChanged(false)
                            // Remove the oldest backups (by file name) until the limit is met
                            while ((backupDir.listFiles()?.size ?: 0) > backupLimit) {
                                // Each pass lists the folder again, so the count includes the
                                // deletion just made.
                                findFirstFile(backupDir.listFiles()!!)?.delete()
                            }
                            Log.d(LOG_TAG, "Local backup created")
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } else if (mode == 1L) {
                    val client = AppUtils.createDropboxClient(app)
                    client?.let {
                        // A random name in the cache folder keeps concurrent or leftover temporary
                        // files apart.
                        val tmpFile = File(app.cacheDir.absolutePath + "/" + UUID.randomUUID())
                        try {
                            if (encryptFile)
                                AppUtils.compressToZip(File(db), tmpFile, key)
                            else
                                AppUtils.copyFile(File(db), tmpFile)
                            uploadToDropbox(
                                it, "/backup/" + format.format(Date()) + ext,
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
                            uploadToGoogleDrive(it, format.format(Date()) + ext, tmpFile, backupLimit)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                }
                stopBackupService()
            }
        } else {
            stopBackupService()
        }

    }

    /**
     * On Android O and later the channel must exist before startForeground uses it.
     * IMPORTANCE_NONE keeps it silent.
     */
    private fun createNotificationChannel2(channelId: String, channelName: String) {
        val chan = NotificationChannel(channelId,
            channelName, NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        service.createNotificationChannel(chan)
    }

    /**
     * Returns the file whose name is smallest by String comparison, or null for an empty array.
     */
    private fun findFirstFile(files: Array<File>): File? {
        if (files.isEmpty())
            return null
        var firstFile = files[0]
        var name = firstFile.name
        for (i in 1..files.lastIndex) {
            if (name > files[i].name) {
                firstFile = files[i]
                name = firstFile.name
            }
        }
        return firstFile
    }

    private fun stopBackupService() {
        // true also removes the ongoing notification.
        stopForeground(true)
        stopSelf()
    }

    private fun uploadToDropbox(dbx: DbxClientV2, path: String, file: File, count: Int) {
        try {
            // If the result for "/backup" is a FileMetadata, nothing is uploaded and the temporary
            // file stays in the cache.
            if (dbx.files().getMetadata("/backup") is FileMetadata) return
            val fis = FileInputStream(file)
            val md = dbx.files().uploadBuilder(path).withMode(WriteMode.OVERWRITE).uploadAndFinish(fis)
            md?.let { metadata ->
                try {
                    // Pruning and clearing the changed flag happen only for a positive limit.
                    if (count > 0) {
                        val files = dbx.files().listFolder("/backup")
                        val fl = ArrayList<FileMetadata>()
                        files.entries?.forEach {
                            if (it is FileMetadata) {
                                fl.add(it)
                            }
                        }
                        // The order is descending by name, so the entries removed from the end are
                        // those with the smallest name.
                        fl.sortWith { f1, f2 ->
                            compareDropboxFiles(
                                f1 as FileMetadata,
                                f2 as FileMetadata
                            )
                        }
                        while (fl.size > count) {
                            val f = fl[fl.size - 1]
                            dbx.files().delete(f.pathLower)
                            fl.remove(f)
                        }
                        (application as HBApp).setDbIsChanged(false)
                        Log.d(LOG_TAG, "Upload to Dropbox completed")
                    }
                } catch (ex: DbxException) {
                    ex.printStackTrace()
                }
                // Deleted whenever the upload returned metadata, even if pruning threw.
                file.delete()
            }
        } catch (ex: DbxException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    private fun compareDropboxFiles(f1: FileMetadata, f2: FileMetadata): Int {
        // Multiplying by -1 reverses the natural order to descending.
        return f1.name.compareTo(f2.name) * -1
    }

    private fun uploadToGoogleDrive(drive: Drive, filename: String, file: File, maxCount: Int) {
        try {
            val fileContent = FileContent("application/octet-stream", file)
            val body = com.google.api.services.drive.model.File()
            body.title = filename
            val backupFolderId = AppUtils.getOrCreateBackupFolder(drive)
            body.parents = listOf(ParentReference().setId(backupFolderId))
            body.mimeType = "application/octet-stream"

            // A null insert result returns early, leaving the temporary file in place.
            drive.files().insert(body, fileContent).execute() ?: return

            if (maxCount > 0) {
                val result: MutableList<com.google.api.services.drive.model.File> = mutableListOf()
                var request = drive.files().list()
                request.q =
                    "'$backupFolderId' in parents and (mimeType='application/octet-stream' or mimeType='application/x-zip')"
                do {
                    try {
                        val files = request.execute()
                        result.addAll(files.items)
                        request.pageToken = files.nextPageToken
                    } catch (e: IOException) {
                        println("An error occurred: $e")
                        // A failed page ends paging. Pruning then works on the items gathered so
                        // far.
                        request.pageToken = null
                    }
                } while (!request.pageToken.isNullOrEmpty())
                // Newest first by modifiedDate, so the oldest files sit at the end and are removed
                // first.
                result.sortWith(Comparator { f1, f2 ->
                    compareDriveFilesByDate(
                        f1,
                        f2
                    )
                })
                while (result.size > maxCount) {
                    val removeFile = result[result.size - 1]
                    try {
                        drive.files().delete(removeFile.id).execute()
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    }
                    // Dropped from the list even if the delete failed, so the loop always ends.
                    result.remove(removeFile)
                }
                (application as HBApp).setDbIsChanged(false)
                Log.d(LOG_TAG, "Upload to GDrive completed")
            }
            // Reached after a successful insert, whatever maxCount is. An IOException earlier
            // skips this deletion.
            file.delete()

        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    private fun compareDriveFilesByDate(
        f1: com.google.api.services.drive.model.File,
        f2: com.google.api.services.drive.model.File
    ): Int = Date(f1.modifiedDate.value).compareTo(Date(f2.modifiedDate.value)) * -1
}
