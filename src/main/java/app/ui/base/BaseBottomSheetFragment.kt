package app.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.di.Injector
import app.ui.notification.NotificationConfig
import com.bluelinelabs.conductor.Controller
import com.passportparking.mobile.asburypark.R
import io.reactivex.disposables.CompositeDisposable

/**
 * The base of the app's Conductor screens: a [Controller] that is also a [LifecycleOwner] (created
 * with its context, started and resumed while its view is attached), filled by [Injector] before
 * [onCreate], with its analytics, disposables, toolbar and banners.
 */
abstract class BaseBottomSheetFragment(args: Bundle?) : Controller(args), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)

    private val banners = ScreenBanners { activity }

    val compositeDisposable = CompositeDisposable()

    val analytics = ScreenAnalytics { analyticsContext() }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /** The screen's view; the base hands it on to [onViewCreated]. */
    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View

    open fun onViewCreated(view: View) {}

    /** The name the screen is reported under, if any. */
    open fun screenName(): String? = null

    /** Fills the screen's `@Inject` fields. */
    open fun onInject() {
        Injector.inject(this)
    }

    /** Runs once, when the screen first has its activity, after [onInject]. */
    open fun onCreate() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onDestroyView() {}

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        onCreateView(inflater, container)

    init {
        // After Conductor has set [view], so the screens can read it in onViewCreated.
        addLifecycleListener(object : LifecycleListener() {
            override fun postCreateView(controller: Controller, view: View) = onViewCreated(view)
        })
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        if (lifecycleRegistry.currentState == Lifecycle.State.INITIALIZED) {
            onInject()
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            onCreate()
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        onResume()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        onPause()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        banners.clear()
        onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    fun requireArguments(): Bundle = args

    fun getString(@StringRes res: Int, vararg formatArgs: Any): String =
        checkNotNull(resources).getString(res, *formatArgs)

    /** The context analytics events are logged with. */
    fun analyticsContext(): Context? = activity

    /** Shows [toolbar] with a back arrow, or a close button when [closeButton] is set, that closes the screen. */
    fun setupToolbar(toolbar: Toolbar?, closeButton: Boolean = false) {
        toolbar ?: return
        toolbar.setNavigationIcon(if (closeButton) R.drawable.ic_close else R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { dismiss() }
    }

    /** Closes the screen: pops it off its router. */
    fun dismiss() {
        router.popController(this)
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
