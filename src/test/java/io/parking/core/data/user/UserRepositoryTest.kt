/*
 * Signs a user up on the test server, puts a PayPal id straight into that user's server record,
 * and checks that the repository loads unset SMS preferences along with that id. It then updates
 * the SMS settings, deletes PayPal and loads again to see both changes. Each repository call is
 * awaited through a Recorder until its status is SUCCESS, so the steps run in order.
 */
package io.parking.core.data.user

import app.Recorder
import app.ServerRule
import app.di.Injector
import app.signUp
import io.parking.core.data.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {

    @get:Rule
    val serverRule = ServerRule()

    private val repository by lazy { Injector.component.userRepository() }

    @Test
    fun smsPreferencesAreUpdatedAndPayPalDeleted() {
        val id = signUp(serverRule.server)
        serverRule.server.auth.users.getValue(id).addProperty("paypal_id", 5)
        val user = Recorder(repository.load()).await { it.status == Status.SUCCESS }.data!!
        assertEquals(SmsPreferences.NEVER_SET, user.userSettings!!.smsReceiptPrefs)
        assertEquals(5L, user.paypalId)

        val settings = UserSettings(SmsPreferences.ENABLED, SmsPreferences.DISABLED)
        Recorder(repository.update(UserService.UserUpdates(userSettings = settings))).await { it.status == Status.SUCCESS }
        Recorder(repository.deletePayPal()).await { it.status == Status.SUCCESS }

        val reloaded = Recorder(repository.load()).await { it.status == Status.SUCCESS }.data!!
        assertEquals(settings, reloaded.userSettings)
        assertNull(reloaded.paypalId)
    }
}
