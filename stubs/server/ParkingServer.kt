// Stand-in for the parking REST API, its OAuth token endpoint and its PCI card vault: in-memory state seeded from seed.json, answers computed from each request.
package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** One incoming request: path params from `{name}` segments, decoded query params, raw body. */
class Req(
    val method: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val headers: Headers,
    val body: String
) {
    fun json(): JsonObject = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
    fun id(name: String = "id"): Long? = params[name]?.toLongOrNull()
    fun int(name: String): Int? = query[name]?.let { it.toIntOrNull() ?: bad("$name must be an integer") }
    fun double(name: String): Double? = query[name]?.let { it.toDoubleOrNull() ?: bad("$name must be a number") }
}

/** A handler's answer; `body` is serialized with Gson (null = empty body). */
class Reply(val status: Int, val body: Any? = null, val headers: Map<String, String> = emptyMap())

/** Thrown by handlers to answer 400 {"message": ...}. */
class BadRequest(message: String) : RuntimeException(message)

fun bad(message: String): Nothing = throw BadRequest(message)
fun ok(body: Any?, headers: Map<String, String> = emptyMap()) = Reply(200, body, headers)
fun errorReply(status: Int, message: String) = Reply(status, JsonObject().apply { addProperty("message", message) })
fun notFound(message: String = "Not found") = errorReply(404, message)

class ParkingServer {
    private class Route(val method: String, val segments: List<String>, val handler: (Req) -> Reply)

    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val routes = mutableListOf<Route>()
    private var http: HttpServer? = null

    // In-memory state, reset from seed.json by start(). Tests may read and change it (under synchronized(server)).
    val zones = LinkedHashMap<Long, JsonObject>()
    val spaces = LinkedHashMap<Long, MutableList<JsonObject>>() // zone id -> spaces in number order
    val vehicles = LinkedHashMap<Long, JsonObject>()
    var jurisdictions = JsonArray()
    var documents = JsonArray()
    val sessionStore = SessionStore()
    private var nextVehicleId = 1L
    var auth = AuthState()

    /** Adds a route; `pattern` segments like `{id}` become path params. Later routes win over earlier ones. */
    fun route(method: String, pattern: String, handler: (Req) -> Reply) {
        routes += Route(method, split(pattern), handler)
    }

    init {
        val ui = "/v1/parking/mobile-app-uisvc"
        route("GET", "$ui/zones") { r -> listZones(r) }
        route("GET", "$ui/zones/{id}") { r -> zone(r)?.let { ok(it) } ?: notFound("Zone not found") }
        route("GET", "/v1/parking/zones/{id}") { r ->
            val z = zone(r) ?: return@route notFound("Zone not found")
            ok(JsonObject().apply { addProperty("id", r.id()); add("occupancy", z["occupancy"]) })
        }
        route("GET", "$ui/zones/{id}/spaces") { r ->
            if (zone(r) == null) notFound("Zone not found") else page(spaces[r.id()].orEmpty(), r)
        }
        route("GET", "$ui/zones/{zoneId}/spaces/{number}") { r ->
            val id = r.id("zoneId")
            if (id == null || id !in zones) return@route notFound("Zone not found")
            spaces[id].orEmpty().firstOrNull { it["number"].asString == r.params["number"] }
                ?.let { ok(it) } ?: notFound("Space not found")
        }
        route("GET", "/v1/parking/jurisdictions") { ok(jurisdictions) }
        route("GET", "/v1/parking/documents") { ok(documents) }

        route("GET", "/v1/parking/vehicles") { r -> mine(r) { u -> ok(vehicles.values.filter { it.owner() == u }) } }
        route("GET", "/v1/parking/vehicles/{id}") { r -> mine(r) { u -> vehicle(r, u)?.let { ok(it) } ?: notFound("Vehicle not found") } }
        route("POST", "/v1/parking/vehicles") { r ->
            mine(r) { u ->
                val b = r.json()
                ok(addVehicle(u, b.text("jurisdiction") ?: "", b.text("lpn") ?: "", b.text("nickname")))
            }
        }
        route("PUT", "/v1/parking/vehicles/{id}") { r ->
            mine(r) { u ->
                val v = vehicle(r, u) ?: return@mine notFound("Vehicle not found")
                val b = r.json()
                val lpn = b.text("lpn")
                if (lpn != null && lpn.isBlank()) bad("License plate number is required")
                val jurisdiction = b.text("jurisdiction")?.let { vehicleJurisdiction(it) }
                jurisdiction?.let { v.add("jurisdiction", it) }
                lpn?.let { v.addProperty("lpn", it) }
                b.text("nickname")?.let { v.addProperty("nickname", it) }
                ok(v)
            }
        }
        route("DELETE", "/v1/parking/vehicles/{id}") { r ->
            mine(r) { u -> vehicle(r, u)?.let { ok(vehicles.remove(it["id"].asLong)) } ?: notFound("Vehicle not found") }
        }
        authRoutes()
        sessionRoutes()
    }

