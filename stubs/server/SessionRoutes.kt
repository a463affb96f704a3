// Stand-in for the parking API's rates, quotes, sessions and wallets: state seeded from seed.json, prices worked out from each zone's rate.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToLong

/** A priced line: parking_fee, validation (negative) or refund (negative). */
class Item(val type: String, val amount: Double)

class Txn(val type: String, val start_time: String, val end_time: String, val line_items: List<Item>, val total: Double, val quote_id: Long?)

class Wallet(
    val id: Long, var auto_recharge: Boolean, var balance: Double, var card: JsonObject?, var paypal_id: Long?,
    val offer: JsonObject, var recharge_amount: Double, var third_party: String?
) {
    @Transient var user_id = 0L
    fun funded() = card != null || paypal_id != null || third_party != null
}

class WalletTxn(val id: Long, val wallet_id: Long, val type: String, val amount: Double, val created_at: String, val payment_method: JsonObject?)

class Session(
    val id: Long, val zone: JsonObject, val space: JsonObject?, val vehicle: JsonObject?, val start_time: String,
    var end_time: String, val fees: MutableList<Item>, var total: Double, val currency: String,
    val card: JsonObject?, val wallet: Wallet?, val third_party: String?, val transactions: MutableList<Txn>
) {
    @Transient val validations = mutableSetOf<String>()
    @Transient var user_id = 0L
}

/**
 * A quote: minutes of parking (0 for an active session's validation) priced at fee, less a
 * validation's discount. It can be used once, before it expires.
 */
class Quote(
    val id: Long, val zone_id: Long, val space_id: Long?, val vehicle_id: Long?, val session_id: Long?,
    val start_time: String, val end_time: String, val currency: String, val timezone: String,
    val is_merchant_of_record: Boolean, var payment_options: List<Option>
) {
    @Transient var minutes = 0L
    @Transient var fee = 0.0
    @Transient var validation: String? = null
    @Transient var discount = 0.0
    @Transient var expires: OffsetDateTime = OffsetDateTime.MIN
    @Transient var used = false
    @Transient var user_id = 0L
    fun amount() = round2(fee - discount)
}

class StopReply(val canceled: Boolean, val session: Session?)

/** Thrown by the routes below to answer 404 {"message": ...}. */
private class NotFound(message: String) : RuntimeException(message)

class Option(
    val payment_methods: List<String>, val items: List<Item>, val total: Double, val adjustments: Double,
    val offer: JsonObject? = null, val wallet: Wallet? = null, val wallet_items: List<Long>? = null,
    val wallet_attributes: Map<String, Boolean>? = null
)

/** Everything the routes below keep; tests may read and change it (under synchronized(server)). */
class SessionStore {
    val rates = LinkedHashMap<Long, JsonObject>() // zone id -> {increment, fee, min, max, currency, shortcuts}
    val validationCodes = LinkedHashMap<String, Int>() // code -> percent off the parking fee
    val offers = LinkedHashMap<Long, JsonObject>()
    val wallets = LinkedHashMap<Long, Wallet>()
    val walletTransactions = mutableListOf<WalletTxn>()
    val quotes = LinkedHashMap<Long, Quote>()
    val sessions = LinkedHashMap<Long, Session>()
    val receipts = mutableListOf<Long>()
    var quoteLifetimeMinutes = 10L
    var cancelMinutes = 5L // a session stopped this soon after its start is canceled, not refunded
    private var lastId = 0L

    fun nextId() = ++lastId

    fun reset(seed: JsonObject) {
        rates.clear(); validationCodes.clear(); offers.clear(); wallets.clear(); walletTransactions.clear()
        quotes.clear(); sessions.clear(); receipts.clear(); lastId = 0
        seed.getAsJsonArray("rates")?.forEach { rates[it.asJsonObject["zone_id"].asLong] = it.asJsonObject }
        seed.getAsJsonArray("validation_codes")?.forEach { validationCodes[it.asJsonObject["code"].asString] = it.asJsonObject["percent"].asInt }
        seed.getAsJsonArray("offers")?.forEach { offers[it.asJsonObject["id"].asLong] = it.asJsonObject }
    }
}

private val CARD_TYPES = listOf("visa", "mastercard", "amex", "discover")

private fun time(s: String): OffsetDateTime = OffsetDateTime.parse(s)
private fun round2(x: Double) = (x * 100).roundToLong() / 100.0
private fun JsonObject.long(name: String): Long? = get(name)?.takeUnless { it.isJsonNull }?.asLong
private fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeUnless { it.isJsonNull }?.asJsonObject

