// Stand-in for the Helpshift support SDK's Core (com.helpshift), which isn't served here: only the
// calls the app makes. It keeps the user signed in to support.
package com.helpshift

object Core {

    var user: HelpshiftUser? = null
        private set

    @JvmStatic
    fun login(user: HelpshiftUser) {
        this.user = user
    }

    @JvmStatic
    fun logout() {
        user = null
    }
}
