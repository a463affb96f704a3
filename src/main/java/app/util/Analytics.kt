/*
 * Logs event names at info level through Timber, and logs a user in or out of Helpshift, sending
 * id, email and "first last" name.
 */
package app.util

import android.content.Context
import io.parking.core.data.user.User
import timber.log.Timber

object Analytics {

  /** Logs one of the app's analytics events. */
  fun logEvent(context: Context?, event: String) {
    Timber.i("event %s", event)
  }

  fun identifyUser(user: User) {
    com.helpshift.Core.login(
        com.helpshift.HelpshiftUser.Builder(user.id.toString(), user.email)
            .setName("${user.firstName} ${user.lastName}")
            .build()
    )
  }

  fun resetUser() {
    com.helpshift.Core.logout()
  }
}