fun ParkingServer.sessionRoutes() {
    val st = sessionStore
    val ui = "/v1/parking/mobile-app-uisvc"
    fun on(method: String, pattern: String, handler: (Req) -> Reply) = route(method, pattern) { r ->
        try { handler(r) } catch (e: NotFound) { notFound(e.message!!) }
    }
    /** A route of the signed-in user's own data: 401 without a valid id token. */
    fun onMine(method: String, pattern: String, handler: (Req, Long) -> Reply) = on(method, pattern) { r -> mine(r) { u -> handler(r, u) } }

    fun zoneOf(id: Long?): JsonObject = id?.let { zones[it] } ?: throw NotFound("Not found")
    fun rateOf(zone: JsonObject): JsonObject = st.rates[zone["id"].asLong] ?: bad("Bad request")
    fun price(rate: JsonObject, minutes: Long): Double =
        round2(ceil(minutes.toDouble() / rate["increment"].asLong) * rate["fee"].asDouble)
    fun isOpen(zone: JsonObject) = zone.obj("occupancy")?.get("open")?.asBoolean != false &&
        zone.obj("settings")?.get("parking_enabled")?.asBoolean != false
    fun span(from: String, to: String) = ChronoUnit.MINUTES.between(time(from), time(to))
    fun sessionOf(id: Long?, user: Long): Session? = st.sessions[id]?.takeIf { it.user_id == user }
    fun walletOf(id: Long?, user: Long): Wallet? = st.wallets[id]?.takeIf { it.user_id == user }
    fun quoteOf(id: Long?, user: Long): Quote? = st.quotes[id]?.takeIf { it.user_id == user }
    fun cardOf(id: Long?, user: Long): JsonObject = auth.cards[id]?.takeIf { it.owner() == user } ?: throw NotFound("Card not found")
    fun activeSession(id: Long?, user: Long): Session {
        val s = sessionOf(id, user) ?: bad("Session not found")
        if (!time(s.end_time).isAfter(now())) bad("Invalid session")
        return s
    }

    /** The rate's increments and shortcuts up to maxMinutes, priced, from createdAt (where its durations start). */
    fun rateJson(zone: JsonObject, maxMinutes: Long, createdAt: OffsetDateTime = now()): JsonObject {
        val rate = rateOf(zone)
        val step = rate["increment"].asLong
        val fares = JsonArray()
        for (m in step..maxMinutes step step) if (m >= rate["min"].asLong) {
            fares.add(JsonObject().apply {
                addProperty("increment", m)
                add("fees", JsonObject().apply { addProperty("parking_fee", price(rate, m)) })
            })
        }
        val shortcuts = JsonArray()
        rate.getAsJsonArray("shortcuts")?.map { it.asJsonObject }?.filter { it["duration"].asLong <= maxMinutes }?.forEach {
            shortcuts.add(it.deepCopy().apply { addProperty("parking_fee", price(rate, it["duration"].asLong)) })
        }
        return JsonObject().apply {
            addProperty("is_open", isOpen(zone))
            addProperty("currency", rate["currency"].asString)
            addProperty("timezone", zone["timezone"].asString)
            addProperty("created_at", iso(createdAt))
            add("increments", JsonObject().apply { add("rates", fares) })
            add("shortcuts", shortcuts)
        }
    }

    fun sessionRate(id: Long?, user: Long): Reply {
        val s = activeSession(id, user)
        return ok(rateJson(s.zone, rateOf(s.zone)["max"].asLong - span(s.start_time, s.end_time), time(s.end_time)))
    }

    /** One option per way the zone takes payment; wallets and wallet offers when it takes wallets. */
    fun options(zone: JsonObject, items: List<Item>, total: Double, adjustments: Double, charge: Double, user: Long): List<Option> {
        val methods = zone.getAsJsonArray("payment_methods").map { it.asString }
        val out = mutableListOf<Option>()
        if ("card" in methods) out += Option(CARD_TYPES, items, total, adjustments)
        if ("wallet" in methods) {
            st.wallets.values.filter { it.user_id == user }.forEach { w ->
                out += Option(listOf("wallet"), items, total, adjustments, wallet = w, wallet_items = listOf(w.id),
                    wallet_attributes = mapOf("auto_recharge_enabled" to w.auto_recharge, "has_funding_source" to w.funded(),
                        "recharge_required" to (w.balance < charge)))
            }
            st.offers.values.forEach { o ->
                out += Option(listOf("offer"), items, total, adjustments, offer = JsonObject().apply {
                    addProperty("id", o["id"].asLong); add("payment_methods", o["payment_methods"])
                })
            }
        }
        listOf("googlepay", "paypal").filter { it in methods }.forEach { out += Option(listOf(it), items, total, adjustments) }
        return out
    }

    /** Fills a quote's payment options from its fee and discount (for an extension, on top of the session's total). */
    fun priced(q: Quote, user: Long): Quote {
        val items = mutableListOf<Item>()
        if (q.minutes > 0) items += Item("parking_fee", q.fee)
        if (q.validation != null) items += Item("validation", -q.discount)
        val session = q.session_id?.let { st.sessions[it] }
        val total = round2((session?.total ?: 0.0) + q.amount())
        q.payment_options = options(zoneOf(q.zone_id), items, total, if (session != null) q.amount() else 0.0, q.amount(), user)
        q.expires = now().plusMinutes(st.quoteLifetimeMinutes)
        q.user_id = user
        return q
    }

    fun newQuote(zone: JsonObject, spaceId: Long?, vehicleId: Long?, sessionId: Long?, start: OffsetDateTime, minutes: Long): Quote =
        Quote(st.nextId(), zone["id"].asLong, spaceId, vehicleId, sessionId, iso(start), iso(start.plusMinutes(minutes)),
            rateOf(zone)["currency"].asString, zone["timezone"].asString, true, emptyList()).also { it.minutes = minutes }

    /** The user's own quote [id], not yet used or expired. */
    fun usableQuote(id: Long?, user: Long): Quote {
        val q = quoteOf(id, user) ?: throw NotFound("Quote not found")
        if (q.used) bad("Duplicate transaction")
        if (!now().isBefore(q.expires)) bad("Quote Expired")
        return q
    }

    fun validate(code: String, used: Set<String>, parkingFee: Double, total: Double): Double {
        val percent = st.validationCodes[code] ?: bad("Invalid validation code")
        if (code in used) bad("Validation code reuse")
        return min(total, round2(parkingFee * percent / 100))
    }

    fun walletTxn(w: Wallet, type: String, amount: Double, method: JsonObject? = null) {
        st.walletTransactions += WalletTxn(st.nextId(), w.id, type, round2(amount), iso(now()), method)
    }

    /** The balance a charge option adds for what it costs (fee); a fee no option names adds itself. */
    fun valueFor(offer: JsonObject, fee: Double): Double? =
        (listOf(offer["initial_charge"]) + offer.getAsJsonArray("charge_options"))
            .map { it.asJsonObject }.firstOrNull { it["fee"].asDouble == fee }?.get("value")?.asDouble

    /** Takes amount from the wallet, reloading it first as often as needed from its funding source or a Google Pay token. */
    fun charge(w: Wallet, amount: Double, token: String?) {
        while (w.balance < amount) {
            if (w.recharge_amount <= 0 || (token == null && !(w.auto_recharge && w.funded()))) bad("Auto recharge disabled")
            val added = valueFor(w.offer, w.recharge_amount) ?: w.recharge_amount
            w.balance = round2(w.balance + added)
            walletTxn(w, "RELOAD", added, JsonObject().apply { addProperty("type", if (token != null) "googlepay" else "funding_source") })
        }
        w.balance = round2(w.balance - amount)
        walletTxn(w, "PAYMENT", -amount)
    }

    /** Sets a wallet's funding source from a payment: a card, PayPal or a Google Pay token. */
    fun fund(w: Wallet, payment: JsonObject) {
        val type = payment.text("offer_type")?.lowercase()
        val source = payment.obj("funding_source")
        w.card = when {
            source != null -> cardOf(source.long("card_id"), w.user_id)
            type in CARD_TYPES -> cardOf(payment.long("offer_id"), w.user_id)
            else -> null
        }
        w.paypal_id = if (payment.obj("paypal_funding_source") != null || type == "paypal") w.id else null
        w.third_party = if (payment.obj("third_party_funding_source") != null || type == "googlepay") "googlepay" else null
        if (!w.funded()) bad("Payment type required")
    }

    fun buyWallet(offer: JsonObject, payment: JsonObject, fee: Double, rechargeFee: Double, user: Long): Wallet {
        val value = valueFor(offer, fee) ?: bad("Invalid amount")
        if (valueFor(offer, rechargeFee) == null) bad("Invalid amount")
        if (st.wallets.values.count { it.user_id == user && it.offer["id"] == offer["id"] } >= offer["max_ownable"].asLong) bad("Maximum wallets owned")
        val w = Wallet(st.nextId(), true, value, null, null, offer, rechargeFee, null).also { it.user_id = user }
        fund(w, payment)
        st.wallets[w.id] = w
        walletTxn(w, "PURCHASE", value, JsonObject().apply { addProperty("type", w.card?.text("type") ?: w.third_party ?: "paypal") })
        return w
    }

    class Payer(val card: JsonObject? = null, val wallet: Wallet? = null, val thirdParty: String? = null)

    /** Pays amount by a session payment: a card, a wallet, a new wallet from an offer, PayPal or Google Pay. */
    fun pay(zone: JsonObject, payment: JsonObject?, amount: Double, user: Long): Payer {
        if (payment == null) return if (amount > 0) bad("Payment type required") else Payer()
        val type = payment.text("offer_type")?.lowercase() ?: bad("Payment type required")
        val family = when (type) { in CARD_TYPES -> "card"; "paypal", "googlepay" -> type; else -> "wallet" }
        if (family !in zone.getAsJsonArray("payment_methods").map { it.asString }) bad("Invalid card type")
        return when (type) {
            in CARD_TYPES -> Payer(card = cardOf(payment.long("offer_id"), user))
            "paypal" -> Payer(thirdParty = "paypal")
            "googlepay" -> if (payment.text("nonce").isNullOrEmpty()) bad("Payment type required") else Payer(thirdParty = "googlepay")
            "wallet" -> {
                val w = walletOf(payment.long("offer_id"), user) ?: throw NotFound("Wallet not found")
                charge(w, amount, payment.obj("third_party_funding_source")?.text("token"))
                Payer(wallet = w)
            }
            else -> {
                val offer = st.offers[payment.long("offer_id")] ?: bad("Invalid card type")
                val fee = offer.obj("initial_charge")!!["fee"].asDouble
                val w = buyWallet(offer, payment, fee, fee, user)
                charge(w, amount, payment.obj("third_party_funding_source")?.text("token"))
                Payer(wallet = w)
            }
        }
    }

    /** Gives money back to the wallet that paid, if one did. */
    fun refund(s: Session, amount: Double) {
        s.wallet?.let { w -> w.balance = round2(w.balance + amount); walletTxn(w, "REFUND", amount) }
    }

    // Rates
    on("GET", "/v1/parking/zones/{id}/rates") { r ->
        val zone = zoneOf(r.id())
        r.query["space_id"]?.let { id -> if (spaces[zone["id"].asLong].orEmpty().none { it["id"].asString == id }) throw NotFound("Space not found") }
        r.query["vehicle_id"]?.let { id -> if (id.toLongOrNull() !in vehicles) throw NotFound("Vehicle not found") }
        ok(rateJson(zone, rateOf(zone)["max"].asLong))
    }
    on("GET", "$ui/zones/{uuid}/rates") { r ->
        val zone = zones.values.firstOrNull { it["uuid"].asString == r.params["uuid"] } ?: throw NotFound("Zone not found")
        r.query["space_number"]?.let { n -> if (spaces[zone["id"].asLong].orEmpty().none { it["number"].asString == n }) throw NotFound("Space not found") }
        ok(rateJson(zone, rateOf(zone)["max"].asLong))
    }
    onMine("GET", "/v1/parking/sessions/{id}/rates") { r, u -> sessionRate(r.id(), u) }
    onMine("GET", "$ui/sessions/{id}/rates") { r, u -> sessionRate(r.id(), u) }

    // Quotes
    onMine("POST", "/v1/parking/quotes") { r, u ->
        val b = r.json()
        val minutes = b.long("duration") ?: bad("Argument missing")
        val start = b.text("start_time")?.let { time(it) } ?: bad("Argument missing")
        val q = b.long("session_id")?.let { id ->
            val s = activeSession(id, u)
            val rate = rateOf(s.zone)
            if (minutes <= 0 || span(s.start_time, s.end_time) + minutes > rate["max"].asLong) bad("Bad request")
            newQuote(s.zone, s.space?.long("id"), s.vehicle?.long("id"), id, time(s.end_time), minutes).also { it.fee = price(rate, minutes) }
        } ?: run {
            val zone = zoneOf(b.long("zone_id") ?: bad("Argument missing"))
            if (!isOpen(zone)) bad("Zone closed")
            val spaceId = b.long("space_id")
            val vehicleId = b.long("vehicle_id")
            if (zone["type"].asString == "lpn") {
                if (vehicleId == null || vehicles[vehicleId]?.owner() != u) bad("Invalid vehicle")
            } else {
                if (vehicleId != null) bad("Zone not vehicle based")
                val space = spaces[zone["id"].asLong].orEmpty().firstOrNull { it["id"].asLong == spaceId } ?: bad("Argument missing")
                if (!space["is_open"].asBoolean) bad("Zone closed")
            }
            val rate = rateOf(zone)
            if (minutes < rate["min"].asLong || minutes > rate["max"].asLong) bad("Bad request")
            newQuote(zone, spaceId, vehicleId, null, start, minutes).also { it.fee = price(rate, minutes) }
        }
        st.quotes[q.id] = priced(q, u)
        ok(q)
    }
    onMine("POST", "/v1/parking/quotes/{id}/validations") { r, u ->
        val old = quoteOf(r.id(), u) ?: throw NotFound("Not found")
        val code = r.json().text("validation") ?: bad("Argument missing")
        val q = Quote(st.nextId(), old.zone_id, old.space_id, old.vehicle_id, old.session_id, old.start_time, old.end_time,
            old.currency, old.timezone, true, emptyList())
        q.minutes = old.minutes; q.fee = old.fee
        q.validation = code
        q.discount = validate(code, setOfNotNull(old.validation), old.fee, old.fee)
        st.quotes[q.id] = priced(q, u)
        ok(q)
    }
    onMine("POST", "/v1/parking/quotes/validations") { r, u ->
        val b = r.json()
        val s = activeSession(b.long("session_id") ?: bad("Argument missing"), u)
        val code = b.text("validation") ?: bad("Argument missing")
        val q = newQuote(s.zone, s.space?.long("id"), s.vehicle?.long("id"), s.id, time(s.end_time), 0)
        q.validation = code
        q.discount = validate(code, s.validations, s.fees.filter { it.type == "parking_fee" }.sumOf { it.amount }, s.total)
        st.quotes[q.id] = priced(q, u)
        ok(q)
    }

    // Sessions
    onMine("GET", "/v1/parking/sessions") { _, u -> ok(st.sessions.values.filter { it.user_id == u }.reversed()) }
    onMine("GET", "/v1/parking/sessions/{id}") { r, u -> sessionOf(r.id(), u)?.let { ok(it) } ?: notFound("Session not found") }
    onMine("POST", "/v1/parking/sessions") { r, u ->
        val b = r.json()
        val q = usableQuote(b.long("quote_id") ?: bad("Argument missing"), u)
        if (q.session_id != null) bad("Bad request")
        val payment = b.obj("payment")
        val code = payment?.text("validation_code")
        if (code != null && q.validation == null) {
            q.discount = validate(code, emptySet(), q.fee, q.fee)
            q.validation = code
        } else if (code != null && code != q.validation) bad("Invalid validation code")
        val zone = zoneOf(q.zone_id)
        val payer = pay(zone, payment?.takeIf { code == null }, q.amount(), u)
        val items = listOfNotNull(Item("parking_fee", q.fee), q.validation?.let { Item("validation", -q.discount) })
        val s = Session(st.nextId(), zone, spaces[q.zone_id]?.firstOrNull { it["id"].asLong == q.space_id },
            q.vehicle_id?.let { vehicles[it] }, q.start_time, q.end_time, items.toMutableList(), q.amount(),
            q.currency, payer.card, payer.wallet, payer.thirdParty,
            mutableListOf(Txn("INITIAL", q.start_time, q.end_time, items, q.amount(), q.id)))
        s.user_id = u
        q.validation?.let { s.validations += it }
        q.used = true
        st.sessions[s.id] = s
        ok(s)
    }
    onMine("POST", "/v1/parking/sessions/{id}/extensions") { r, u ->
        val s = sessionOf(r.id(), u) ?: return@onMine notFound("Session not found")
        val b = r.json()
        val q = usableQuote(b.long("quote_id") ?: bad("Argument missing"), u)
        if (q.session_id != s.id || q.minutes <= 0) bad("Bad request")
        if (q.start_time != s.end_time) bad("Quote Expired")
        activeSession(s.id, u)
        val payment = b.obj("payment")
        val token = payment?.text("token") ?: payment?.obj("third_party_funding_source")?.text("token")
        if (s.wallet == null && s.third_party == "googlepay" && token.isNullOrEmpty()) bad("Payment type required")
        s.wallet?.let { charge(it, q.amount(), token) }
        val items = listOfNotNull(Item("parking_fee", q.fee), q.validation?.let { Item("validation", -q.discount) })
        s.fees += items
        s.total = round2(s.total + q.amount())
        s.transactions += Txn("EXTENSION", s.end_time, q.end_time, items, q.amount(), q.id)
        s.end_time = q.end_time
        q.used = true
        ok(s)
    }
    onMine("PUT", "/v1/parking/sessions/{id}") { r, u ->
        val s = activeSession(r.id(), u)
        val q = usableQuote(r.json().long("quote_id") ?: bad("Argument missing"), u)
        val code = q.validation
        if (q.session_id != s.id || q.minutes != 0L || code == null) bad("Bad request")
        if (code in s.validations) bad("Validation code reuse")
        s.validations += code
        s.fees += Item("validation", -q.discount)
        s.total = round2(s.total - q.discount)
        refund(s, q.discount)
        q.used = true
        ok(s)
    }
    onMine("POST", "/v1/parking/sessions/{id}/stop") { r, u ->
        val s = activeSession(r.id(), u)
        if (s.zone.obj("settings")?.get("stop_parking_enabled")?.asBoolean == false) bad("Stop parking not enabled")
        val now = now()
        if (now.isBefore(time(s.start_time).plusMinutes(st.cancelMinutes))) {
            st.sessions.remove(s.id)
            refund(s, s.total)
            return@onMine ok(StopReply(true, null))
        }
        // Whole unused increments come back, never more than the parking fees paid.
        val rate = rateOf(s.zone)
        val unused = floor(ChronoUnit.MINUTES.between(now, time(s.end_time)).toDouble() / rate["increment"].asLong)
        val back = min(round2(unused * rate["fee"].asDouble), s.fees.filter { it.type == "parking_fee" }.sumOf { it.amount })
        val items = listOf(Item("refund", -back))
        s.fees += items
        s.total = round2(s.total - back)
        s.transactions += Txn("EARLY_EXIT", iso(now), iso(now), items, -back, null)
        s.end_time = iso(now)
        refund(s, back)
        ok(StopReply(false, s))
    }
    onMine("POST", "/v1/parking/sessions/{id}/receipts") { r, u ->
        val s = sessionOf(r.id(), u) ?: return@onMine notFound("Session not found")
        st.receipts += s.id
        ok(JsonObject().apply { addProperty("session_id", s.id); addProperty("sent", true) })
    }

    // Wallets
    onMine("GET", "/v1/parking/wallets") { _, u -> ok(st.wallets.values.filter { it.user_id == u }) }
    onMine("GET", "/v1/parking/wallets/{id}") { r, u -> walletOf(r.id(), u)?.let { ok(it) } ?: notFound("Wallet not found") }
    on("GET", "/v1/parking/wallets/offers") { ok(st.offers.values) }
    onMine("GET", "/v1/parking/wallets/{id}/transactions") { r, u ->
        if (walletOf(r.id(), u) == null) return@onMine notFound("Wallet not found")
        ok(st.walletTransactions.filter { it.wallet_id == r.id() }.reversed())
    }
    onMine("POST", "/v1/parking/wallets") { r, u ->
        val b = r.json()
        val offer = st.offers[b.long("offer_id")] ?: return@onMine notFound("Offer not found")
        ok(buyWallet(offer, b.obj("payment") ?: bad("Payment type required"),
            b["initial_amount"]?.asDouble ?: bad("Argument missing"), b["recharge_amount"]?.asDouble ?: bad("Argument missing"), u))
    }
    onMine("PUT", "/v1/parking/wallets/{id}") { r, u ->
        val w = walletOf(r.id(), u) ?: return@onMine notFound("Wallet not found")
        val b = r.json()
        b.obj("payment")?.let { fund(w, it) }
        b.get("recharge_amount")?.takeUnless { it.isJsonNull }?.asDouble?.let {
            if (valueFor(w.offer, it) == null) bad("Invalid amount")
            w.recharge_amount = it
        }
        w.auto_recharge = b["auto_recharge"]?.asBoolean ?: w.auto_recharge
        if (w.auto_recharge && !w.funded()) bad("Payment type required")
        ok(w)
    }
}
