package app.extensions

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.TransitionRes
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.hideKeyboard(activity: Activity) {
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Changes to this scene with [transition] (the default transition when null); nothing happens
 * without an activity.
 */
fun Scene.showScene(activity: Activity?, transition: Transition?) {
    activity ?: return
    TransitionManager.go(this, transition)
}

/**
 * Changes to this scene with the transition inflated from [transitionId], reporting to [listener].
 */
fun Scene.goWithTransition(activity: Activity?, @TransitionRes transitionId: Int, listener: Transition.TransitionListener) {
    activity ?: return
    showScene(activity, TransitionInflater.from(activity).inflateTransition(transitionId)?.addListener(listener))
}
