// Stand-in for the app's own server: in-memory state loaded from seed.json, served on 127.0.0.1 only.
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class HttpError(val code: Int, msg: String) : Exception(msg)

class StubServer(seedFile: File) {
    private class Ev(val id: String, val meetingId: String, val organizer: String, var summary: String, var description: String,
                     var start: Long, var end: Long, var attendees: List<String>, var rooms: List<String>)

    private class Seat(val id: String, val meetingId: String, val userId: String, val seatId: String, var start: Long, var end: Long)

    private val gson = Gson()
    private val seed = gson.fromJson(seedFile.readText(), JsonObject::class.java)
    private val users = seed.getAsJsonArray("users").map { it.asJsonObject }.toMutableList()
    private val meetings = seed.getAsJsonArray("meetings").map { it.asJsonObject }
    private val placemarks = seed.getAsJsonArray("placemarks").map { it.asJsonObject }
    private val events = mutableListOf<Ev>()
    private val seats = mutableListOf<Seat>()
    private val news = mutableListOf<JsonObject>()
    private val seqs = HashMap<String, Int>()
    private var server: HttpServer? = null

    /** Starts serving; port 0 picks a free port. Returns the bound port. */
    fun start(port: Int): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // One dispatcher thread serves every request, so the state needs no locks.
    private fun handle(ex: HttpExchange) {
        var code = 200
        val out = try {
            val q = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
                val kv = it.split("=", limit = 2)
                URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
            }
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else gson.fromJson(text, JsonObject::class.java)
            route(ex.requestMethod + " " + ex.requestURI.path.trimEnd('/'), q, body)
        } catch (e: HttpError) {
            code = e.code
            obj("error" to e.message)
        } catch (e: Exception) {
            code = 400
            obj("error" to "Bad request: ${e.message}")
        }
        val bytes = gson.toJson(out).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(key: String, q: Map<String, String>, b: JsonObject): JsonElement {
        val user by lazy { users.find { it.str("token") == q["token"] } ?: fail(401, "Please sign in again") }
        val mine by lazy { meetings.filter { m -> user.getAsJsonArray("meetings").any { it.asString == m.str("id") } } }
        val mid by lazy { (mine.find { it.str("id") == q["meetingId"] } ?: fail(404, "Unknown meeting")).str("id") }
        return when (key) {
            "POST /m/user/login" -> {
                val email = b.str("email").trim()
                val password = b.str("password")
                if (email.isEmpty() || password.isEmpty()) fail(400, "Email and password are required")
                data(pub(users.find { it.str("useremail").equals(email, true) && it.str("password") == password }
                    ?: fail(401, "Wrong email or password")))
            }
            "POST /m/user/guest" -> {
                val n = next("")
                val u = obj("token" to UUID.randomUUID().toString(), "userId" to "guest$n", "attendeeId" to "",
                    "useremail" to "guest$n@example.com", "firstName" to "Guest", "lastName" to "$n", "region" to "",
                    "image" to "", "meetings" to meetings.map { it.str("id") })
                users += u
                data(pub(u))
            }
            "GET /m/app/version" -> data(seed["version"])
            "GET /m/meetings" -> data(mine)
            "GET /m/surveys" -> data(seed.getAsJsonObject("surveys")[mid] ?: JsonArray())
            "POST /m/news/post" -> {
                val content = b.str("content").trim()
                if (content.isEmpty()) fail(400, "Please write something first")
                val post = obj("id" to "n${next("n")}", "content" to content, "meetingId" to mid, "userId" to user.str("userId"))
                news += post
                data(post)
            }
            "GET /m/notification/participantTypes" -> data(seed.getAsJsonObject("participantTypes")[mid] ?: JsonArray())
            "GET /m/maps/groups" -> mid.let { data(seed["groups"]) }
            "GET /m/maps/placemarks" -> mid.let { data(placemarks.filter { q["mapId"].isNullOrEmpty() || it.str("mapId") == q["mapId"] }) }
            "GET /m/spaces/availableMap" -> {
                mid
                val map = seed.getAsJsonArray("groups").flatMap { it.asJsonObject.getAsJsonArray("maps") }
                    .find { it.asJsonObject.str("id") == q["mapId"] } ?: fail(404, "Unknown map")
                val rooms = placemarks.filter { it.str("type") == "conference_room" && it.str("mapId") == q["mapId"] }
                    .map { mapOf("room_id" to it.str("id"), "room_name" to it.str("name")) }
                data(obj("mapInfo" to map, "rooms" to rooms))
            }
            "GET /m/spaces/freeBusy" -> {
                val min = num(q["timeMin"], "timeMin")
                val max = num(q["timeMax"], "timeMax")
                val rooms = ids(q["ids"]).mapNotNull { id -> placemarks.find { it.str("id") == id && it.str("type") == "conference_room" } }
                data(rooms.map { pm ->
                    room(pm).apply {
                        add("busy_time", gson.toJsonTree(events.filter {
                            it.meetingId == mid && pm.str("resourceEmail") in it.rooms && it.start < max && it.end > min
                        }.sortedBy { it.start }.map { mapOf("start" to it.start, "end" to it.end) }))
                    }
                })
            }
            "GET /m/spaces/listEvent" -> {
                val cal = need(q["calendarId"], "calendarId")
                data(events.filter { it.meetingId == mid && (it.organizer.equals(cal, true) || it.attendees.any { a -> a.equals(cal, true) }) }
                    .sortedBy { it.start }.map(::ev))
            }
            "GET /m/spaces/getEvent" -> data(ev(event(mid, q["eventId"])))
            "POST /m/spaces/insertEvent" -> {
                val cal = need(b.str("calendarId"), "calendarId")
                val e = Ev("e${next("e")}", mid, cal, "", "", 0, 0, listOf(), listOf())
                data(ev(fill(e, b).also { events += it }))
            }
            "POST /m/spaces/updateEvent" -> {
                val e = event(mid, b.str("eventId"))
                if (!e.organizer.equals(b.str("calendarId"), true)) fail(403, "Only the organizer can change this booking")
                data(ev(fill(e, b)))
            }
            "GET /m/spaces/deleteEvent" -> {
                val e = events.find { it.meetingId == mid && it.id == q["eventId"] }
                val cal = q["calendarId"] ?: ""
                ok(when {
                    e == null -> false
                    e.organizer.equals(cal, true) -> events.remove(e)
                    e.attendees.any { it.equals(cal, true) } -> true.also { e.attendees = e.attendees.filterNot { it.equals(cal, true) } }
                    else -> false
                })
            }
            "GET /m/desks/listEvent" -> data(seats.filter { it.meetingId == mid && it.userId == user.str("userId") }.sortedBy { it.start }.map {
                mapOf("id" to it.id, "seatId" to it.seatId, "seatName" to desk(it.seatId).str("name"), "start" to it.start, "end" to it.end)
            })
            "POST /m/desks/insertEvent" -> {
                val seat = desk(q["seatId"]).str("id")
                val (start, end) = span(q["start"], q["end"])
                ok(free(mid, seat, start, end, null).also { if (it) seats += Seat("res${next("res")}", mid, user.str("userId"), seat, start, end) })
            }
            "POST /m/desks/updateEvent" -> {
                val r = seats.find { it.meetingId == mid && it.id == q["reservationId"] && it.userId == user.str("userId") }
                val (start, end) = span(q["start"], q["end"])
                ok(r != null && free(mid, r.seatId, start, end, r).also { if (it) { r.start = start; r.end = end } })
            }
            "GET /m/desks/deleteEvent" -> ok(seats.removeAll { it.meetingId == mid && it.id == q["reservationId"] && it.userId == user.str("userId") })
            "GET /m/desks/freeBusy" -> {
                val (start, end) = span(q["start"], q["end"])
                data(ids(q["seatIds"]).mapNotNull { id -> placemarks.find { it.str("id") == id && it.str("type") == "desk" } }.map {
                    mapOf("id" to it.str("id"), "name" to it.str("name"), "available" to free(mid, it.str("id"), start, end, null))
                })
            }
            else -> fail(404, "No such endpoint: $key")
        }
    }

