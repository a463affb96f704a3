// Stand-in for the parking API's OAuth token endpoint, its sign-in by code (2FA), its users and cards, and for the PCI card vault: in-memory state (AuthState), answers computed from each request.
package server

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.time.LocalDate
import java.util.UUID
import kotlin.random.Random

/** What a token grants: [kind] is client, access, id, refresh or pci; [userId] is null for a client token. */
class Grant(val kind: String, val userId: Long?, var expiresAt: Long)

/** Tokens, codes, users and cards. Tests may read and change it (under synchronized(server)). */
class AuthState {
    /** The one registered client. */
    var clientId = "parking-android"
    var clientSecret = "parking-android-secret"

    /** Seconds an access, id or PCI token lives; refresh tokens live until revoked or expired. */
    var lifetime = 3600L
    val tokens = HashMap<String, Grant>()

    /** The last code sent to each phone or email. */
    val codes = HashMap<String, String>()

    /** The token a confirmed code gave -> the phone or email it confirmed. */
    val confirmed = HashMap<String, String>()
    val users = LinkedHashMap<Long, JsonObject>()
    val pins = HashMap<Long, String>()
    val passwords = HashMap<Long, String>()
    val cards = LinkedHashMap<Long, JsonObject>()

    /** The last request whose token was checked: its headers and query as the server got them. */
    var lastRequest: Req? = null
    private var nextUserId = 1L
    private var nextCardId = 1L

    /** Makes every token of [kind] expired. */
    fun expire(kind: String) = tokens.values.filter { it.kind == kind }.forEach { it.expiresAt = 0 }

    fun issue(kind: String, userId: Long?, expiresAt: Long = System.currentTimeMillis() + lifetime * 1000): String {
        val value = "$kind-${UUID.randomUUID()}"
        tokens[value] = Grant(kind, userId, expiresAt)
        return value
    }

    /** The unexpired grant of one of [kinds] that the request's bearer token holds. */
    fun grant(r: Req, vararg kinds: String): Grant? {
        lastRequest = r
        val value = r.headers.getFirst("Authorization")?.removePrefix("Bearer ") ?: return null
        return tokens[value]?.takeIf { it.kind in kinds && it.expiresAt > System.currentTimeMillis() }
    }

    fun userBy(phoneOrEmail: String): JsonObject? =
        users.values.firstOrNull { it.text("phone") == phoneOrEmail || it.text("email") == phoneOrEmail }

    fun addUser(phone: String?, email: String?, pin: String): Long {
        val id = nextUserId++
        users[id] = JsonObject().apply {
            addProperty("id", id)
            addProperty("email", email)
            add("first_name", JsonNull.INSTANCE)
            add("last_name", JsonNull.INSTANCE)
            addProperty("phone", phone)
            add("paypal_id", JsonNull.INSTANCE)
            addProperty("user_type", if (phone != null) "PHONE" else "EMAIL")
            add("settings", JsonObject().apply {
                addProperty("sms_receipts", "never_set")
                addProperty("sms_reminders", "never_set")
            })
        }
        pins[id] = pin
        passwords[id] = UUID.randomUUID().toString()
        return id
    }

    fun addCard(userId: Long, number: String, type: String, month: Int, year: Int, postalCode: String?, nickname: String?): JsonObject {
        val card = JsonObject().apply {
            addProperty("id", nextCardId++)
            addProperty("user_id", userId)
            addProperty("month", month)
            addProperty("year", year)
            addProperty("nickname", nickname)
            addProperty("tail", number.takeLast(4))
            addProperty("type", type)
            addProperty("postal_code", postalCode)
        }
        cards[card["id"].asLong] = card
        return card
    }
}

fun unauthorized() = errorReply(401, "Unauthorized")

private fun JsonObject.int(name: String): Int? = get(name)?.takeUnless { it.isJsonNull }?.asInt

private fun isPhone(s: String) = s.matches(Regex("\\+[0-9]{8,15}"))

private fun isEmail(s: String) = s.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))

/** The phone or email a 2FA body names. */
private fun destination(b: JsonObject): String {
    b.text("phone")?.let { return if (isPhone(it)) it else bad("Invalid phone number") }
    b.text("email")?.let { return if (isEmail(it)) it else bad("Invalid email") }
    bad("A phone number or an email is required")
}

private fun pin(b: JsonObject): String = b.text("pin")?.takeIf { it.matches(Regex("[0-9]{4}")) } ?: bad("The PIN must be 4 digits")

