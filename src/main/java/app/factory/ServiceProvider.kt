/*
 * Creates a new RouterNavigator or OnBoardingNavigationEventHandler on every call, with no shared
 * instances or state.
 */
package app.factory

import app.navigation.RouterNavigator
import app.onboarding.OnBoardingNavigationEventHandler

class ServiceProvider {

    fun provideRouterNavigator(): RouterNavigator {
        return RouterNavigator()
    }

    fun provideOnBoardingNavigationEventHandler(): OnBoardingNavigationEventHandler {
        return OnBoardingNavigationEventHandler()
    }
}
