package app.factory

import app.navigation.RouterNavigator
import app.onboarding.OnBoardingNavigationEventHandler

/**
 * Each provide method returns a new instance on every call, and nothing is cached.
 */
class ServiceProvider {

    fun provideHttpInterceptor(): RouterNavigator {
        return RouterNavigator()
    }

    fun provideRequestMapper(): OnBoardingNavigationEventHandler {
        return OnBoardingNavigationEventHandler()
    }
}
