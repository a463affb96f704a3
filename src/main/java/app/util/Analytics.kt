package app.util

import io.parking.core.data.user.User

object Analytics {

  fun identifyUser(user: User) {
    // The name passed is first and last name joined by a space.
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
