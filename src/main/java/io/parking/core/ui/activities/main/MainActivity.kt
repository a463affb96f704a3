package io.parking.core.ui.activities.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.passportparking.mobile.asburypark.R

/** The launcher; session notifications open it too. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
