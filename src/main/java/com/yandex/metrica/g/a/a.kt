/*
 * Picks the directory for app files: the no-backup files directory on API 21 and newer, otherwise
 * the regular files directory.
 */
package com.yandex.metrica.g.a

import android.content.Context
import android.os.Build
import java.io.File

object a {

    @JvmStatic
    fun a(context: Context): File {
        return if (b()) {
            context.noBackupFilesDir
        } else {
            context.filesDir
        }
    }

    @JvmStatic
    fun b(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }
}
