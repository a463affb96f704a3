/*
 * Opens one standalone screen: onCreate attaches a Conductor router to the container, and on first
 * creation createController reads the intent's extras to build the root controller. On recreation
 * the router restores its stack from savedInstanceState, so the extras aren't read again. A change
 * listener finishes the activity once the router is empty. Back presses and activity results go to
 * the router first.
 */
package io.parking.core.ui.activities.controller

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.createsession.CreateSessionController
import app.parking.ui.SessionDetailController
import app.payment.confirm.ConfirmPaymentFragment
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.passportparking.mobile.asburypark.R

/** Hosts the one controller its "CONTROLLER_KEY" extra names, on a Conductor router. */
class ControllerActivity : AppCompatActivity() {

    enum class ControllerType { CONFIRM_PAYMENT_CONTROLLER, CREATE_SESSION_CONTROLLER, SESSION_DETAIL_CONTROLLER }

    private lateinit var router: Router

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_router)
        router = Conductor.attachRouter(this, findViewById<ViewGroup>(R.id.container), savedInstanceState)
        // Only when nothing was restored; setting the root again after a configuration change
        // would replace the restored screen.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(createController()))
        }
        // Closing the screen it hosts closes the activity.
        router.addChangeListener(object : ControllerChangeHandler.ControllerChangeListener {
            override fun onChangeStarted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {}

            override fun onChangeCompleted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
                // A null target with no root left means the stack was emptied.
                if (to == null && !router.hasRootController()) finish()
            }
        })
    }

    /**
     * The cast throws if CONTROLLER_KEY is missing or isn't a ControllerType, so every caller must
     * put one.
     */
    private fun createController(): Controller = when (intent.getSerializableExtra("CONTROLLER_KEY") as ControllerType) {
        ControllerType.CREATE_SESSION_CONTROLLER ->
            CreateSessionController.newInstance(false, intent.getStringExtra("SELECTED_ZONE_FROM_FIND_PARKING"))
        // A missing SESSION_ID falls back to 0.
        ControllerType.SESSION_DETAIL_CONTROLLER ->
            SessionDetailController.create(intent.getLongExtra("SESSION_ID", 0L), true)
        ControllerType.CONFIRM_PAYMENT_CONTROLLER -> {
            // checkNotNull throws IllegalStateException without the bundle. Missing strings become
            // empty, and missing longs and booleans become 0 or false.
            val quickPark = checkNotNull(intent.getBundleExtra("QUICK_PARK_BUNDLE_KEY"))
            ConfirmPaymentFragment.newInstance(
                quickPark.getString("ZONE_NAME").orEmpty(),
                quickPark.getString("ZONE_NUMBER").orEmpty(),
                quickPark.getString("SPACE_OR_LPN").orEmpty(),
                quickPark.getLong("QUOTE_ID"),
                null,
                true,
                quickPark.getBoolean("ZONE_SMS_ENABLED"),
                true,
                null,
                true,
                quickPark.getString("LOCATION_TYPE").orEmpty(),
                quickPark.getBoolean("IS_COMMERCIAL_ZONE_SELECTED")
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        router.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The router pops its own stack first; only when it has nothing to pop does the activity
        // take back, which finishes it.
        if (!router.handleBack()) super.onBackPressed()
    }
}
