package app

import android.app.Application
import app.di.Injector

/** The app's process: builds the one Dagger component behind [Injector]. */
class ParkingApp : Application() {

    override fun onCreate() {
        super.onCreate()
        Injector.init(this)
    }
}