    // Applies an insert/update body (start/end: epoch seconds as strings; attendees/rooms: arrays of emails).
    private fun fill(e: Ev, b: JsonObject): Ev {
        val (start, end) = span(b.str("start"), b.str("end"))
        val rooms = (b.getAsJsonArray("rooms") ?: JsonArray()).map { r ->
            placemarks.find { it.str("resourceEmail").equals(r.asString, true) }?.str("resourceEmail") ?: fail(400, "Unknown room ${r.asString}")
        }.distinct()
        events.find { o -> o !== e && o.meetingId == e.meetingId && o.start < end && o.end > start && o.rooms.any { it in rooms } }?.let {
            fail(409, "The room is already booked at that time")
        }
        e.start = start
        e.end = end
        e.rooms = rooms
        e.attendees = (b.getAsJsonArray("attendees") ?: JsonArray()).map { it.asString }.filter { it.isNotBlank() }.distinct()
        e.summary = b.str("summary")
        e.description = b.str("description")
        return e
    }

    private fun free(mid: String, seatId: String, start: Long, end: Long, except: Seat?) =
        seats.none { it !== except && it.meetingId == mid && it.seatId == seatId && it.start < end && it.end > start }

    private fun event(mid: String, id: String?) = events.find { it.meetingId == mid && it.id == id } ?: fail(404, "Booking not found")
    private fun desk(id: String?) = placemarks.find { it.str("id") == id && it.str("type") == "desk" } ?: fail(404, "Unknown desk")
    private fun room(pm: JsonObject) = pm.deepCopy().apply { listOf("id", "name", "type", "mapId").forEach { remove(it) }; addProperty("placeMarkId", pm.str("id")) }
    private fun ev(e: Ev) = obj("eventId" to e.id, "summary" to e.summary, "description" to e.description,
        "startTime" to time(e.start), "endTime" to time(e.end),
        "rooms" to e.rooms.mapNotNull { r -> placemarks.find { it.str("resourceEmail") == r } }.map(::room),
        "attendees" to e.attendees.map { mapOf("email" to it) }, "organizer" to mapOf("email" to e.organizer))