private fun luhn(number: String): Boolean = number.reversed().mapIndexed { i, c ->
    val d = c - '0'
    if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
}.sum() % 10 == 0

private fun cardType(number: String): String? {
    val two = number.take(2).toInt()
    val four = number.take(4).toInt()
    return when {
        number.startsWith("4") -> "visa"
        two in 51..55 || four in 2221..2720 -> "mastercard"
        two == 34 || two == 37 -> "amex"
        four == 6011 || two == 65 -> "discover"
        else -> null
    }
}

/** Adds the token, 2FA, user, card and PCI vault routes; their state is [ParkingServer.auth]. */
fun ParkingServer.authRoutes() {
    fun tokenBody(userId: Long?, refreshToken: String? = null) = JsonObject().apply {
        addProperty("access_token", auth.issue(if (userId == null) "client" else "access", userId))
        if (userId != null) {
            addProperty("id_token", auth.issue("id", userId))
            addProperty("refresh_token", refreshToken ?: auth.issue("refresh", userId, Long.MAX_VALUE))
        }
        addProperty("token_type", "Bearer")
        addProperty("expires_in", auth.lifetime)
        addProperty("scope", "mobile:parking offline_access")
    }

    fun credentials(userId: Long) = JsonObject().apply {
        addProperty("user_id", userId)
        addProperty("password", auth.passwords[userId])
    }

    // The auth-code calls carry the client's (or a signed-in user's) access token.
    fun client(r: Req, handler: () -> Reply): Reply =
        if (auth.grant(r, "client", "access") == null) unauthorized() else handler()

    fun user(r: Req, handler: (JsonObject) -> Reply): Reply =
        auth.grant(r, "id")?.let { auth.users[it.userId] }?.let(handler) ?: unauthorized()

    fun card(r: Req, user: JsonObject): JsonObject? =
        auth.cards[r.id()]?.takeIf { it["user_id"].asLong == user["id"].asLong }

    route("POST", "/token") { r ->
        val f = form(r.body)
        if (f["client_id"] != auth.clientId || f["client_secret"] != auth.clientSecret) {
            return@route errorReply(401, "Invalid client credentials")
        }
        when (f["grant_type"]) {
            "client_credentials" -> ok(tokenBody(null))
            "password" -> {
                val id = f["username"]?.toLongOrNull()
                if (id != null && auth.passwords[id] != null && auth.passwords[id] == f["password"]) ok(tokenBody(id))
                else bad("Invalid user or password")
            }
            "refresh_token" -> {
                val refresh = f["refresh_token"]
                val grant = auth.tokens[refresh]?.takeIf { it.kind == "refresh" && it.expiresAt > System.currentTimeMillis() }
                    ?: return@route errorReply(401, "Invalid refresh token")
                ok(tokenBody(grant.userId, refresh))
            }
            else -> bad("Unsupported grant type")
        }
    }

    route("POST", "/v1/parking/authcodes/request") { r ->
        client(r) {
            // No SMS or email goes out here, whereas the real service delivers the code to that
            // phone or email. The six-digit code, 100000 to 999999, is only stored in codes.
            auth.codes[destination(r.json())] = (100000 + Random.nextInt(900000)).toString()
            Reply(200)
        }
    }
    route("POST", "/v1/parking/authcodes/confirm") { r ->
        client(r) {
            val b = r.json()
            val to = destination(b)
            if (auth.codes[to] == null || auth.codes[to] != b.text("code")) bad("Invalid code")
            auth.codes.remove(to)
            val token = UUID.randomUUID().toString()
            auth.confirmed[token] = to
            ok(JsonObject().apply {
                addProperty("user_exists", auth.userBy(to) != null)
                addProperty("token", token)
            })
        }
    }
    route("POST", "/v1/parking/authcodes/verify") { r ->
        client(r) {
            val b = r.json()
            val to = destination(b)
            if (auth.confirmed[b.text("token")] != to) bad("Invalid token")
            val id = auth.userBy(to)?.get("id")?.asLong ?: return@client notFound("User not found")
            if (auth.pins[id] != b.text("pin")) bad("Invalid PIN")
            ok(credentials(id))
        }
    }
    route("POST", "/v1/parking/users") { r ->
        client(r) {
            val b = r.json()
            val to = destination(b)
            if (auth.confirmed[b.text("token")] != to) bad("Invalid token")
            if (auth.userBy(to) != null) return@client errorReply(409, "User already exists")
            ok(credentials(auth.addUser(b.text("phone"), b.text("email"), pin(b))))
        }
    }
    route("POST", "/v1/parking/users/reset") { r ->
        client(r) {
            val b = r.json()
            val to = auth.confirmed[b.text("token")] ?: bad("Invalid token")
            val id = auth.userBy(to)?.get("id")?.asLong ?: return@client notFound("User not found")
            auth.pins[id] = pin(b)
            Reply(200)
        }
    }

    route("GET", "/v1/parking/users/me") { r -> user(r) { ok(it) } }
    route("PUT", "/v1/parking/users/me") { r ->
        user(r) { u ->
            val b = r.json()
            val email = b.text("email")?.also { if (!isEmail(it)) bad("Invalid email") }
            val phone = b.text("phone")?.also { if (!isPhone(it)) bad("Invalid phone number") }
            val settings = u.getAsJsonObject("settings").deepCopy()
            b.getAsJsonObject("settings")?.entrySet()?.forEach { (k, v) ->
                if (k !in settings.keySet() || v.asString !in listOf("enabled", "disabled", "never_set")) bad("Invalid setting $k")
                settings.add(k, v)
            }
            if ((phone ?: u.text("phone")) == null && settings.entrySet().any { it.value.asString == "enabled" }) {
                bad("A phone number is required for SMS")
            }
            email?.let { u.addProperty("email", it) }
            phone?.let { u.addProperty("phone", it) }
            u.add("settings", settings)
            ok(u)
        }
    }
    route("DELETE", "/v1/parking/users/me/paypal") { r ->
        user(r) { u ->
            if (u["paypal_id"].isJsonNull) return@user notFound("No PayPal account")
            u.add("paypal_id", JsonNull.INSTANCE)
            Reply(200)
        }
    }
    route("POST", "/v1/parking/users/me/pci_token") { r ->
        user(r) { u ->
            val token = auth.issue("pci", u["id"].asLong)
            ok(JsonObject().apply {
                addProperty("token", token)
                addProperty("expires_at", auth.tokens.getValue(token).expiresAt / 1000)
            })
        }
    }

    route("GET", "/v1/parking/cards") { r ->
        user(r) { u -> ok(auth.cards.values.filter { it["user_id"] == u["id"] }) }
    }
    route("GET", "/v1/parking/cards/{id}") { r -> user(r) { u -> card(r, u)?.let { ok(it) } ?: notFound("Card not found") } }
    route("PUT", "/v1/parking/cards/{id}") { r ->
        user(r) { u ->
            val c = card(r, u) ?: return@user notFound("Card not found")
            val b = r.json()
            b.int("month")?.let { if (it !in 1..12) bad("Invalid expiration month"); c.addProperty("month", it) }
            b.int("year")?.let { c.addProperty("year", it) }
            b.text("postal_code")?.let { c.addProperty("postal_code", it) }
            b.text("nickname")?.let { c.addProperty("nickname", it) }
            ok(c)
        }
    }
    route("DELETE", "/v1/parking/cards/{id}") { r ->
        user(r) { u -> card(r, u)?.let { ok(auth.cards.remove(it["id"].asLong)) } ?: notFound("Card not found") }
    }

    // The PCI vault: the full card number only ever comes here, under a PCI token.
    route("POST", "/v1/cards/{region}") { r ->
        val grant = auth.grant(r, "pci") ?: return@route unauthorized()
        val b = r.json()
        val number = b.text("number")?.takeIf { it.matches(Regex("[0-9]{13,19}")) && luhn(it) } ?: bad("Invalid card number")
        val type = cardType(number) ?: bad("Unsupported card type")
        val month = b.int("month")?.takeIf { it in 1..12 } ?: bad("Invalid expiration month")
        val year = b.int("year")?.takeIf { it in 0..99 } ?: bad("Invalid expiration year")
        val today = LocalDate.now()
        if (2000 + year < today.year || 2000 + year == today.year && month < today.monthValue) bad("The card has expired")
        ok(auth.addCard(grant.userId!!, number, type, month, year, b.text("postal_code"), b.text("nickname")))
    }
    route("POST", "/v1/payments/googlepay") { r ->
        auth.grant(r, "pci") ?: return@route unauthorized()
        r.json().text("token")?.takeIf { it.isNotBlank() } ?: bad("A Google Pay token is required")
        ok(JsonObject().apply { addProperty("token", "payment-${UUID.randomUUID()}") })
    }
}
