/*
 * Bottom sheet that shows legal documents for the user to accept, either as a screen of links or
 * as a review of one document in a WebView. The view model's view state picks the screen.
 * onViewState swaps in a scene for it, whose enter action sets the title, disables Accept and
 * loads the document. The terms resource observer hands the fetched documents to the view model
 * and then wires the links or reloads the content. Accept turns on only once the page height,
 * reported through a JavaScript bridge, shows the WebView scrolled to its end, and each click
 * routes by screen and account state.
 */
package app.documents

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.transition.Scene
import auth.EmailLoginFragment
import auth.SocialLoginFragment
import app.ui.base.BaseBottomSheetFragment
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.passportparking.mobile.asburypark.R
import com.jakewharton.rxbinding2.view.clicks
import app.extensions.showScene
import app.preferences.GetStartedType
import io.parking.core.data.reObserve
import io.parking.core.data.termsconditions.TermsAndConditions
import io.parking.core.ui.widgets.AlphaButton
import io.parking.core.ui.widgets.LoadingButton
import java.io.IOException
import javax.inject.Inject
import kotlin.math.floor
import logging.Log
import app.navigation.RouterNavigator
import app.onboarding.OnBoardingNavigationEventHandler
import io.reactivex.disposables.Disposable
import app.document.DocumentNavigator
import app.document.DocumentRoute
import wallet.PreferencesStore

/**
 * Its arguments come from Factory.create: a Facebook flag and a GetStartedType name, both read
 * back in openGetStarted.
 */
class TermsAcceptFragment(args: Bundle) : BaseBottomSheetFragment(args) {

  @Inject lateinit var navigationEventHandler: RouterNavigator
  @Inject lateinit var viewModel: TermsViewModel
  @Inject lateinit var onBoardingNavigationHandler: OnBoardingNavigationEventHandler

  init {
    // The view, its scene and its bindings stay across the document viewer pushed over it.
    retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
  }

  /**
   * The live Accept click subscription, replaced on each rebind and disposed with the view.
   */
  private var subscription: Disposable? = null
  /**
   * Document height in device pixels, written by HeightBridge off the UI thread and read on it. It
   * is zero until a page has reported its height.
   */
  @Volatile private var contentHeight: Int = 0

  /**
   * One observer instance, so the same observer is registered on each onResume.
   */
  private val viewStateObserver: Observer<TermsViewModel.ViewState> = Observer { onViewState(it) }

  // Accepting is only allowed once the document has been scrolled to its end
  private fun updateButtonEnabled(scrollY: Int, viewportHeight: Int, descriptionHeight: Int = 0) {
    // Stays disabled until both heights are known. The viewport bottom must then reach the content
    // end: with content 3150 and viewport 1000, scrollY must be at least 2150; a shorter document
    // is at its end at once.
    view?.findViewById<LoadingButton>(R.id.acceptButton)?.let { button ->
      button.isEnabled = viewportHeight != 0 &&
          contentHeight != 0 &&
          scrollY + viewportHeight >= contentHeight &&
          scrollY + descriptionHeight <= contentHeight
    }
  }

  /**
   * Builds a Scene for the layout inside sceneRoot. It needs an attached view and activity, or the
   * non-null assertions throw.
   */
  private fun createSceneForLayout(@LayoutRes layoutId: Int): Scene {
    val sceneRoot = view?.findViewById<ViewGroup>(R.id.sceneRoot)!!
    return Scene.getSceneForLayout(sceneRoot, layoutId, activity!!)
  }

  private fun loadTermsContent(type: String, fallback: String) {
    val webView = view?.findViewById<WebView>(R.id.webView)
    val data = viewModel.getTermsList().firstOrNull { it.type == type }?.content

    if (data != null) {
      // The charset in the MIME type makes the HTML decode as UTF-8.
      webView?.loadDataWithBaseURL(null, data, "text/html; charset=utf-8", null, null)
    } else {
      try {
        webView?.loadUrl("file:///android_asset/$fallback")
      } catch (e: IOException) {
        Log.d(e)
      }
    }
  }

