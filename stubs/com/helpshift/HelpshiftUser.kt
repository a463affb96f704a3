// Stand-in for the Helpshift support SDK's HelpshiftUser (com.helpshift), which isn't served here:
// only the calls the app makes.
package com.helpshift

class HelpshiftUser private constructor(val identifier: String, val email: String?, val name: String?) {

    class Builder(private val identifier: String, private val email: String?) {
        private var name: String? = null

        fun setName(name: String) = apply { this.name = name }

        fun build() = HelpshiftUser(identifier, email, name)
    }
}
