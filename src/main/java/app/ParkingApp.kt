package app

import android.app.Application
import androidx.work.Configuration
import app.di.Injector
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen
import timber.log.Timber
import wallet.Clock

/**
 * The app's process: starts the log, Firebase (remote settings) and the NTP clock, and builds the
 * one Dagger component behind [Injector]. It gives WorkManager its configuration, so WorkManager
 * starts on first use (the session notifications' worker).
 */
class ParkingApp : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        AndroidThreeTen.init(this)
        Timber.plant(Timber.DebugTree())
        FirebaseApp.initializeApp(this)
        Clock.initialize(this)
        Injector.init(this)
    }
}