  /**
   * Prepares the WebView for a review screen. JavaScript is enabled so the page script can call
   * the HeightBridge registered as WebViewResizer, and the client checks Accept again when each
   * page finishes.
   */
  private fun setupWebView() {

    view?.findViewById<WebView>(R.id.webView)?.let { webView ->
      webView.settings.javaScriptEnabled = true
      webView.isHorizontalScrollBarEnabled = false
      webView.addJavascriptInterface(HeightBridge(), "WebViewResizer")
      webView.webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
          // Asks the page for its body height; the answer comes back as a string through
          // HeightBridge.processHeight.
          view.loadUrl("javascript:window.WebViewResizer.processHeight(document.querySelector('body').offsetHeight);")
          // This check uses the current offset. On a first load contentHeight is still zero here,
          // so Accept stays disabled until the height arrives.
          updateButtonEnabled(view.scrollY, view.height)

          // Scroll changes at offset 0 are ignored, so the button is re-evaluated only after the
          // user scrolls down. Each load replaces the listener of the one before.
          view.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > 0) {
              updateButtonEnabled(scrollY, view.height)
            }
          }
          super.onPageFinished(view, url)
        }
      }
    }
  }

  override fun screenName(): String {
    return "login_terms_and_conditions"
  }

  /**
   * Inflates the shell layout; its sceneRoot later receives the links or review content as scenes.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
    return inflater.inflate(R.layout.view_document_accept, container, false)
  }

  override fun onViewCreated(view: View) {
    super.onViewCreated(view)
    val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
    setupToolbar(toolbar, true)
    // The toolbar starts hidden and is shown only for the privacy review.
    toolbar.visibility = View.GONE
    viewModel.attach(view)

    // An empty list is skipped. A null list goes on as an empty one, so the view model's terms are
    // replaced with nothing.
    viewModel.termsResource.reObserve(this) { res ->
      if (res.data?.isEmpty() != true) {
        val data = res.data?.toList() ?: mutableListOf()
        viewModel.setTerms(data)
        bindAcceptButton(view)

        // Applies the documents to the screen now showing. A review scene entered before the list
        // arrived had fallen back to the bundled asset, and this call swaps in the fetched
        // content.
        when (viewModel.viewState.value?.screen) {
          DocumentScreen.DEFAULT_DOCUMENTS_SCREEN -> {
            bindDocumentLinks(view)
          }
          DocumentScreen.TERMS_AND_CONDITIONS_SCREEN -> {
            loadTermsContent("Terms of Service", "terms.html")
          }
          DocumentScreen.PRIVACY_POLICY_SCREEN -> {
            toolbar.visibility = View.VISIBLE
            loadTermsContent("Privacy Policy", "privacy.html")
          }
          null -> {}
        }
      }
    }
  }

  /**
   * Stores the ids of every loaded document through the view model, then leaves the sheet. When
   * the activity is gone, the signed-out branch does nothing.
   */
  private fun completeAcceptance() {
    viewModel.setTermIds(viewModel.getTermsList().map { it.id })
    // A signed-in user goes on through the wallet onboarding.
    if (viewModel.accountState.isSignedIn) onBoardingNavigationHandler.openApp(router)
    else activity?.let { navigationEventHandler.launchPagerAndFinish(it) }
  }

  private fun bindAcceptButton(view: View) {
    // Disposing first leaves at most one live subscription, so a click is not handled twice after
    // a rebind.
    subscription?.dispose()
    val loadingButton = view.findViewById<LoadingButton>(R.id.acceptButton)
    subscription = loadingButton?.button?.clicks()?.subscribe { onAcceptClicked() }
  }

  /**
   * On the links and privacy screens, a signed-in user goes on to login and anyone else completes
   * acceptance. On the terms review, approval is stored first; a new user then completes
   * acceptance and any other user ends the flow.
   */
  private fun onAcceptClicked() {
    when (viewModel.viewState.value?.screen) {
      DocumentScreen.DEFAULT_DOCUMENTS_SCREEN, DocumentScreen.PRIVACY_POLICY_SCREEN -> {
        analytics.logEvent("login_terms_and_conditions_accept")
        if (viewModel.accountState.isSignedIn) {
          openGetStarted()
        } else {
          completeAcceptance()
        }
      }
      DocumentScreen.TERMS_AND_CONDITIONS_SCREEN -> {
        // This is the same preferences file that onPause clears the flag in.
        val store = PreferencesStore(activity!!.getSharedPreferences(viewModel.prefsName, Context.MODE_PRIVATE))
        store.isTermsApproved = true
        if (viewModel.accountState.isNewUser) {
          completeAcceptance()
        } else {
          viewModel.finishFlow()
        }
      }
      else -> {
        // No action otherwise
      }
    }
  }

  /**
   * Wires only the links whose document is in the list. Other type names are ignored, and a
   * document that is missing leaves its link without a listener.
   */
  private fun bindDocumentLinks(view: View) {
    viewModel.getTermsList().forEach { term ->
      when(term.type) {
        "Privacy Policy" -> view.findViewById<AlphaButton>(R.id.privacyPolicyLink)?.setOnClickListener { onPrivacyClicked(term) }
        "Terms of Service" -> view.findViewById<AlphaButton>(R.id.termsLink)?.setOnClickListener { onTermsClicked(term) }
      }
    }
  }

  /**
   * Pushes the document viewer with the fetched HTML, or with the bundled privacy.html when the
   * entry has no content.
   */
  private fun onPrivacyClicked(privacy: TermsAndConditions) {
    analytics.logEvent("login_privacy_policy_selected")
    val route = privacy.content?.let { DocumentRoute.newInstance(content = it) } ?: DocumentRoute.newInstance(page = "privacy.html")
    DocumentNavigator.navigate(router, route)
  }

  /**
   * Same as onPrivacyClicked, for the terms; it falls back to terms.html.
   */
  private fun onTermsClicked(terms: TermsAndConditions) {
    analytics.logEvent("login_terms_selected")
    val route = terms.content?.let { DocumentRoute.newInstance(content = it) } ?: DocumentRoute.newInstance(page = "terms.html")
    DocumentNavigator.navigate(router, route)
  }

  /**
   * Replaces sceneRoot's content with the layout for the screen. The review scenes fill themselves
   * through enter actions, which run when the scene is shown.
   */
  private fun onViewState(viewState: TermsViewModel.ViewState) {
    when (viewState.screen) {
      DocumentScreen.DEFAULT_DOCUMENTS_SCREEN -> {
        createSceneForLayout(R.layout.view_terms_privacy).showScene(activity, null)
      }
      DocumentScreen.TERMS_AND_CONDITIONS_SCREEN -> {
        view?.findViewById<Toolbar>(R.id.toolbar)?.visibility = View.GONE

        createSceneForLayout(R.layout.view_terms_review).apply {
          setEnterAction { showTermsReview() }
        }.showScene(activity, null)
      }
      DocumentScreen.PRIVACY_POLICY_SCREEN -> {
        view?.findViewById<Toolbar>(R.id.toolbar)?.visibility = View.VISIBLE

        createSceneForLayout(R.layout.view_privacy_review).apply {
          setEnterAction { showPrivacyReview() }
        }.showScene(activity, null)
      }
    }
    // The new scene's Accept.
    view?.let { bindAcceptButton(it) }
  }

  /**
   * Accept is disabled before loading, so it stays off until updateButtonEnabled sees the new page
   * scrolled to its end.
   */
  private fun showTermsReview() {
    view?.findViewById<TextView>(R.id.titleText)?.setText(R.string.terms_of_use)
    view?.findViewById<LoadingButton>(R.id.acceptButton)?.setButtonText(getString(R.string.button_text_accept_terms))
    view?.findViewById<LoadingButton>(R.id.acceptButton)?.isEnabled = false

    setupWebView()
    loadTermsContent("Terms of Service", "terms.html")
  }

  private fun showPrivacyReview() {
    view?.findViewById<TextView>(R.id.titleText)?.setText(R.string.privacy_policy)
    view?.findViewById<LoadingButton>(R.id.acceptButton)?.setButtonText(getString(R.string.button_text_accept_privacy))
    view?.findViewById<LoadingButton>(R.id.acceptButton)?.isEnabled = false
    setupWebView()
    loadTermsContent("Privacy Policy", "privacy.html")
  }

  /**
   * Pushes email login for EMAIL and social login for any other type. Nothing happens without a
   * stored type, and a name that is not a GetStartedType makes valueOf throw.
   */
  private fun openGetStarted() {
    args.getString("getStartedType")?.let { type ->
      val fbAvailable = args.getBoolean("fbAvailable")
      router.pushController(RouterTransaction.with(when (GetStartedType.valueOf(type)) {
        GetStartedType.EMAIL -> EmailLoginFragment.newInstance(fbAvailable)
        else -> SocialLoginFragment.newInstance(fbAvailable)
      }))
    }
  }

  /**
   * Leaving the privacy review withdraws the stored approval and notifies the view model. Other
   * screens keep the approval.
   */
  override fun onPause() {
    if (viewModel.viewState.value?.screen == DocumentScreen.PRIVACY_POLICY_SCREEN) {
      PreferencesStore(activity!!.getSharedPreferences(viewModel.prefsName, Context.MODE_PRIVATE)).isTermsApproved = false
      viewModel.onLeave()
    }
  }

  override fun onResume() {
    super.onResume()
    // Registers the single observer, so each view state drives onViewState.
    viewModel.viewState.observe(this, viewStateObserver)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Stops handling Accept clicks once the view is gone.
    subscription?.dispose()
  }

  private inner class HeightBridge {
    // Receives the page body height in CSS pixels from the page script
    @JavascriptInterface
    fun processHeight(height: String) {
      // Converts CSS pixels to device pixels using the screen density. A height of "1050.4" at
      // density 3 gives floor(3151.2) = 3151. A string that is not a number makes toFloat throw.
      contentHeight = floor(height.toFloat() * applicationContext?.resources?.displayMetrics?.density!!).toInt()
      // The height arrives after onPageFinished, so the button is evaluated again with it.
      view?.post { view?.findViewById<WebView>(R.id.webView)?.let { updateButtonEnabled(it.scrollY, it.height) } }
    }
  }

  companion object Factory {
    /**
     * With the defaults, Facebook is off and the GetStartedType is BOTH, so openGetStarted opens
     * social login.
     */
    fun create(facebookAvailable: Boolean = false, getStartedType: String = GetStartedType.BOTH.name): TermsAcceptFragment {
      return TermsAcceptFragment(Bundle().apply {
        putBoolean("fbAvailable", facebookAvailable)
        putString("getStartedType", getStartedType)
      })
    }
  }
}
