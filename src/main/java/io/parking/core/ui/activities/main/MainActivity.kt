/*
 * Routes the launch: after injection it checks for a stored ID token, starts the pager when there
 * is one and onboarding otherwise, and then finishes so back doesn't return here.
 */
package io.parking.core.ui.activities.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.di.Injector
import io.parking.core.data.auth.Token
import io.parking.core.data.auth.TokenRepository
import io.parking.core.ui.activities.onboarding.OnBoardingActivity
import io.parking.core.ui.scenes.pager.PagerActivity
import io.reactivex.Maybe
import javax.inject.Inject

/** The launcher; session notifications open it too. Opens the pager for a signed-in user, else onboarding. */
class MainActivity : AppCompatActivity() {

    @Inject lateinit var tokenRepository: TokenRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Injector.inject(this)
        // blockingGet waits on the main thread. A load error counts as signed out, as does an
        // empty Maybe, which yields null.
        val signedIn = tokenRepository.load(Token.Type.ID).onErrorResumeNext(Maybe.empty()).blockingGet() != null
        startActivity(Intent(this, if (signedIn) PagerActivity::class.java else OnBoardingActivity::class.java))
        finish()
    }
}
