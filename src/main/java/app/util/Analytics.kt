package app.util

import io.parking.core.data.user.User

object Analytics {

  fun identifyUser(user: User) {
    // The name passed is first and last name joined by a space.
    p5.a_2.d(
        p5.d_2.b_2(user.id.toString(), user.email)
            .g("${user.firstName} ${user.lastName}")
            .e()
    )
  }

  fun resetUser() {
    p5.a_2.e()
  }
}
