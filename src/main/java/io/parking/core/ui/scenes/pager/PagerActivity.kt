package io.parking.core.ui.scenes.pager

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.activesessions.ActiveSessionsFragment
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.find.parking.FindParkingFragment
import com.passportparking.mobile.asburypark.R

/**
 * The signed-in home: its pages side by side in a pager, the find-parking page first (the pager
 * tags it "f0").
 */
class PagerActivity : AppCompatActivity() {

    enum class Destination { FIND_PARKING, ACCOUNT }

    private lateinit var pager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pager)
        pager = findViewById(R.id.pager)
        pager.adapter = PagesAdapter(this)
    }

    fun openDestination(destination: Destination) {
        pager.currentItem = pages.indexOfFirst { it.first == destination }
    }

    private class PagesAdapter(activity: AppCompatActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount() = pages.size
        override fun createFragment(position: Int): Fragment = pages[position].second()
    }

    companion object {
        /** The pages in order, each under the destination that opens it. */
        private val pages: List<Pair<Destination?, () -> Fragment>> = listOf(
            Destination.FIND_PARKING to { FindParkingFragment() },
            null to { ActiveSessionsFragment() }
        )
    }
}
