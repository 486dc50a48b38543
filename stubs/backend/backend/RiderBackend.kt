// Stand-in for the rider API server that the app calls under ApiClient.BASE_URL, which cannot be
// reached here. A small HTTP server on a free loopback port (JDK httpserver and Gson), on the test
// class path only: JSON POST bodies in, the JSON keys of the app's model classes out. Its rules work
// on in-memory data seeded from data/rider-api-seed.json. Three outside parts stay plain: the SMS
// gateway is its log (smsLog), the dispatch that commands drivers moves only on calls of a test or
// the start (assignDriver, pickup, ongoing, complete, noDriver), and Tronpay, a payment service,
// answers balance 0 for every wallet unless a test sets one (setTronpayBalance).
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

class RiderBackend {
    class Halte(val halte_id: String, val halte_name: String, val lat: Double, val lon: Double, val haltesort: Int)
    class Driver(val driver_id: String, val driver_name: String, val driver_phone_number: String, val vehicle_id: String,
                 val vehicle_plat_number: String, var lat: Double, var lon: Double, val ratings: ArrayList<Int>)
    class Promo(val code: String, val title: String, val description: String, val targetuser: String, val start: String, val end: String, val potongan: String)
    private class Route(val trayek_id: String, val rute_id: String, val rute_name: String)
    private class Seed(val route: Route, val zone_radius_m: Double, val halte: List<Halte>, val drivers: List<Driver>, val promos: List<Promo>)

    class Rider(val id: String, var email: String, var phone: String, var first: String, var last: String, val upline: String) {
        var otp = ""
        var otpExpiresAt = 0L
        var photo: ByteArray? = null
        var photoVersion = 0
        val messages = ArrayList<Map<String, String>>()
    }

    class Order(val id: String, val rider: Rider, val start: Halte, val end: Halte, val km: Double, val passengers: Int, val fare: Long,
                val promoCut: Long, val paymentMethod: String, val date: String) {
        var status = "waiting"
        var driver: Driver? = null
        var rating = 0
        var comment = ""
    }

    private val gson = Gson()
    private val seed = gson.fromJson(javaClass.getResourceAsStream("/rider-api-seed.json")!!.reader(), Seed::class.java)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val riders = ArrayList<Rider>()
    private val orders = ArrayList<Order>()
    private val tronpay = HashMap<String, Long>()

    /** The SMS gateway: each OTP sent, as "phone otp". */
    val smsLog = ArrayList<String>()
    /** Endpoints that answer HTTP 500 with no body, as a failing server does. */
    val failing: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    /** The newest app build; older builds are refused. */
    var currentVersion = 11
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/tron-bandung/API/"
    private val fileUrl get() = "http://127.0.0.1:${server.address.port}/tron-bandung/files/"

    fun start() = apply {
        server.createContext("/tron-bandung/API/") { exchange -> answer(exchange) }
        server.createContext("/tron-bandung/files/") { exchange -> serveFile(exchange) }
        server.start()
    }

    fun stop() = server.stop(0)

    @Synchronized
    fun register(email: String, phone: String, first: String, last: String, upline: String = ""): Rider {
        val rider = Rider("R%03d".format(riders.size + 1), email, phone, first, last, upline)
        riders.add(rider)
        message(rider, "Selamat datang di Tron, ${rider.first}!")
        return rider
    }

    @Synchronized
    fun order(id: String) = orders.first { it.id == id }

    @Synchronized
    fun setTronpayBalance(phone: String, balance: Long) {
        tronpay[phone] = balance
    }

    // The dispatch that commands drivers: plain, moved by a test's or the start's call.
    @Synchronized
    fun assignDriver(orderId: String, driverId: String = seed.drivers[0].driver_id) = order(orderId).let {
        it.driver = seed.drivers.first { d -> d.driver_id == driverId }
        it.status = "assigned"
    }

    @Synchronized
    fun pickup(orderId: String) { order(orderId).status = "pickup" }

    @Synchronized
    fun ongoing(orderId: String) { order(orderId).status = "ongoing" }

