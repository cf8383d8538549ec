/*
 * Decides whether the floating-window app op must be requested on devices that set the
 * XIAOMI_PROP_VERSION_NAME system property, and opens a system permission editor when it must.
 * isNeedAskPermissions combines the property check with a reflective AppOpsManager lookup.
 * requestPermissions builds four intents, from most to least specific, and tries to start each one
 * that resolves. Callers are expected to check isNeedAskPermissions first, as
 * SystemPermissionsManager does.
 */
package ru.jalnotro.sdk.permission

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import ru.jalnotro.sdk.utlis.getSystemProperty

internal class MiuiPermissionsProvider(
    private val context: Context
) : PermissionsProvider {

    /**
     * True only when the property is non-blank and the op check returns a mode other than
     * MODE_ALLOWED; since any failure in the check counts as allowed, the answer is then false.
     */
    override fun isNeedAskPermissions(): Boolean {
        return isMiui() && !permissionAllowed(context)
    }

    override fun requestPermissions(): Boolean {

        // Ordered from an explicit component, to the package alone, to the bare action, so that an
        // editor can be found under either class name or through plain action resolution.
        val intentList = listOf(
            createIntent(
                action = XIAOMI_ACTION,
                packageName = XIAOMI_PACKAGE,
                className = XIAOMI_CLASS_1
            ),
            createIntent(
                action = XIAOMI_ACTION,
                packageName = XIAOMI_PACKAGE,
                className = XIAOMI_CLASS_2
            ),
            createIntent(
                action = XIAOMI_ACTION,
                packageName = XIAOMI_PACKAGE,
                className = null
            ),
            createIntent(
                action = XIAOMI_ACTION,
                packageName = null,
                className = null
            )
        )

        var result = false
        // Every intent that resolves is started, not only the first; result is true if at least
        // one startActivity call returned without throwing.
        intentList.forEach { intent ->
            if (intent.isAllowed(context.packageManager)) {
                // An intent can resolve and its launch can still throw, for example with a
                // SecurityException for a non-exported activity, so each start is guarded.
                kotlin.runCatching {
                    context.startActivity(intent)
                }.onSuccess {
                    result = true
                }
            }
        }

        return result
    }

    private fun isMiui(): Boolean {
        return !getSystemProperty(XIAOMI_PROP_VERSION_NAME).isNullOrBlank()
    }

    @SuppressLint("DiscouragedPrivateApi")
    private fun permissionAllowed(context: Context): Boolean {
        // Defaults to allowed, so no request is made below KITKAT, when there is no AppOpsManager,
        // or when reflection fails.
        var result = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager)?.let { appOpsManager ->
                // Hidden AppOpsManager.checkOp(op, uid, packageName), reached via reflection
                kotlin.runCatching {
                    val method = AppOpsManager::class
                        .java
                        .getDeclaredMethod(
                            "checkOp",
                            Integer.TYPE,
                            Integer.TYPE,
                            String::class.java
                        )

                    val mode = method.invoke(
                        appOpsManager,
                        OP_SYSTEM_ALERT_WINDOW,
                        Binder.getCallingUid(),
                        context.getPackageName()
                    )

                    // The invoked method returns a boxed Int mode; any value other than
                    // MODE_ALLOWED, such as MODE_IGNORED, means the permission must be requested.
                    result = mode as Int == AppOpsManager.MODE_ALLOWED
                }.onFailure {
                    result = true
                }
            }
        }

        return result
    }

    /**
     * With both package and class set, the intent targets a full component; with only a package,
     * it is restricted to that package; with neither, only the action is used. Every variant
     * carries JALNOTRO_PACKAGE_ID under extra_pkgname. FLAG_ACTIVITY_NEW_TASK is needed because
     * the intent is started from a plain Context.
     */
    private fun createIntent(action: String, packageName: String?, className: String?): Intent {
        return Intent(action).also {
            if (!packageName.isNullOrBlank() && !className.isNullOrBlank()) {
                it.setClassName(packageName, className)
            } else if (!packageName.isNullOrBlank()) {
                it.setPackage(packageName)
            }

            it.putExtra("extra_pkgname", JALNOTRO_PACKAGE_ID)
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * True when the package manager finds an activity for the intent, so startActivity is tried
     * only for resolvable intents.
     */
    private fun Intent.isAllowed(packageManager: PackageManager): Boolean {
        return this.resolveActivity(packageManager) != null
    }

    companion object {

        private const val XIAOMI_ACTION = "miui.intent.action.APP_PERM_EDITOR"
        private const val XIAOMI_PACKAGE = "com.miui.securitycenter"
        private const val XIAOMI_CLASS_1 = "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
        private const val XIAOMI_CLASS_2 = "com.miui.permcenter.permissions.PermissionsEditorActivity"
        private const val XIAOMI_PROP_VERSION_NAME = "ro.miui.ui.version.name"
        private const val OP_SYSTEM_ALERT_WINDOW = 24
        private const val JALNOTRO_PACKAGE_ID = "ru.jalnotro"
    }
}
