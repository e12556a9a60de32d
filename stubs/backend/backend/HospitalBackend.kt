/*
 * Stand-in for the hospital's backend (the Appointment.svc service the app talks to), which can't
 * be had here. A small HTTP server on localhost that keeps everything in memory: accounts, OTPs,
 * patients and their links, lab results and their detail lines, follow-ups, family members,
 * events, countries, device tokens and uploaded images. Every answer is computed from the requests
 * and that state. Bodies sent as text/plain are read and answered in the app's AES body encoding
 * (Base64 of a 16-byte IV and the AES/CBC/PKCS5Padding cipher text of the JSON); JSON bodies are
 * answered in plain JSON; multipart bodies are parsed as forms. An OTP goes where an SMS would:
 * it is printed, and tests read it with otpFor().
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

class HospitalBackend(aesKey: String) {

    class Account(val phone: String, var name: String, var password: String, val proCode: String) {
        var address = ""
        var dob = ""
        var gender = ""
        var image = ""
        var linkStatus = "NotLinked"
        var patientId = "0"
        var userType = "0"
    }

    class Patient(val id: String, val name: String, val address: String, val age: String, val sex: String, val gsm: String) {
        val familyIds = mutableListOf<String>()
        val labResults = mutableListOf<LabResult>()
        val followUps = mutableListOf<FollowUp>()
    }

    class LabResult(val leNo: String, val date: String, val doctor: String, val tests: String, val lines: List<LabLine>)
    class LabLine(val level: Int, val description: String, val result: String, val normal: String)
    class FollowUp(val doctor: String, val department: String, val date: String, val note: String)
    class Event(val id: Int) {
        var head = ""
        var detail = ""
        var date = ""
        var expDate = ""
        var createdDate = ""
        var createdBy = ""
        var link = "0"
        var image = ""
    }

    private val key = SecretKeySpec(aesKey.toByteArray(Charsets.UTF_8), "AES")
    private val gson = Gson()
    private val random = SecureRandom()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val accounts = mutableMapOf<String, Account>()
    val patients = mutableMapOf<String, Patient>()
    val events = mutableListOf<Event>()
    val deviceTokens = mutableMapOf<String, String>()
    val images = mutableMapOf<String, ByteArray>()
    private val signUpOtps = mutableMapOf<String, String>()
    private val forgotOtps = mutableMapOf<String, String>()
    private val verifiedPhones = mutableSetOf<String>()
    private val linkRequests = mutableMapOf<String, Pair<String, String>>() // proCode -> (patient id, otp)
    private val countries = listOf(Triple("1", "India", "91"), Triple("2", "Oman", "968"), Triple("3", "United Arab Emirates", "971"))
    private var nextEventId = 1

    /** While true the server is down: every call answers 503. */
    @Volatile
    var outage = false

    /** The address the app is pointed at: RestApi.BASE_DOMAIN. */
    val baseDomain: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        images["uploads/logo.jpg"] = placeholderImage(Color(0x15, 0x65, 0xC0))
        images["Uploads/event.jpg"] = placeholderImage(Color(0x8E, 0x24, 0xAA))
        images["Uploads/Sign/technician.jpg"] = placeholderImage(Color(0x00, 0x89, 0x7B))
        images["Uploads/Sign/pathologist.jpg"] = placeholderImage(Color(0xEF, 0x6C, 0x00))
        addHospitalRecords()
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The OTP last sent for a phone number or, for a hospital link, for a patient ID. */
    @Synchronized
    fun otpFor(phoneOrPatientId: String): String? = signUpOtps[phoneOrPatientId] ?: forgotOtps[phoneOrPatientId]
        ?: linkRequests.values.lastOrNull { it.first == phoneOrPatientId }?.second

    @Synchronized
    fun addPatient(patient: Patient): Patient {
        patients[patient.id] = patient
        return patient
    }

    @Synchronized
    fun addAccount(phone: String, name: String, password: String): Account {
        val account = Account(phone, name, password, "PRO" + (1000 + accounts.size + 1))
        accounts[phone] = account
        return account
    }

    /** The hospital's record of the account's patient, linked as the app's linkHospitalnew would. */
    @Synchronized
    fun link(account: Account, patientId: String) {
        account.linkStatus = "Verified"
        account.patientId = patientId
    }

    /** The hospital's own records, which the app only reads: three patients, one with family. */
    private fun addHospitalRecords() {
        val rahul = addPatient(Patient("P1001", "Rahul Nair", "12 Beach Road, Kochi", "34", "M", "9000000001"))
        val anita = addPatient(Patient("P1002", "Anita Nair", "12 Beach Road, Kochi", "31", "F", "9000000001"))
        addPatient(Patient("P1003", "Joseph Mathew", "4 Hill View, Muscat", "58", "M", "9000000003"))
        rahul.familyIds.add(anita.id)
        val doctors = listOf("Dr. Meera Pillai", "Dr. Arun Kumar", "Dr. Sana Ali")
        for (i in 1..12) {
            val lines = listOf(
                LabLine(1, "COMPLETE BLOOD COUNT", "", ""),
                LabLine(2, "Haemoglobin", "${12 + i % 5}.${i % 10} g/dL", "13.0 - 17.0 g/dL"),
                LabLine(2, "Total WBC Count", "${6000 + i * 150} /cumm", "4000 - 11000 /cumm"),
                LabLine(1, "Fasting Blood Sugar", "${85 + i * 3} mg/dL", "70 - 110 mg/dL"))
            rahul.labResults.add(LabResult("LE%04d".format(i), "%02d/%02d/2026".format(1 + (12 - i) % 12, 1 + i), doctors[i % 3], "CBC, FBS", lines))
        }
        anita.labResults.add(LabResult("LE0100", "11/02/2026", doctors[0], "Thyroid profile",
            listOf(LabLine(1, "TSH", "2.1 uIU/mL", "0.4 - 4.0 uIU/mL"))))
        for (i in 1..3) rahul.followUps.add(FollowUp(doctors[i - 1], "General Medicine", "%02d/01/2027".format(i * 7), "Review after ${i * 2} weeks"))
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trimStart('/')
            if (outage) return reply(exchange, 503, "text/plain", "service unavailable".toByteArray())
            if (exchange.requestMethod == "GET") {
                val image = images[path]
                if (image == null) reply(exchange, 404, "image/jpeg", ByteArray(0)) else reply(exchange, 200, "image/jpeg", image)
                return
            }
            val endpoint = path.removePrefix("Appointment.svc/")
            val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            val body = exchange.requestBody.readBytes()
            val encrypted = contentType.startsWith("text/plain")
            val form: Map<String, Part> = if (contentType.startsWith("multipart/")) parseMultipart(contentType, body) else emptyMap()
            val json: JsonObject = when {
                encrypted -> gson.fromJson(decrypt(String(body, Charsets.UTF_8)), JsonObject::class.java)
                form.isNotEmpty() -> JsonObject().also { o -> form.forEach { (k, v) -> if (v.fileName == null) o.addProperty(k, v.text) } }
                body.isNotEmpty() -> gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java)
                else -> JsonObject()
            }
            val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val answer = answer(endpoint, Request(json, form, query)) ?: return reply(exchange, 404, "text/plain", "no such endpoint".toByteArray())
            val text = gson.toJson(answer)
            if (encrypted) reply(exchange, 200, "text/plain; charset=UTF-8", encrypt(text).toByteArray())
            else reply(exchange, 200, "application/json; charset=UTF-8", text.toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            reply(exchange, 500, "text/plain", e.toString().toByteArray())
        }
    }

    class Part(val text: String, val fileName: String?, val bytes: ByteArray)

    class Request(val json: JsonObject, val form: Map<String, Part>, val query: Map<String, String>) {
        operator fun get(name: String): String {
            val value = json.get(name)
            return if (value == null || value.isJsonNull) "" else value.asString
        }
        fun int(name: String): Int = this[name].toIntOrNull() ?: 0
    }

    private fun answer(endpoint: String, request: Request): Any? = when (endpoint) {
        "PatientRegistration" -> login(request)
        "checkPhone" -> checkPhone(request)
        "Patientverification" -> verifyOtp(request)
        "UpdateUserDetail", "UploadFileioscraft" -> register(request)
        "UploadFileios" -> uploadProfileImage(request)
        "saveProMember" -> saveProMember(request)
        "forgotPassword" -> forgotPassword(request)
        "updatePassword" -> updatePassword(request)
        "GetImage_User" -> mapOf("image" to (accounts.values.firstOrNull { it.proCode == request["image"] }?.image ?: ""))
        "SendLinkReq" -> sendLinkRequest(request)
        "linkHospitalnew" -> verifyLink(request)
        "ConfDetails_Hos" -> labResults(request)
        "GetLabDetails" -> labDetails(request)
        "GetFollowup" -> followUps(request)
        "GetProDetails_Craft" -> familyMembers(request)
        "GetCountry" -> countries.map { mapOf("Country_ID" to it.first, "Country_Name" to it.second, "Ph_cd" to it.third) }
        "SaveDeviceToken" -> saveDeviceToken(request)
        "EditUserDetails" -> editUser(request)
        "GetEventDetails" -> eventList(request)
        "SaveEventDetails" -> saveEvent(request)
        else -> null
    }

    private fun login(request: Request): Any {
        val account = accounts[request["phonenumber"]] ?: return emptyList<Any>()
        if (account.password != request["Password"]) return listOf(mapOf("Active" to true, "Match" to false))
        return listOf(mapOf(
            "Active" to true, "Match" to true, "Profile" to true, "Count" to PAGE_SIZE,
            "Id" to account.proCode.removePrefix("PRO"), "Session_id" to newCode(8), "conpassword" to account.password,
            "PatientId" to account.patientId, "Pro_Code" to account.proCode, "UID" to account.proCode,
            "Name" to account.name, "image" to account.image, "phone" to account.phone,
            "LinkStatus" to account.linkStatus, "usertype" to account.userType))
    }

    private fun checkPhone(request: Request): Any {
        val phone = request["phonenumber"]
        if (accounts.containsKey(phone)) return listOf(mapOf("Respons" to "false", "uId" to ""))
        signUpOtps[phone] = sendSms(phone)
        return listOf(mapOf("Respons" to "true", "uId" to phone))
    }

    private fun verifyOtp(request: Request): Any {
        val phone = request["phonenumber"]
        val code = request["code"]
        val valid = code.isNotEmpty() && (signUpOtps[phone] == code || forgotOtps[phone] == code)
        if (valid) {
            signUpOtps.remove(phone)
            forgotOtps.remove(phone)
            verifiedPhones.add(phone)
        }
        return listOf(mapOf("Respons" to valid.toString(), "uId" to if (valid) phone else ""))
    }

    private fun register(request: Request): Any {
        val phone = request["phone"]
        if (phone !in verifiedPhones || accounts.containsKey(phone) || request["password"].isEmpty())
            return registrationResult(false, "The number is not verified or already registered")
        verifiedPhones.remove(phone)
        val account = addAccount(phone, request["name"], request["password"])
        account.address = request["address"]
        val uploaded = storeImage(request.form["image"], "Uploads/Profile/${account.proCode}")
        if (uploaded != null) account.image = uploaded
        return registrationResult(true, "", uploaded != null)
    }

    private fun uploadProfileImage(request: Request): Any {
        val account = accounts[request["phone"]] ?: return registrationResult(false, "No such account")
        val uploaded = storeImage(request.form["image"], "Uploads/Profile/${account.proCode}") ?: return registrationResult(false, "No image")
        account.image = uploaded
        return registrationResult(true, "", true)
    }

    private fun registrationResult(created: Boolean, error: String, imageUploaded: Boolean = false) =
        mapOf("profile_created" to created, "image_uploaded" to imageUploaded, "error_response" to error)

    private fun saveProMember(request: Request): Any {
        val account = accounts[request["Phone"]] ?: accounts[request["pro_phone"]]
            ?: return mapOf("Respons" to "No such account", "uId" to "")
        if (request["First_Name"].isNotEmpty()) account.name = request["First_Name"]
        if (request["Address"].isNotEmpty()) account.address = request["Address"]
        if (request["Password"].isNotEmpty()) account.password = request["Password"]
        account.dob = request["DOB"]
        account.gender = request["Sex"]
        return mapOf("Respons" to "OK", "uId" to account.proCode)
    }

    private fun forgotPassword(request: Request): Any {
        val phone = request["phonenumber"]
        if (!accounts.containsKey(phone)) return mapOf("status" to "0")
        forgotOtps[phone] = sendSms(phone)
        return mapOf("status" to "1")
    }

    private fun updatePassword(request: Request): Any {
        val account = accounts[request["phonenumber"]]
        val allowed = account != null && request["password"].isNotEmpty() && verifiedPhones.remove(account.phone)
        if (allowed) account!!.password = request["password"]
        return listOf(mapOf("Respons" to allowed.toString(), "uId" to ""))
    }

    private fun sendLinkRequest(request: Request): Any {
        val patient = patients[request["Pat_Id"]]
        val account = accounts.values.firstOrNull { it.proCode == request["Pro_Code"] }
        if (patient == null || account == null) return mapOf("LinkTable_created" to false, "errorcreated" to "No such patient")
        val otp = newCode(5)
        linkRequests[account.proCode] = Pair(patient.id, otp)
        account.linkStatus = "NotVerified"
        println("[SMS to ${patient.gsm}] Link code for patient ${patient.id}: $otp")
        return mapOf("LinkTable_created" to true, "errorcreated" to "")
    }

    private fun verifyLink(request: Request): Any {
        val pending = linkRequests[request["ProCode"]]
        val account = accounts.values.firstOrNull { it.proCode == request["ProCode"] }
        if (pending == null || account == null || pending.second != request["Otp"]) return mapOf("objStatus" to false, "pat_ID" to "0")
        linkRequests.remove(account.proCode)
        link(account, pending.first)
        return mapOf("objStatus" to true, "pat_ID" to pending.first)
    }

    private fun <T> page(list: List<T>, request: Request): List<IndexedValue<T>> {
        val start = request.int("start").coerceAtLeast(0)
        val count = request.int("count").let { if (it <= 0) PAGE_SIZE else it }
        return list.withIndex().drop(start).take(count)
    }

    private fun labResults(request: Request): Any {
        val patient = patients[request["Pat_Id"]] ?: return mapOf("Filter_count" to 0, "Total_count" to 0, "LabLST" to emptyList<Any>())
        val rows = page(patient.labResults, request).map { (index, result) ->
            mapOf("Row_No" to index + 1, "LE_No" to result.leNo, "LE_Date" to result.date, "Cons_Name" to result.doctor,
                "Test_Desc" to result.tests, "chsNo" to "CHS" + result.leNo, "BillNo" to "B" + result.leNo,
                "Age" to patient.age, "Sex" to patient.sex, "GSMNO" to patient.gsm, "FileNo" to patient.id,
                "Address" to patient.address, "ImageSubheader" to "Uploads/Sign/technician.jpg",
                "ImageHeader" to "Uploads/Sign/pathologist.jpg", "Pat_Name" to patient.name)
        }
        return mapOf("Filter_count" to rows.size, "Total_count" to patient.labResults.size, "LabLST" to rows)
    }

    private fun labDetails(request: Request): Any {
        val result = patients[request["Pat_Id"]]?.labResults?.firstOrNull { it.leNo == request["leNo"] } ?: return emptyList<Any>()
        return result.lines.mapIndexed { index, line ->
            mapOf("DLevel" to line.level, "Test_Level" to line.level, "GRPName" to result.tests, "Test_Cd" to result.leNo,
                "LED_Ctr" to (index + 1).toString(), "LED_Normal_Value" to line.normal, "LED_Result" to line.result,
                "Test_Desc" to line.description, "SubTest_cd" to "")
        }
    }

    private fun followUps(request: Request): Any {
        val patient = patients[request["Pat_Id"]] ?: return mapOf("Filter_count" to 0, "Total_count" to 0, "Details" to emptyList<Any>())
        val rows = page(patient.followUps, request).map { (index, followUp) ->
            mapOf("Row_No" to index + 1, "Cons_Name" to followUp.doctor, "Cons_Dept" to followUp.department,
                "Cons_Date" to followUp.date, "Followup" to followUp.note)
        }
        return mapOf("Filter_count" to rows.size, "Total_count" to patient.followUps.size, "Details" to rows)
    }

    private fun familyMembers(request: Request): Any =
        patients[request["Code"]]?.familyIds?.mapNotNull { patients[it] }?.map { mapOf("Name" to it.name, "Patient_Id" to it.id) }
            ?: emptyList<Any>()

    private fun saveDeviceToken(request: Request): Any {
        val userId = request.query["UserId"] ?: ""
        val token = request.query["DeviceToken"] ?: ""
        if (userId.isEmpty()) return "failed"
        if (request.query["Flag"] == "D") deviceTokens.remove(userId) else deviceTokens[userId] = token
        return "saved"
    }

    private fun editUser(request: Request): Any {
        val account = accounts.values.firstOrNull { it.proCode == request["pro_code"] } ?: return registrationResult(false, "No such account")
        if (request["name"].isNotEmpty()) account.name = request["name"]
        val uploaded = storeImage(request.form["image"], "Uploads/Profile/${account.proCode}")
        if (uploaded != null) account.image = uploaded
        return registrationResult(true, "", uploaded != null)
    }

    private fun eventList(request: Request): Any {
        val sorted = events.sortedByDescending { it.id }
        val rows = page(sorted, request).map { (index, event) ->
            mapOf("Event_Id" to event.id, "Row_No" to index + 1, "eventHead" to event.head, "eventDetails" to event.detail,
                "eventDate" to event.date, "CreatedDate" to event.createdDate, "eventExpDate" to event.expDate,
                "eventImage" to event.image.substringAfterLast('/'), "eventLink" to event.link, "eventPath" to event.image)
        }
        return mapOf("Filter_count" to rows.size, "Total_count" to events.size, "Details" to rows)
    }

    private fun saveEvent(request: Request): Any {
        val status = request["eventstatus"]
        val id = request.int("eventid")
        if (status == "D") {
            val removed = events.removeIf { it.id == id }
            return mapOf("Event_created" to removed, "Error_Created" to !removed, "eventlist" to "")
        }
        if (request["eventhead"].isEmpty() || request["eventdetails"].isEmpty())
            return mapOf("Event_created" to false, "Error_Created" to true, "eventlist" to "")
        val event = if (id == 0) Event(nextEventId++).also { events.add(it) }
            else events.firstOrNull { it.id == id } ?: return mapOf("Event_created" to false, "Error_Created" to true, "eventlist" to "")
        event.head = request["eventhead"]
        event.detail = request["eventdetails"]
        event.date = serverDate(request["eventdate"])
        event.expDate = serverDate(request["eventexpdate"])
        event.createdDate = request["createdate"]
        if (request["createdby"] != "0") event.createdBy = request["createdby"]
        if (status == "imd") event.image = ""
        storeImage(request.form["image"], "Uploads/Events/${event.id}")?.let { event.image = it }
        if (request["eventvstatus"] == "vid") event.link = "0"
        else if (request["eventlink"].isNotEmpty() && request["eventlink"] != "0") event.link = request["eventlink"]
        return mapOf("Event_created" to true, "Error_Created" to false, "eventlist" to event.id.toString())
    }

    /** yyyy-MM-dd, as the app sends dates, to dd/MM/yyyy, as the event list gives them. */
    private fun serverDate(date: String): String =
        SimpleDateFormat("dd/MM/yyyy", Locale.US).format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)!!)

    private fun storeImage(part: Part?, name: String): String? {
        if (part?.fileName == null || part.bytes.isEmpty()) return null
        val path = name + "." + part.fileName.substringAfterLast('.', "jpg")
        images[path] = part.bytes
        return path
    }

    private fun sendSms(phone: String): String {
        val otp = newCode(5)
        println("[SMS to $phone] Your OTP is $otp")
        return otp
    }

    private fun newCode(length: Int) = (1..length).map { random.nextInt(10) }.joinToString("")

    private fun encrypt(text: String): String {
        val iv = ByteArray(16).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
    }

    private fun decrypt(text: String): String {
        val data = Base64.getDecoder().decode(text.trim())
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(data, 0, 16))
        return String(cipher.doFinal(data, 16, data.size - 16), Charsets.UTF_8)
    }

    private fun parseMultipart(contentType: String, body: ByteArray): Map<String, Part> {
        val boundary = ("--" + contentType.substringAfter("boundary=").trim('"')).toByteArray(Charsets.ISO_8859_1)
        val text = String(body, Charsets.ISO_8859_1)
        val parts = mutableMapOf<String, Part>()
        for (chunk in text.split(String(boundary, Charsets.ISO_8859_1))) {
            val headerEnd = chunk.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val headers = chunk.substring(0, headerEnd)
            val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) } ?: continue
            val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            parts[name] = Part(String(content, Charsets.UTF_8), fileName, content)
        }
        return parts
    }

    private fun reply(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun placeholderImage(color: Color): ByteArray {
        val image = BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { this.color = color; fillRect(0, 0, 64, 32); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
