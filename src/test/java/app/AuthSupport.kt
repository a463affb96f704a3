package app

import app.di.Injector
import io.parking.core.data.Status
import io.parking.core.data.auth.AuthService
import io.parking.core.data.user.UserService
import server.ParkingServer

/** Signs a new user up by the code the server sends to [phone], through the app's clients; returns the user's id. */
fun signUp(server: ParkingServer, phone: String = "+17325550100", pin: String = "1234"): Long {
    val c = Injector.component
    Recorder(c.authClient().requestInitialToken(AuthService.Method.PHONE, phone)).await { it.status == Status.SUCCESS }
    val code = synchronized(server) { server.auth.codes.getValue(phone) }
    val confirmed = Recorder(c.authService().confirm(AuthService.ConfirmationBody(phone = phone, code = code))).await { true }.body!!
    val created = c.authService().createUser(UserService.CreateUserBody(phone = phone, tempPassword = confirmed.token, pin = pin)).blockingGet()
    c.tokenClient().requestTokens(created.userId, created.password).blockingAwait()
    return created.userId
}

/** A Visa card ending in 4242 that the user [userId] holds on the server; returns its id. */
fun addCard(server: ParkingServer, userId: Long): Long =
    synchronized(server) { server.auth.addCard(userId, "4242424242424242", "visa", 12, 30, null, null)["id"].asLong }
