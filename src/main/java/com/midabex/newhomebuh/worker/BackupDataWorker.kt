/*
 * Makes a backup copy of the app database when the app reports it has changed, and stores it in a
 * local folder, Dropbox or Google Drive. The choice comes from shared preferences, and old backups
 * beyond a configured count are pruned afterwards. doWork first posts an ongoing progress
 * notification and then runs startBackup. startBackup copies or zips the database into a file and
 * either keeps it locally or hands it to the companion upload helpers. Those helpers list remote
 * backups newest-first and delete from the end of that list. The app-wide changed flag is cleared
 * only after a copy is written or an upload returns a result, so a failed run leaves it set for
 * the next attempt.
 */
package com.midabex.newhomebuh.worker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.dropbox.core.DbxException
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.GetMetadataErrorException
import com.dropbox.core.v2.files.WriteMode
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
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


/**
 * WorkManager worker that runs synchronously on WorkManager's background thread. The Context is
 * kept so that notification, preference and app access can use it outside doWork.
 */
class BackupDataWorker(private val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * One manager instance is shared by the post in doWork and every cancelNotification call, so
     * all of them address the same notificationId.
     */
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val channelId = "my_worker" // A unique channel ID for the notifications
    private val channelName = "My Background Worker" // The name of the channel visible to the user
    private val notificationId = 101 // A unique ID for the notification

    /**
     * Registers a low-importance channel whose notifications hide their content on a secure lock
     * screen. doWork calls this only on API 31 and newer. Re-registering an existing channel ID is
     * allowed by the platform, so calling it on every run is harmless.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private fun createNotificationChannel() {
        // Create a NotificationChannel
        val channel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_LOW
        )

        // Configure the notification channel
        channel.lightColor = Color.BLUE
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        // Register the channel with the system
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Builds an ongoing notification that the user cannot swipe away. The progress bar is
     * indeterminate, so the 100 and 0 values are not shown as a fraction. It stays visible until
     * cancelNotification removes it.
     */
    private fun buildNotification(): Notification {
        return NotificationCompat.Builder(context, channelId).setOngoing(true)
            .setContentTitle(context.getString(StringIds.backupNotificationText))
            .setContentText("")
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setProgress(100, 0, true)
            .setTicker("backuping...")
            .build()
    }

    /**
     * Every exit path of startBackup and the failure path in doWork call this. Without it, the
     * ongoing notification would remain after the worker ends.
     */
    private fun cancelNotification() {
        notificationManager.cancel(notificationId)
    }

    /**
     * Returns null for an empty array, otherwise scans once for the smallest lastModified.
     * Example: times 300, 100, 100 give the entry at index 1. The strict greater-than test means
     * the later 100 never replaces it.
     */
    private fun findOldestFile(files: Array<File>): File? {
        var oldestFile: File? = null
        if (files.isNotEmpty()) {
            oldestFile = files[0]
            var oldestDate = oldestFile.lastModified()

            for (i in 1 until files.size) {
                val currentFile = files[i]
                val currentDate = currentFile.lastModified()

                // Files are compared by last-modified time. The file modified earliest counts
                // as oldest, and on a tie the earlier array entry is kept.
                if (oldestDate.compareTo(currentDate) > 0) {
                    oldestFile = currentFile
                    oldestDate = currentDate
                }
            }
        }
        return oldestFile
    }

    /**
     * The helpers are JVM-static so that other classes can call them without a worker instance.
     */
    companion object {
        private val logTag = BackupDataWorker::class.simpleName

        /** Uploads the backup to Dropbox (filePath in /backup/), then keeps backupLimit of them (0: all); also the backup list's and BackupDataService's. */
        @JvmStatic
        fun uploadToDropbox(context: Context, dbxClient: DbxClientV2, filePath: String, backupFile: File, backupLimit: Int) {
            try {
                // If "/backup" exists as a file rather than a folder, nothing is uploaded and the
                // local temporary file is left in place; a missing "/backup" is made by the upload.
                val backupFolder = try { dbxClient.files().getMetadata("/backup") } catch (e: GetMetadataErrorException) { null }
                if (backupFolder is FileMetadata) return
                // The use block closes the input stream even when the upload throws. OVERWRITE
                // lets a second backup made within the same second replace the first, instead of
                // failing on a name conflict.
                val uploadResult = FileInputStream(backupFile).use { inputStream ->
                    dbxClient.files().uploadBuilder(filePath).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream)
                }
                // A non-null result marks the database as saved, so the next run skips the backup
                // until data changes again. Only in this branch is the temporary file deleted.
                if (uploadResult != null) {
                    // Reset the value of isDbChanged to false
                    val app = context.applicationContext as HBApp
                    app.setDbIsChanged(false)
                    // Upload completed
                    if (backupLimit > 0) {
                        try {
                            // The list is sorted newest first and already includes the file just
                            // uploaded, so trimming from the last index removes the oldest.
                            // Example: with limit 20 and 22 files, two deletions occur.
                            val filteredList = listDropboxBackups(dbxClient)

                            // Delete the oldest files if backup limit is exceeded
                            while (filteredList.size > backupLimit) {
                                val oldestFile = filteredList[filteredList.size - 1]
                                dbxClient.files().delete(oldestFile.pathLower)
                                filteredList.remove(oldestFile)
                            }
                            Log.d(logTag, "Upload to Dropbox completed")
                        } catch (e: DbxException) {
                            // A failure while listing or deleting only stops pruning. The local
                            // temporary file is still deleted below, because the upload itself
                            // succeeded.
                            e.printStackTrace()
                        }
                    }

                    // Delete the local backup file
                    backupFile.delete()
                }
            } catch (e: DbxException) {
                // On upload failure the temporary file stays in the cache directory, and the
                // changed flag remains set.
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /** Uploads the backup to the Drive backup folder, then keeps backupLimit of them (0: all); also the backup list's and BackupDataService's. */
        @JvmStatic
        fun uploadToGoogleDrive(context: Context, drive: Drive, backupName: String, backupFile: File, backupLimit: Int) {
            try {
                // The content is streamed from the file on disk rather than loaded into memory,
                // with a generic binary media type.
                val mediaContent = FileContent("application/octet-stream", backupFile)
                val fileMetadata = com.google.api.services.drive.model.File()
                fileMetadata.title = backupName

                // The folder ID from AppUtils becomes the only parent, so the new file lands in
                // the same folder that listDriveBackups queries.
                val backupFolderId = AppUtils.getOrCreateBackupFolder(drive)
                fileMetadata.parents = listOf(ParentReference().setId(backupFolderId))
                fileMetadata.mimeType = "application/octet-stream"

                // Drive API v2 insert sends the metadata and the file body in one request.
                val uploadedFile = drive.files().insert(fileMetadata, mediaContent).execute()
                if (uploadedFile != null) {
                    // Reset the value of isDbChanged to false
                    val app = context.applicationContext as HBApp
                    app.setDbIsChanged(false)
                    // Upload completed
                    if (backupLimit > 0) {
                        // The newest-first order means index size minus one is always the oldest
                        // remaining backup, the new upload included.
                        val result = listDriveBackups(drive, backupFolderId)

                        while (result.size > backupLimit) {
                            val oldestFile = result[result.size - 1]
                            try {
                                drive.files().delete(oldestFile.id).execute()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            // The entry is removed from the list even when its deletion throws.
                            // Each pass therefore shrinks the list, and the loop ends after size
                            // minus limit passes.
                            result.remove(oldestFile)
                        }
                        Log.d(logTag, "Upload to GDrive completed")
                    }

                    // Delete the local backup file
                    backupFile.delete()
                }
            } catch (e: UserRecoverableAuthIOException) {
                // This recoverable-auth exception is a subclass of IOException, so it must be
                // caught before the general handler. Either way the temporary file is kept and the
                // flag stays set.
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /** The backups in Dropbox /backup/, by server modification time descending (the newest first). */
        @JvmStatic
        @Throws(DbxException::class)
        fun listDropboxBackups(dbxClient: DbxClientV2): MutableList<FileMetadata> {
            val listFolderResult = dbxClient.files().listFolder("/backup")
            val entries = listFolderResult.entries

            val filteredList = mutableListOf<FileMetadata>()
            // Folders and deleted entries are dropped, so only files count towards the backup
            // limit.
            entries?.forEach { entry ->
                if (entry is FileMetadata) {
                    filteredList.add(entry)
                }
            }

            // The sort happens after filtering, so callers can treat the last element as the
            // oldest file.
            filteredList.sortWith { file1: FileMetadata, file2: FileMetadata ->
                compareDropboxFilesByModifiedDate(file1, file2)
            }
            return filteredList
        }

        /** The backups in the Drive backup folder (backupFolderId), the newest first. */
        @JvmStatic
        fun listDriveBackups(drive: Drive, backupFolderId: String): MutableList<com.google.api.services.drive.model.File> {
            val result: MutableList<com.google.api.services.drive.model.File> = ArrayList()
            // Matches files directly inside the backup folder that have either of the two binary
            // MIME types the app writes.
            val searchQuery =
                "'$backupFolderId' in parents and (mimeType='application/octet-stream' or mimeType='application/x-zip')"
            val request = drive.files().list().setQ(searchQuery)

            // Keeps requesting pages while Drive returns a non-empty nextPageToken. An IOException
            // clears the token to end the loop, so the method returns whatever pages were already
            // collected.
            do {
                try {
                    val files = request.execute()
                    result.addAll(files.items)
                    request.pageToken = files.nextPageToken
                } catch (e: IOException) {
                    println("An error occurred: $e")
                    request.pageToken = null
                }
            } while (request.pageToken != null && request.pageToken.isNotEmpty())

            // Sorts in place and returns the list as mutable, because the pruning loop removes
            // entries from it.
            result.sortWith { file1: com.google.api.services.drive.model.File, file2: com.google.api.services.drive.model.File ->
                compareDriveFilesByModifiedDate(file1, file2)
            }
            return result
        }

        /**
         * Negating the natural comparison yields descending order. Example: if f1 is newer,
         * compareTo gives a positive value, which becomes negative, so f1 sorts first.
         */
        private fun compareDropboxFilesByModifiedDate(f1: FileMetadata, f2: FileMetadata): Int {
            // in decrease order
            return (f1.serverModified.compareTo(f2.serverModified)) * -1
        }

        private fun compareDriveFilesByModifiedDate(f1: com.google.api.services.drive.model.File, f2: com.google.api.services.drive.model.File): Int {
            // in decrease order
            val date1 = Date(f1.modifiedDate.value)
            // Both timestamps are wrapped as Date from their millisecond values, so the comparison
            // follows the same rule as the Dropbox comparator.
            val date2 = Date(f2.modifiedDate.value)
            return (date1.compareTo(date2)) * -1
        }
    }

    private fun startBackup(): Result {
        val app = context.applicationContext as HBApp
        val shared = PreferenceManager.getDefaultSharedPreferences(app)
        // Automatic backup is on when the preference has never been set.
        val backupOnExit = shared.getBoolean("backuponexit", true)

        // The limit of files to keep
        var backupLimit = 0

        try {
            // The limit is stored as a string with a default of 20. A value that cannot be parsed
            // leaves 0, which every pruning path treats as keeping all backups.
            val limitStr = PreferenceManager.getDefaultSharedPreferences(app).getString("backuplimit", "20")
            if (limitStr != null) { backupLimit = Integer.parseInt(limitStr) }
        } catch (_: NumberFormatException) {}

        // Both conditions must hold. Otherwise only the notification is removed and success is
        // returned.
        if (backupOnExit && app.isDbChanged) {
            // create the backup of the db
            run {
                // Mode 0 is local, 1 is Dropbox and 2 is Google Drive. Any other value creates
                // nothing but still cancels the notification.
                val backupMode = shared.getLong("backupMode", 0)
                // When this flag is true, the database is zipped with a password and gets ".enc".
                // When false, it is copied as is and gets ".bak".
                val compress = PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(
                    "encryptFiles", true)

                Log.d(logTag, "App stopped and db needs a backup")

                // The provider is connected only long enough to read the database file path.
                val provider = HomeBuhProvider()
                provider.connect(applicationContext)
                val dbFilePath = provider.getDatabasePath()
                provider.disconnect()

                // Names are built from day, month, two-digit year, then hour, minute and second.
                // Two backups in the same second therefore share a name.
                val simpleDateFormat = SimpleDateFormat("ddMMyy_HHmmss", Locale.getDefault())
                val fileExtension = if (!compress) ".bak" else ".enc"

                if (backupMode == 0L) {
                    // local backup
                    val backupFolderPath = PreferenceManager.getDefaultSharedPreferences(context).getString(
                        "backupPath", AppUtils.getExternalDataPath(context)) + "/Backup"
                    val backupFolder = File(backupFolderPath)

                    // If the path is null or the folder is not writable, nothing is written and
                    // the changed flag stays set.
                    if (dbFilePath != null && backupFolder.canWrite()) {
                        val backupName = simpleDateFormat.format(Date()) + fileExtension
                        val backupFile = File(backupFolder.absolutePath + "/" + backupName)
                        try {
                            if (compress) {
                                AppUtils.compressToZip(File(dbFilePath), backupFile, "BACKUP_PASSWORD_PLACEHOLDER")
                            } else {
                                AppUtils.copyFile(File(dbFilePath), backupFile)
                            }

                            // Reset the value of isDbChanged to false
                            app.setDbIsChanged(false)

                            // Delete the oldest files if backup limit is exceeded
                            var currentCnt = backupFolder.listFiles()?.size ?: 0
                            // Each pass re-reads the folder and deletes the entry with the
                            // earliest modification time. Every entry in the folder counts.
                            // Example: limit 20 with 21 entries deletes one.
                            while (backupLimit > 0 && backupLimit < currentCnt) {
                                val filesList = backupFolder.listFiles()
                                val oldestFile = findOldestFile(filesList)
                                oldestFile?.delete()
                                currentCnt = backupFolder.listFiles()?.size ?: 0
                            }
                            Log.d(logTag, "Local backup created")
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } else if (backupMode == 1L) { // dropbox backup
                    val dbxClient: DbxClientV2?

                    // Create a Dropbox client
                    dbxClient = AppUtils.createDropboxClient(app)

                    if (dbxClient != null) {
                        // A random UUID gives the temporary copy a unique name in the cache
                        // directory. The upload helper deletes it after a successful upload.
                        val backupFilePath = app.cacheDir.absolutePath + "/" + UUID.randomUUID()
                        val backupFile = File(backupFilePath)

                        try {
                            if (compress) {
                                AppUtils.compressToZip(File(dbFilePath), backupFile, "BACKUP_PASSWORD_PLACEHOLDER")
                            } else {
                                AppUtils.copyFile(File(dbFilePath), backupFile)
                            }

                            // Upload the file to the /backup/ folder
                            val filePath = "/backup/${simpleDateFormat.format(Date())}$fileExtension"
                            // Errors raised inside the upload are handled in uploadToDropbox. This
                            // catch only covers failures while making the local copy.
                            uploadToDropbox(context, dbxClient, filePath, backupFile, backupLimit)

                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } else if (backupMode == 2L) { // google drive backup
                    // When no Drive service is returned, no copy is made and the flag stays set.
                    val drive = AppUtils.createDriveService(app)

                    if (drive != null) {
                        // Save the file to the cache folder
                        val backupFilePath = app.cacheDir.absolutePath + "/" + UUID.randomUUID()
                        val backupFile = File(backupFilePath)

                        try {
                            if (compress) {
                                AppUtils.compressToZip(File(dbFilePath), backupFile, "BACKUP_PASSWORD_PLACEHOLDER")
                            } else {
                                AppUtils.copyFile(File(dbFilePath), backupFile)
                            }

                            // On Drive, the timestamped name goes into the file title, while the
                            // local temporary file keeps its UUID name.
                            val backupName = simpleDateFormat.format(Date()) + fileExtension

                            uploadToGoogleDrive(context, drive, backupName, backupFile, backupLimit)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }

                // Removes the notification once the selected mode has finished, whether or not it
                // succeeded.
                cancelNotification()
            }
            // Success is returned even when the copy or upload failed, so WorkManager does not
            // retry this run.
            return Result.success()
        }

        // Path for when no backup is needed, which still has to clear the ongoing notification.
        cancelNotification()

        return Result.success()
    }

    /**
     * The notification is posted before any work starts. Any exception that escapes startBackup
     * cancels it and reports failure instead of propagating.
     */
    override fun doWork(): Result {
        return try {
            // Create a notification channel for devices running Android 12 or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                createNotificationChannel()
            }

            // Set up the notification
            val notification = buildNotification()

            // Send the notification
            notificationManager.notify(notificationId, notification)

            return startBackup()
        } catch (e: Exception) {
            cancelNotification()
            Result.failure()
        }
    }
}
