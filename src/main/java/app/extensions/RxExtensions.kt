package app.extensions

import android.view.View
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Adds [disposable] to this composite; a null one is skipped.
 */
fun CompositeDisposable.addDisposable(disposable: Disposable?) {
    disposable?.let { add(it) }
}

/**
 * Clicks on this view, at most one a second, so a quick double tap acts once.
 */
fun View.throttledClicks(): Observable<Unit> = clicks().throttleFirst(1, TimeUnit.SECONDS)
