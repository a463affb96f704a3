package app.ui.base

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.di.Injector
import app.ui.notification.NotificationConfig
import com.passportparking.mobile.asburypark.R
import io.reactivex.disposables.CompositeDisposable

/**
 * The base of the app's AndroidX screens, with the same hooks as [BaseBottomSheetFragment]: filled
 * by [Injector] when attached (before the subclass's onCreate), its analytics, disposables,
 * toolbar and banners.
 */
abstract class BaseFragment : Fragment() {

    private val banners = ScreenBanners { activity }

    val compositeDisposable = CompositeDisposable()

    val analytics = ScreenAnalytics { analyticsContext() }

    /** The name the screen is reported under, if any. */
    open fun screenName(): String? = null

    /** Fills the screen's `@Inject` fields. */
    open fun onInject() {
        Injector.inject(this)
    }

    /** Drops the views the screen keeps; runs when its view is destroyed. */
    open fun clearViewCache() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onInject()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        banners.clear()
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    /** The context analytics events are logged with. */
    fun analyticsContext(): Context? = activity

    /** Shows [toolbar] with a back arrow, or a close button when [closeButton] is set, that closes the screen. */
    fun setupToolbar(toolbar: Toolbar?, closeButton: Boolean = false) {
        toolbar ?: return
        toolbar.setNavigationIcon(if (closeButton) R.drawable.ic_close else R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { dismiss() }
    }

    /** Closes the screen: removes it from its fragment manager. */
    fun dismiss() {
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commit()
    }

    fun showNotifications(vararg notifications: NotificationConfig) = banners.show(*notifications)

    fun dismissNotification(tag: String?) = banners.dismiss(tag)

    fun showError(@StringRes message: Int) {
        showNotifications(NotificationConfig.error(getString(message)))
    }

    fun handleServerError() {
        showError(R.string.error_server)
    }
}
