/*
 * Base activity that supplies a locale-wrapped configuration context and delegate, and picks a
 * dark or light theme from the application flag in onCreate. Subclasses provide the view model and
 * render. onCreate does not call observeViewModel, so subclasses must call it themselves. After
 * that call, state and events both feed render, and message string ids are shown as toasts.
 */
package app.ui.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.LocaleAppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import app.common.showToast
import app.ui.base.state.UiState
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.LocaleContextWrapper
import com.midabex.homebuh.Styles

abstract class BaseActivity2<S : UiState, A : BaseViewModel<S>> : AppCompatActivity() {

    protected abstract val viewModel: A
    private var appCompatDelegate: AppCompatDelegate? = null
    /**
     * lateinit, so it must be assigned before it is first read, or the access throws.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Each configuration context goes through LocaleContextWrapper.wrapWithLocale before it is
     * returned.
     */
    override fun createConfigurationContext(overrideConfiguration: Configuration): Context {
        val context = super.createConfigurationContext(overrideConfiguration)
        return LocaleContextWrapper.wrapWithLocale(context)
    }

    /**
     * The first call wraps the superclass delegate and caches it. Later calls return that same
     * LocaleAppCompatDelegate.
     */
    override fun getDelegate(): AppCompatDelegate {
        if (appCompatDelegate == null)
            appCompatDelegate = LocaleAppCompatDelegate(super.getDelegate())
        return appCompatDelegate!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = applicationContext as HBApp
        if (app.isBlackTheme) {
            setTheme(Styles.Theme_BaseActivity_Dark)
        } else {
            setTheme(Styles.Theme_BaseActivity_White)
        }
    }

    abstract fun render(state: S)

    open fun observeViewModel() {
        viewModel.state.observe(this) { render(it) }
        // One-shot events use the same render as persistent state.
        viewModel.events.observe(this) { render(it) }
        viewModel.messages.observe(this) { showMessage(it) }
    }

    private fun showMessage(@StringRes res: Int) {
        showToast(this, getString(res))
    }
}