    private fun time(sec: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(sec * 1000))

    private fun span(s: String?, e: String?): Pair<Long, Long> {
        val start = num(s, "start")
        val end = num(e, "end")
        if (end <= start) fail(400, "The end must be after the start")
        return start to end
    }

    private fun next(kind: String) = seqs.merge(kind, 1, Int::plus)!!
    private fun pub(u: JsonObject) = u.deepCopy().apply { remove("password"); remove("meetings") }
    private fun ids(s: String?) = (s ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
    private fun num(s: String?, name: String) = s?.trim()?.toLongOrNull() ?: fail(400, "Missing or bad $name")
    private fun need(s: String?, name: String) = if (s.isNullOrBlank()) fail(400, "Missing $name") else s
    private fun data(x: Any?) = obj("data" to x)
    private fun ok(b: Boolean) = obj("success" to b, "data" to b)
    private fun obj(vararg p: Pair<String, Any?>) = JsonObject().apply { p.forEach { add(it.first, gson.toJsonTree(it.second)) } }
    private fun fail(code: Int, msg: String): Nothing = throw HttpError(code, msg)
    private fun JsonObject.str(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
}

fun main(args: Array<String>) {
    val server = StubServer(File(System.getProperty("ixrodex.seed") ?: "stubs/server/seed.json"))
    println("Server stand-in on http://127.0.0.1:${server.start(args.getOrNull(0)?.toInt() ?: 8080)}/")
}
