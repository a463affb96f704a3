/*
 * Builds the signed-in home from the companion's pages list: the adapter takes its count from the
 * list and calls each page's factory on demand, and openDestination looks up a page's index by its
 * destination. The list order is the page order, so reordering the list moves the pages.
 */
package io.parking.core.ui.scenes.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.activesessions.ActiveSessionsFragment
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.find.parking.FindParkingFragment
import app.navigation.RouterNavigator
import com.bluelinelabs.conductor.Conductor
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
        // Both destinations are in pages, so this gives index 0 or 2. The active sessions page has
        // a null destination and can't be chosen here.
        pager.currentItem = pages.indexOfFirst { it.first == destination }
    }

    private class PagesAdapter(activity: AppCompatActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount() = pages.size
        /**
         * Each call builds a new fragment; FragmentStateAdapter keeps the instances it creates and
         * restores their state itself.
         */
        override fun createFragment(position: Int): Fragment = pages[position].second()
    }

    companion object {
        /** The pages in order, each under the destination that opens it. */
        private val pages: List<Pair<Destination?, () -> Fragment>> = listOf(
            Destination.FIND_PARKING to { FindParkingFragment() },
            null to { ActiveSessionsFragment() },
            Destination.ACCOUNT to { AccountPage() }
        )
    }

    /** The account page: the account screen on a router of its own. */
    class AccountPage : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { id = R.id.accountContainer }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val router = Conductor.attachRouter(requireActivity(), view as ViewGroup, savedInstanceState)
            // The router is attached to the activity for this container. On restore it already
            // holds the account stack, so the screen is opened only the first time.
            if (!router.hasRootController()) RouterNavigator().openAccountScreen(router)
        }
    }
}
