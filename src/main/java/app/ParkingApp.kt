package app

import android.app.Application
import app.di.Injector
import com.jakewharton.threetenabp.AndroidThreeTen

/** The app's process: builds the one Dagger component behind [Injector]. */
class ParkingApp : Application() {

    override fun onCreate() {
        super.onCreate()
        AndroidThreeTen.init(this)
        Injector.init(this)
    }
}