    @Synchronized
    fun complete(orderId: String) = order(orderId).let {
        it.status = "completed"
        message(it.rider, "Perjalanan ${it.id} dari ${it.start.halte_name} ke ${it.end.halte_name} selesai. Terima kasih!")
    }

    @Synchronized
    fun noDriver(orderId: String) { order(orderId).status = "nodriver" }

    private fun message(rider: Rider, text: String) {
        rider.messages.add(0, mapOf("id" to "M${rider.messages.size + 1}", "messages_date" to now(), "content_messages" to text))
    }

    private fun answer(exchange: HttpExchange) {
        val name = exchange.requestURI.path.removePrefix("/tron-bandung/API/").trim('/')
        val body = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
        if (name in failing) return exchange.sendResponseHeaders(500, -1).also { exchange.close() }
        val (code, reply) = synchronized(this) { route(name, body) }
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun serveFile(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfterLast('/')
        val bytes = synchronized(this) {
            if (name.startsWith("photo-")) riders.firstOrNull { name == "photo-${it.id}.jpg" }?.photo
            else if (name.startsWith("halte-")) javaClass.getResourceAsStream("/halte.png")!!.readBytes() else null
        }
        exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
        exchange.responseBody.use { if (bytes != null) it.write(bytes) }
    }

    private fun route(name: String, b: JsonObject): Pair<Int, Map<String, Any?>> = when (name) {
        "tron_rider_get_session" -> ok("status" to "sukses", "messages" to "OK", "rider_session" to token())
        "tron_rider_version" ->
            if (b.int("version") >= currentVersion) ok("status" to "sukses", "messages" to "OK")
            else ok("status" to "gagal", "messages" to "Versi aplikasi sudah tidak berlaku, silahkan update ke versi terbaru")
        "tron_rider_registrasi" -> registerRider(b)
        "tron_rider_login" -> login(b)
        "tron_validate_rider_otp" -> validateOtp(b)
        "tron_rider_get_profile" -> withRider(b) { profile(it) }
        "tron_rider_edit_profile" -> withRider(b) { editProfile(it, b) }
        "tron_rider_upload_photo" -> withRider(b) { uploadPhoto(it, b) }
        "tron_rider_cek_bonus" -> withRider(b) {
            ok("status" to "200", "messages" to "OK", "jumlah_bonus_freeride" to freeRides(it), "jumlah_bonus_freeride_terpakai" to usedRides(it))
        }
        "tron_rider_get_titik_jemput" -> pickupStop(b)
        "tron_rider_get_titik_turun" -> dropoffStop(b)
        "tron_rider_hitung_biaya" -> fare(b)
        "tron_get_images_halte" -> halteBySort(b.str("haltesort"))?.let {
            ok("status" to "200", "images" to listOf(1, 2).map { n -> fileUrl + "halte-${it.haltesort}-$n.png" })
        } ?: fail("Halte tidak ditemukan")
        "tron_rider_submit_order" -> withRider(b) { submitOrder(it, b) }
        "tron_rider_cek_order" -> withOrder(b) { ok(orderInfo(it)) }
        "tron_rider_set_cancel_pickup_by_rider" -> withOrder(b) {
            if (cancel(it)) ok("status" to "200", "messages" to "Pesanan dibatalkan", "order_id" to it.id) else fail("Pesanan tidak bisa dibatalkan")
        }
        "tron_rider_set_rating" -> withOrder(b) { rate(it, b) }
        "tron_rider_history_order" -> withRider(b) { rider ->
            ok("status" to "200", "data" to orders.filter { it.rider == rider }.reversed().map { historyRow(it) })
        }
        "tron_rider_get_detail_order" -> withOrder(b) { ok(orderInfo(it)) }
        "tron_rider_get_driver_position" -> withOrder(b) { driverPosition(it) }
        "tron_rider_get_pesan" -> withRider(b) { ok("status" to "200", "messages" to "OK", "rider_id" to it.id, "data_pesan" to it.messages) }
        "tron_rider_cekpromo" -> promo(b.str("codepromo"))
        "tron_check_saldo" -> tronpayBalance(b.str("phone_number"))
        else -> 404 to mapOf("status" to "404", "messages" to "Tidak ada layanan $name")
    }

    private fun registerRider(b: JsonObject): Pair<Int, Map<String, Any?>> {
        val email = b.str("rider_email")
        val phone = b.str("rider_phone_number")
        if (email.isEmpty() || phone.isEmpty() || b.str("rider_password").isEmpty()) return fail("Data belum lengkap")
        if (riders.any { it.email.equals(email, ignoreCase = true) || it.phone == phone }) return fail("Email atau telpon sudah dipakai")
        val rider = register(email, phone, b.str("rider_first_name"), b.str("rider_last_name"), b.str("upline_ref_code"))
        return ok("status" to "200", "messages" to "Registrasi berhasil", "rider_id" to rider.id, "rider_session" to token())
    }

    private fun login(b: JsonObject): Pair<Int, Map<String, Any?>> {
        val rider = riders.firstOrNull { it.phone == b.str("rider_phone") }
            ?: return 404 to mapOf("code" to "404", "message" to "Nomor tidak terdaftar")
        rider.otp = "%04d".format((0..9999).random())
        rider.otpExpiresAt = System.currentTimeMillis() + OTP_SECONDS * 1000
        smsLog.add("${rider.phone} ${rider.otp}")
        return ok("code" to "200", "expiry" to OTP_SECONDS.toString(), "message" to "Kode OTP dikirim lewat SMS")
    }

    private fun validateOtp(b: JsonObject): Pair<Int, Map<String, Any?>> {
        val rider = riders.firstOrNull { it.phone == b.str("rider_phone") }
        if (rider == null || rider.otp.isEmpty() || rider.otp != b.str("rider_otp") || System.currentTimeMillis() > rider.otpExpiresAt) {
            return fail("OTP salah atau kedaluwarsa")
        }
        rider.otp = ""
        return ok("status" to "200", "messages" to "OK", "rider_id" to rider.id, "rider_session" to token())
    }

    private fun profile(rider: Rider) = ok("status" to "200", "message" to "OK", "rider_name" to "${rider.first} ${rider.last}",
        "rider_email" to rider.email, "rider_firstname" to rider.first, "rider_lastname" to rider.last, "rider_phone" to rider.phone,
        "rider_photo" to (if (rider.photo == null) "" else fileUrl + "photo-${rider.id}.jpg?v=${rider.photoVersion}"))

    private fun editProfile(rider: Rider, b: JsonObject): Pair<Int, Map<String, Any?>> {
        val email = b.str("rider_email")
        val phone = b.str("rider_phone_number")
        if (email.isEmpty() || phone.isEmpty()) return fail("Data belum lengkap")
        if (riders.any { it != rider && (it.email.equals(email, ignoreCase = true) || it.phone == phone) }) return fail("Email atau telpon sudah dipakai")
        rider.email = email
        rider.phone = phone
        rider.first = b.str("rider_first_name")
        rider.last = b.str("rider_last_name")
        return ok("status" to "200", "messages" to "Profil disimpan")
    }

    private fun uploadPhoto(rider: Rider, b: JsonObject): Pair<Int, Map<String, Any?>> {
        val bytes = try { java.util.Base64.getMimeDecoder().decode(b.str("rider_photo")) } catch (e: IllegalArgumentException) { null }
        if (bytes == null || bytes.isEmpty()) return fail("Foto tidak valid")
        rider.photo = bytes
        rider.photoVersion++
        return ok("status" to "200", "message" to "Foto disimpan", "data" to mapOf("rider_id" to rider.id, "rider_photo" to profile(rider).second["rider_photo"]))
    }

    /** Riders registered with this rider's id as their upline code each give one free ride. */
    private fun freeRides(rider: Rider) = riders.count { it.upline == rider.id }

    private fun usedRides(rider: Rider) = orders.count { it.rider == rider && it.promoCut > 0 && it.status != "cancel" && it.status != "nodriver" }

    private fun nearestHalte(lat: Double, lon: Double, candidates: List<Halte>) =
        candidates.map { it to distanceM(lat, lon, it.lat, it.lon) }.filter { it.second <= seed.zone_radius_m }.minByOrNull { it.second }

    private fun pickupStop(b: JsonObject): Pair<Int, Map<String, Any?>> {
        if (b.str("trayek_id") != seed.route.trayek_id) return fail("Trayek tidak dikenal")
        val (halte, distance) = nearestHalte(b.dbl("lat"), b.dbl("lon"), seed.halte) ?: return fail("Diluar zona")
        return ok("status" to "200", "messages" to "OK", "halte_id" to halte.halte_id, "halte_name" to halte.halte_name,
            "lat" to halte.lat.toString(), "lon" to halte.lon.toString(), "haltesort" to halte.haltesort.toString(),
            "rute_id" to seed.route.rute_id, "distance" to "%.0f".format(Locale.US, distance))
    }

    /** The drop-off stop is the nearest stop in the zone that comes after the pickup stop on the route. */
    private fun dropoffStop(b: JsonObject): Pair<Int, Map<String, Any?>> {
        val start = halteBySort(b.str("haltesort_jemput")) ?: return fail("Halte jemput belum dipilih")
        val (end, _) = nearestHalte(b.dbl("lat_turun"), b.dbl("lon_turun"), seed.halte.filter { it.haltesort > start.haltesort })
            ?: return fail("Diluar zona")
        return ok("status" to "200", "messages" to "OK", "trayek_id" to seed.route.trayek_id, "rute_id" to seed.route.rute_id,
            "lat_pickup" to start.lat.toString(), "lon_pickup" to start.lon.toString(),
            "lat_destination" to end.lat.toString(), "lon_destination" to end.lon.toString(),
            "haltename_start" to start.halte_name, "haltename_end" to end.halte_name,
            "nomorhalte_start" to start.haltesort.toString(), "nomorhalte_end" to end.haltesort.toString())
    }

    private class Fare(val km: Double, val perPassenger: Long, val total: Long, val cut: Long)

    /** Per passenger Rp 3.000 plus Rp 1.500 a km, rounded up to Rp 500; one passenger rides free while a free ride is left. */
    private fun fareOf(rider: Rider?, start: Halte, end: Halte, passengers: Int): Fare {
        val km = routeKm(start, end)
        val perPassenger = (ceil((3000 + km * 1500) / 500) * 500).toLong()
        val cut = if (rider != null && freeRides(rider) > usedRides(rider)) perPassenger else 0L
        return Fare(km, perPassenger, perPassenger * passengers, cut)
    }

    private class Trip(val start: Halte, val end: Halte, val passengers: Int)

    /** The asked trip: two different stops of the route, either way along it, and 1 to 5 passengers, else null. */
    private fun trip(b: JsonObject): Trip? {
        val start = halteBySort(b.str("nomorhalte_start"))
        val end = halteBySort(b.str("nomorhalte_end"))
        val passengers = b.int("jumlah_penumpang")
        return if (start == null || end == null || end == start || passengers !in 1..5) null else Trip(start, end, passengers)
    }

    private fun fare(b: JsonObject): Pair<Int, Map<String, Any?>> {
        val trip = trip(b) ?: return fail(TRIP_REFUSED)
        val fare = fareOf(riders.firstOrNull { it.id == b.str("rider_id") }, trip.start, trip.end, trip.passengers)
        return ok("status" to "200", "messages" to "OK", "jarak" to "%.1f".format(Locale.US, fare.km), "jumlah_penumpang" to trip.passengers.toString(),
            "biaya" to fare.total.toString(), "potongan_promo" to fare.cut, "biaya_total" to fare.total - fare.cut,
            "estimasi_menit_sampai" to ceil(fare.km / SPEED_KMH * 60).toInt().toString())
    }

    private fun submitOrder(rider: Rider, b: JsonObject): Pair<Int, Map<String, Any?>> {
        val trip = trip(b) ?: return fail(TRIP_REFUSED)
        if (orders.any { it.rider == rider && it.status in ACTIVE }) return fail("Masih ada pesanan yang berjalan")
        return ok("status" to "200", "messages" to "Pesanan dibuat", "order_id" to placeOrder(rider, trip.start, trip.end, trip.passengers, b.str("payment_method")).id)
    }

    @Synchronized
    fun placeOrder(rider: Rider, start: Halte, end: Halte, passengers: Int, paymentMethod: String): Order {
        val fare = fareOf(rider, start, end, passengers)
        val order = Order("TR%05d".format(orders.size + 1), rider, start, end, fare.km, passengers, fare.total, fare.cut, paymentMethod, now())
        orders.add(order)
        message(rider, "Pesanan ${order.id} dari ${start.halte_name} ke ${end.halte_name} sedang mencari driver.")
        return order
    }

    /** A rider may cancel only before the trip starts. */
    @Synchronized
    fun cancel(order: Order): Boolean {
        if (order.status !in listOf("waiting", "assigned", "pickup")) return false
        order.status = "cancel"
        return true
    }

    private fun orderInfo(o: Order): Map<String, Any?> {
        val d = o.driver
        return mapOf("status" to "200", "messages" to "OK", "driver_id" to (d?.driver_id ?: ""),
            "rating_average" to d?.ratings?.filter { it > 0 }?.takeIf { it.isNotEmpty() }?.average()?.let { "%.1f".format(Locale.US, it) },
            "order_id" to o.id, "order_status" to o.status, "orderdate" to o.date, "spj_id" to "", "trayek_id" to seed.route.trayek_id,
            "rute_id" to seed.route.rute_id, "haltename_start" to o.start.halte_name, "haltename_end" to o.end.halte_name,
            "nomorhalte_start" to o.start.haltesort.toString(), "nomorhalte_end" to o.end.haltesort.toString(),
            "halteid_start" to o.start.halte_id, "halteid_end" to o.end.halte_id, "jarak_perjalanan" to "%.1f".format(Locale.US, o.km),
            "lat_pickup" to o.start.lat.toString(), "lon_pickup" to o.start.lon.toString(),
            "lat_destination" to o.end.lat.toString(), "lon_destination" to o.end.lon.toString(),
            "jumlah_penumpang" to o.passengers.toString(), "biaya_total" to (o.fare - o.promoCut).toString(),
            "is_pickup" to flag(o.status in listOf("pickup", "ongoing", "completed")), "pickup_date" to "",
            "is_ongoing" to flag(o.status in listOf("ongoing", "completed")), "ongoing_date" to "",
            "is_completed" to flag(o.status == "completed"), "completeddate" to "", "is_cancel" to flag(o.status == "cancel"), "canceldate" to "",
            "driver_name" to (d?.driver_name ?: ""), "driver_phone_number" to (d?.driver_phone_number ?: ""), "driver_photourl" to "",
            "vehicle_id" to (d?.vehicle_id ?: ""), "vehicle_plat_number" to (d?.vehicle_plat_number ?: ""), "payment_method" to o.paymentMethod)
    }

    private fun historyRow(o: Order) = mapOf("rider_id" to o.rider.id, "order_id" to o.id, "halteid_start" to o.start.halte_id,
        "haltename_start" to o.start.halte_name, "halteid_end" to o.end.halte_id, "haltename_end" to o.end.halte_name,
        "jarak_perjalanan" to "%.1f".format(Locale.US, o.km), "jumlah_penumpang" to o.passengers.toString(),
        "biaya_total" to (o.fare - o.promoCut).toString(), "orderdate" to o.date)

    /** A completed trip takes one rating, 1 to 5 stars, or 0 when the rider gave none; the driver's average counts only stars. */
    private fun rate(o: Order, b: JsonObject): Pair<Int, Map<String, Any?>> {
        val rating = b.int("rating")
        if (o.status != "completed" || o.rating != 0 || rating !in 0..5) return fail("Rating tidak bisa diberikan")
        o.rating = rating
        o.comment = b.str("comment_by_passenger")
        o.driver?.ratings?.add(rating)
        return ok("status" to "200", "messages" to "Terima kasih atas penilaiannya", "order_id" to o.id)
    }

    /** Each query moves the driver up to 300 m toward the pickup stop, or toward the drop-off stop once on the way. */
    private fun driverPosition(o: Order): Pair<Int, Map<String, Any?>> {
        val d = o.driver
        if (d == null || o.status !in ACTIVE) return fail("Belum ada driver")
        val target = if (o.status == "ongoing") o.end else o.start
        val remaining = distanceM(d.lat, d.lon, target.lat, target.lon)
        if (remaining > 0) {
            val f = min(1.0, STEP_M / remaining)
            d.lat += (target.lat - d.lat) * f
            d.lon += (target.lon - d.lon) * f
        }
        return ok("status" to "200", "messages" to "OK", "lat" to d.lat.toString(), "lon" to d.lon.toString(), "driver_name" to d.driver_name,
            "rute_name" to seed.route.rute_name, "haltename_terdekat" to seed.halte.minByOrNull { distanceM(d.lat, d.lon, it.lat, it.lon) }!!.halte_name,
            "vehicle_plat_number" to d.vehicle_plat_number, "vehicle_id" to d.vehicle_id)
    }

    private fun promo(code: String): Pair<Int, Map<String, Any?>> {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val promo = seed.promos.firstOrNull { it.code == code.uppercase() && it.start <= today && today <= it.end }
            ?: return ok("status" to "200", "messages" to "Promo tidak valid", "isvalid" to "0")
        return ok("status" to "200", "messages" to "OK", "isvalid" to "1", "titlepromo" to promo.title, "deskripsipromo" to promo.description,
            "targetuser" to promo.targetuser, "startcampaign" to promo.start, "endcampaign" to promo.end, "potongan_promo" to promo.potongan)
    }

    private fun tronpayBalance(phone: String): Pair<Int, Map<String, Any?>> {
        val balance = "%,d".format(Locale("in", "ID"), tronpay[phone] ?: 0L)
        val pockets = mapOf("pocket-name" to "Tronpay", "last-used" to "", "pocket-id" to "1", "available-balance" to balance, "current-balance" to balance)
        return ok("status" to 200, "data" to mapOf("partner-token" to "", "code" to 200, "pockets" to pockets, "account-number" to phone,
            "message" to "OK", "full-name" to (riders.firstOrNull { it.phone == phone }?.let { "${it.first} ${it.last}" } ?: "")))
    }

    private fun withRider(b: JsonObject, f: (Rider) -> Pair<Int, Map<String, Any?>>) =
        riders.firstOrNull { it.id == b.str("rider_id") }?.let(f) ?: fail("Rider tidak dikenal")

    private fun withOrder(b: JsonObject, f: (Order) -> Pair<Int, Map<String, Any?>>) =
        orders.firstOrNull { it.id == b.str("order_id") && it.rider.id == b.str("rider_id") }?.let(f) ?: fail("Pesanan tidak ditemukan")

    fun halteBySort(sort: String) = seed.halte.firstOrNull { it.haltesort.toString() == sort }

    private fun routeKm(start: Halte, end: Halte) = seed.halte.filter { it.haltesort in minOf(start.haltesort, end.haltesort)..maxOf(start.haltesort, end.haltesort) }
        .zipWithNext { a, b -> distanceM(a.lat, a.lon, b.lat, b.lon) }.sum() / 1000

    companion object {
        private const val OTP_SECONDS = 120L
        private const val SPEED_KMH = 20.0
        private const val STEP_M = 300.0
        private const val TRIP_REFUSED = "Halte tidak valid atau jumlah penumpang bukan 1 sampai 5"
        private val ACTIVE = listOf("waiting", "assigned", "pickup", "ongoing")

        private fun ok(vararg pairs: Pair<String, Any?>) = 200 to mapOf(*pairs)
        private fun ok(map: Map<String, Any?>) = 200 to map
        private fun fail(message: String) = 200 to mapOf<String, Any?>("status" to "400", "messages" to message)
        private fun flag(b: Boolean) = if (b) "1" else "0"
        private fun token() = UUID.randomUUID().toString().replace("-", "")
        private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        private fun JsonObject.str(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
        private fun JsonObject.int(key: String) = str(key).toIntOrNull() ?: -1
        private fun JsonObject.dbl(key: String) = str(key).toDoubleOrNull() ?: Double.NaN

        /** Great-circle distance in metres. */
        private fun distanceM(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)
            val a = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
            return 6371000 * 2 * atan2(sqrt(a), sqrt(1 - a))
        }
    }
}