    /** Starts on 127.0.0.1 with a free port, seeding state; returns the base URL ending in "/". */
    fun start(): String {
        stop()
        seed()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        http = s
        return "http://127.0.0.1:${s.address.port}/"
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** The signed-in user that the request's id token names, or 401. */
    fun mine(r: Req, handler: (Long) -> Reply): Reply =
        auth.grant(r, "id")?.userId?.takeIf { it in auth.users }?.let(handler) ?: unauthorized()

    /** The vehicle of the request's `{id}` when [userId] holds it. */
    fun vehicle(r: Req, userId: Long): JsonObject? = vehicles[r.id()]?.takeIf { it.owner() == userId }

    /** Adds a vehicle for [userId] as POST /v1/parking/vehicles does (also usable by tests); returns its JSON. */
    @Synchronized
    fun addVehicle(userId: Long, jurisdiction: String, lpn: String, nickname: String?): JsonObject {
        if (lpn.isBlank()) bad("License plate number is required")
        val v = JsonObject()
        v.addProperty("id", nextVehicleId++)
        v.add("jurisdiction", vehicleJurisdiction(jurisdiction))
        v.addProperty("last_used", iso(now()))
        v.addProperty("lpn", lpn)
        v.addProperty("nickname", nickname)
        v.addProperty("user_id", userId)
        vehicles[v["id"].asLong] = v
        return v
    }

    /** "US-CA" -> {cc: US, subdivision: US-CA, name: California}; "US" -> {cc: US, subdivision: null, name: United States}. */
    private fun vehicleJurisdiction(code: String): JsonObject {
        val c = code.trim().uppercase()
        val out = JsonObject()
        for (j in jurisdictions.map { it.asJsonObject }) {
            val cc = j["alpha_2_code"].asString
            if (cc == c) return out.apply { addProperty("cc", cc); add("subdivision", null); addProperty("name", j["short_name"].asString) }
            val sub = j.getAsJsonArray("subdivisions")?.map { it.asJsonObject }?.firstOrNull { it["code"].asString == c }
            if (sub != null) return out.apply { addProperty("cc", cc); addProperty("subdivision", c); addProperty("name", sub["name"].asString) }
        }
        bad("Unknown jurisdiction: $code")
    }

    private fun zone(r: Req): JsonObject? = r.id()?.let { zones[it] }

    private fun listZones(r: Req): Reply {
        val lat = r.double("lat")
        val lng = r.double("lng")
        val distance = r.double("distance")
        val number = r.query["number"]
        if ((lat == null) != (lng == null)) bad("lat and lng must be given together")
        if (distance != null && lat == null) bad("distance needs lat and lng")
        val feet = 0.3048 // the app sends distance in feet
        fun metres(z: JsonObject): Double {
            val loc = z.getAsJsonObject("location")
            return greatCircle(lat!!, lng!!, loc["lat"].asDouble, loc["lng"].asDouble)
        }
        var list = zones.values.toList()
        if (number != null) list = list.filter { it["number"].asString == number }
        if (r.query["map_only"] == "true") list = list.filter { it.getAsJsonObject("settings")?.get("showinmap")?.asBoolean != false }
        if (lat != null) list = list.sortedBy { metres(it) }
        if (distance != null) list = list.filter { metres(it) <= distance * feet }
        return page(list, r)
    }

    /** Pages by offset (default 0) and limit (default all); X-Total-Count is the size before paging. */
    private fun page(list: List<JsonObject>, r: Req): Reply {
        val offset = r.int("offset") ?: 0
        val limit = r.int("limit")
        if (offset < 0 || (limit != null && limit < 0)) bad("offset and limit must not be negative")
        val paged = list.drop(offset).let { if (limit != null) it.take(limit) else it }
        return ok(paged, mapOf("X-Total-Count" to list.size.toString()))
    }

    @Synchronized
    private fun seed() {
        val text = ParkingServer::class.java.getResource("/server/seed.json")?.readText()
            ?: File("stubs/server/seed.json").takeIf { it.exists() }?.readText()
            ?: error("seed.json not found: neither resource /server/seed.json nor file stubs/server/seed.json")
        val s = JsonParser.parseString(text).asJsonObject
        zones.clear(); spaces.clear(); vehicles.clear()
        s.getAsJsonArray("zones").forEach { zones[it.asJsonObject["id"].asLong] = it.asJsonObject }
        // Spaces are generated: {zone_id, count, first_number, closed: [numbers], policy_url}.
        s.getAsJsonArray("spaces")?.forEach { e ->
            val g = e.asJsonObject
            val zoneId = g["zone_id"].asLong
            val first = g["first_number"]?.asInt ?: 1
            val closed = g.getAsJsonArray("closed")?.map { it.asInt }.orEmpty().toSet()
            spaces[zoneId] = (first until first + g["count"].asInt).mapTo(mutableListOf()) { n ->
                JsonObject().apply {
                    addProperty("id", zoneId * 1000 + n)
                    addProperty("number", n.toString())
                    addProperty("zone_id", zoneId)
                    add("policy_url", g["policy_url"])
                    addProperty("is_open", n !in closed)
                    add("notifications", JsonArray())
                }
            }
        }
        jurisdictions = s.getAsJsonArray("jurisdictions") ?: JsonArray()
        documents = s.getAsJsonArray("documents") ?: JsonArray()
        nextVehicleId = 1
        s.getAsJsonArray("vehicles")?.forEach { vehicles[it.asJsonObject["id"].asLong] = it.asJsonObject }
        nextVehicleId = (vehicles.keys.maxOrNull() ?: 0) + 1
        auth = AuthState()
        sessionStore.reset(s)
    }

    private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val path = split(ex.requestURI.path)
        val (reply, bytes) = synchronized(this) {
            val reply = try {
                val query = form(ex.requestURI.rawQuery.orEmpty())
                routes.asReversed().firstNotNullOfOrNull { rt -> match(rt, ex.requestMethod, path)?.let { rt to it } }
                    ?.let { (rt, params) -> rt.handler(Req(ex.requestMethod, params, query, ex.requestHeaders, body)) }
                    ?: notFound()
            } catch (e: BadRequest) {
                errorReply(400, e.message ?: "Bad request")
            } catch (e: com.google.gson.JsonParseException) {
                errorReply(400, "Malformed JSON: ${e.message}")
            } catch (e: Exception) {
                errorReply(500, "${e.javaClass.simpleName}: ${e.message}")
            }
            reply to (reply.body?.let { gson.toJson(it).toByteArray() } ?: ByteArray(0))
        }
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun match(rt: Route, method: String, path: List<String>): Map<String, String>? {
        if (rt.method != method || rt.segments.size != path.size) return null
        val params = HashMap<String, String>()
        for ((p, s) in rt.segments.zip(path)) {
            if (p.startsWith("{") && p.endsWith("}")) params[p.substring(1, p.length - 1)] = s
            else if (p != s) return null
        }
        return params
    }

    private fun split(path: String) = path.split("/").filter { it.isNotEmpty() }
}

private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")

fun now(): OffsetDateTime = OffsetDateTime.now(ZoneOffset.UTC)

/** A time as the API writes it: UTC, to the millisecond. */
fun iso(t: OffsetDateTime): String = t.withOffsetSameInstant(ZoneOffset.UTC).format(TIME)

/** A query string or a form body, decoded. */
fun form(text: String): Map<String, String> = text.split("&").filter { it.isNotEmpty() }.associate {
    val (k, v) = (it.split("=", limit = 2) + "").take(2)
    URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
}

/** The text of a JSON member, null when it is missing or null. */
fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

/** The user that holds a vehicle or card. */
fun JsonObject.owner(): Long? = get("user_id")?.takeUnless { it.isJsonNull }?.asLong

/** Haversine distance in metres. */
fun greatCircle(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
    return 2 * 6_371_008.8 * asin(sqrt(a))
}

fun main() {
    val server = ParkingServer()
    println(server.start())
    Thread.currentThread().join()
}
