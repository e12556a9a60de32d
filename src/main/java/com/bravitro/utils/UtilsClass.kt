/*
 * Context extension helpers that save and read login, session, FCM token and selected family
 * member values through PreferenceHelper stores, turning objects into JSON with Gson. Each getter
 * reads the store name and key its setter writes: user info under PREF_NAME_LOGIN, login status,
 * session id and registered id under PREF_SHARED, the FCM token and its saved flag under
 * PREF_FCM_TOKEN and PREF_FCM_TOKEN_STATUS, and the selected member in the default preferences. A
 * second part builds an HTML lab report from a LabResult header and its LabResultDetails rows,
 * loads it into an off-screen WebView, and sends the loaded page to the system print service.
 * Smaller helpers hide the keyboard, format the Wi-Fi IP address and check connectivity.
 */
package com.bravitro.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.print.PrintAttributes
import android.print.PrintJob
import android.print.PrintManager
import android.text.TextUtils
import android.text.format.Formatter
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.bravitro.R
import com.bravitro.RestApi
import com.bravitro.activities.LabResultDetailsDummyActivity
import com.bravitro.dataclasses.FamilyMember
import com.bravitro.dataclasses.LabResult
import com.bravitro.dataclasses.LabResultDetails
import com.bravitro.dataclasses.LoginResponse
import com.bravitro.utils.PreferenceHelper.get
import com.bravitro.utils.PreferenceHelper.set
import com.google.gson.Gson

/**
 * Hides the soft keyboard of the window that holds the given view, using that view's window token;
 * HIDE_NOT_ALWAYS leaves open a keyboard the user opened explicitly.
 */
fun Context.hideKeyboard(button: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(button.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

/**
 * Saves only the first LoginResponse of the list as JSON, so an empty list throws
 * IndexOutOfBoundsException before anything is written.
 */
fun Context.setLoginUserInfo(loginResponse: List<LoginResponse>) {
    val myPrefs = PreferenceHelper.customPrefs(this, PREF_NAME_LOGIN)
    myPrefs[PREF_KEY_USER_INFO] = Gson().toJson(loginResponse[0])
}

 /**
  * Returns the raw JSON saved by setLoginUserInfo, or the empty-string default when nothing has
  * been saved yet.
  */
 fun Context.getLoginUserinfo(): String {
 val checkLogin = PreferenceHelper.customPrefs(this, PREF_NAME_LOGIN)
 return checkLogin[PREF_KEY_USER_INFO, ""]!!
}


/**
 * The token and the flag saved by setFcmTokenSaveStatus sit under different store names, so each
 * must be read with its own getter.
 */
fun Context.setFcmToken(token: String) {
    val myPrefs = PreferenceHelper.customPrefs(this, PREF_FCM_TOKEN)
    myPrefs[PREF_TOKEN_FCM] = token
}

fun Context.setFcmTokenSaveStatus(token: Boolean) {
    val myPrefs = PreferenceHelper.customPrefs(this, PREF_FCM_TOKEN_STATUS)
    myPrefs[PREF_TOKEN_STATUS] = token
}

/**
 * Shares the PREF_SHARED store with the session id and the registered user id.
 */
fun Context.setLoginStatus(loginStatus: Boolean) {
    val myPrefs = PreferenceHelper.customPrefs(this, PREF_SHARED)
    myPrefs[PREF_LOGIN_STATUS] = loginStatus
}

/**
 * Reads false when the status has never been set.
 */
fun Context.getLoginStatus(): Boolean {
    val checkLogin = PreferenceHelper.customPrefs(this, PREF_SHARED)
    return checkLogin[PREF_LOGIN_STATUS, false]!!
}

fun Context.getFcmToken(): String {
    val checkLogin = PreferenceHelper.customPrefs(this, PREF_FCM_TOKEN)
    return checkLogin[PREF_TOKEN_FCM, ""]!!
}

fun Context.getFcmTokenStatus(): Boolean {
    val checkLogin = PreferenceHelper.customPrefs(this, PREF_FCM_TOKEN_STATUS)
    return checkLogin[PREF_TOKEN_STATUS, false]!!
}

fun Context.setSessionId(session_id: String) {
    val myPrefs = PreferenceHelper.customPrefs(this, PREF_SHARED)
    myPrefs[PREF_SESSION_ID] = session_id
}

fun Context.getSessionId(): String {
    val checkLogin = PreferenceHelper.customPrefs(this, PREF_SHARED)
    return checkLogin[PREF_SESSION_ID, ""]!!
}

fun Context.setRegisteredId(userId: String) {
    val myPrefs = PreferenceHelper.customPrefs(this, PREF_SHARED)
    myPrefs[PREF_REGEISTERED_USER_ID] = userId
}

fun Context.getRegisteredId(): String {
    val checkLogin = PreferenceHelper.customPrefs(this, PREF_SHARED)
    return checkLogin[PREF_REGEISTERED_USER_ID, ""]!!
}

/**
 * Never returns null: when nothing has been stored, a fresh FamilyMember() comes back.
 */
fun Context.getSelectedMember(): FamilyMember {
    val selectedMember = PreferenceHelper.defaultPrefs(this)
    var dataObj = FamilyMember()
    // "0" is the default that marks an empty key; any other stored text is parsed as FamilyMember
    // JSON.
    if (selectedMember[PREF_KEY_SELECTED_MEMBER, "0"] != "0") {
        dataObj = Gson().fromJson<FamilyMember>(
            selectedMember[PREF_KEY_SELECTED_MEMBER, "0"],
            FamilyMember::class.java
        )
    }
    return dataObj

}

fun Context.setSelectedMember(member: FamilyMember) {
    val myPrefs = PreferenceHelper.defaultPrefs(this)
    myPrefs[PREF_KEY_SELECTED_MEMBER] = Gson().toJson(member)
}

/**
 * Parses the user info saved by setLoginUserInfo. Gson returns null for the empty-string default,
 * and the elvis then supplies an empty LoginResponse.
 */
fun Context.getUserDetails(): LoginResponse {
    this.getLoginUserinfo()
    val getUserInfo: LoginResponse? = Gson().fromJson(
        PreferenceHelper.customPrefs(this, PREF_NAME_LOGIN)[PREF_KEY_USER_INFO, ""], LoginResponse::class.java)
    return getUserInfo ?: LoginResponse()
}

/**
 * Printing is asynchronous: this method only starts the load, and the print dialog opens later
 * from onPageFinished.
 */
fun Context.doDummyPrint(activity: Activity, labResultsDetailsList: List<LabResultDetails>, labHeader: LabResult){
    val webView = WebView(this)
    // The client has to be set before loadDataWithBaseURL so that onPageFinished fires for this
    // load.
    webView.webViewClient = object : WebViewClient() {
        // Returning false lets the WebView load every URL itself instead of handing it to another
        // app.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }

        // The print adapter is created here from the page that has finished loading, after which
        // the PDF loading indicator is hidden.
        override fun onPageFinished(view: WebView, url: String) {
            createPrint(view, activity)
            // Only LabResultDetailsDummyActivity has a loading indicator to hide, and other
            // activities skip this step.
            if (activity is LabResultDetailsDummyActivity){
                activity.hideLoadingPdf()
            }
        }
    }
    val html = createDocument(this, labResultsDetailsList, labHeader)
    // With a null base URL, the images can load only because the template builds absolute URLs
    // from RestApi.BASE_DOMAIN; "about:blank" is used as the history URL.
    webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", "about:blank")
}

 /**
  * Builds one table row per LabResultDetails entry, then places the rows in a fixed template with
  * styles, two header tables, a remarks block and the two signature images. Every data value goes
  * through htmlText first.
  */
 fun createDocument(context: Context, labResultsDetailsList: List<LabResultDetails>, labHeader: LabResult): String{
    var data = ""
    for(i in labResultsDetailsList.indices){

        // A row is bold when the next entry sits at a deeper test level
        var weight = false
        // Reading index i + 1 throws on the last entry, and the catch leaves that row plain. For
        // example, test levels [0, 1, 1, 0] make only row 0 bold, because 1 > 0 there, 1 > 1 and 0
        // > 1 are false, and the last row has no next entry.
        try {
             weight = if (labResultsDetailsList[i + 1].testLevel > labResultsDetailsList[i].testLevel){
                true
            } else{
                 false
             }

        }catch (ex: IndexOutOfBoundsException){
            weight = false
        }

        // Description and result keep their exact spacing with white-space:pre, while the normal
        // range uses pre-line so that its line breaks show but long text can still wrap within the
        // 30% column.
        data += "<tr>" +
                "<td  style=\"white-space:pre; line-height: 1.6; ${if (weight)"font-weight:bold;" else ""} \">${htmlText(labResultsDetailsList[i].testDescription)}</td>" +
                "<td  style=\"white-space:pre; line-height: 1.6;\">${htmlText(labResultsDetailsList[i].ledResult)}</td>" +
                "<td  style=\"white-space:pre-line; width: 30%; line-height: 1.6; \">${htmlText(labResultsDetailsList[i].ledNormalValue)}</td> </tr> \n"
    }
    // The header shows the date after cdFormatMMddyyyyTOddMMMyyyy converts it, and it prints
    // patientId twice, as Patient Id and as File No. Each signature image URL is BASE_DOMAIN
    // followed by the encoded labTechSign or pathSign path.
    val html = "<style>\n" +
            "    .wd-50{width: 50%; float: left;}\n" +
            "    .wd-20{width:20%; float: left;}\n" +
            "    .wd-80{width: 80%; float: left;}" +
            "    table tr td {font-family: sans-serif; font-size: 13px; padding: 3px;}\n" +
            "    .clearfix{clear: both; content: \"\"; display: table;}\n" +
            "    .table2{width: 100%; text-align: left; font-family: sans-serif;}\n" +
            "    .table2 tr th{border: 1px solid #000; border-left: none; border-right: none; padding: 5px; font-size: 13px;}\n" +
            "    .table2{box-sizing: border-box;    border-collapse: collapse; border-bottom:  1px solid #000; }\n" +
            "    p{text-align: left; font-size: 13px; font-family: sans-serif; line-height: 20px;}\n" +
            "    .table2 tr td{font-size: 13px;padding: 0; padding-bottom: 1px;}\n" +
            "    .m-5{margin-bottom: 5px !important; margin-top: 5px;     line-height: 2px;}\n" +
            "    .bb-div{border-bottom: 1px solid #000;  margin-top: 50px; bottom: 0;     width: 100%;}\n" +
            "    .bb-div p{line-height: 5px}\n" +
            "    .bb-1{    padding-bottom: 9px;}\n" +
            "    .LabTabHead tr td{font-size:12px; padding: 0; font-weight: bold;}\n" +
            "    .header{ margin: 0; text-align: :center; }\n" +
            "    .header p{ margin: 0; text-align: center !important;}\n" +
            "    @page{margin:5mm}\n" +
            "    </style>\n" +
            "    <div style=\"position: relative; height: 100%\">\n" +
            "    <div>\n" +
            "      <div class=\"header\">\n" +
            "      <img src=\"${RestApi.BASE_DOMAIN}uploads/logo.jpg\" width=\"450px\" style=\"margin: 0 auto; display: block;margin-bottom: 30px; width:300px;\" >\n" +
            "      </div>\n" +
            "      <div class=\"wd-80\">\n" +
            "        \n" +
            "        <table class=\"LabTabHead\">\n" +
            "            <tr>\n" +
            "              <td width=\"60px\">Doc No </td>\n" +
            "              <td>: ${htmlText(labHeader.leNo)}</td>\n" +
            "            </tr>\n" +
            "            <tr>\n" +
            "              <td>Name </td>\n" +
            "              <td>: ${htmlText(labHeader.patName)}</td>\n" +
            "            </tr>\n" +
            "            <tr>\n" +
            "              <td>Address </td>\n" +
            "              <td>: ${htmlText(labHeader.address)}</td>\n" +
            "            </tr>\n" +
            "            <tr>\n" +
            "              <td>Ref. By </td>\n" +
            "              <td>: ${htmlText(labHeader.consName)}</td>\n" +
            "            </tr>\n" +
            "            <tr>\n" +
            "              <td>Chs No </td>\n" +
            "              <td>: ${htmlText(labHeader.chsNo)}</td>\n" +
            "            </tr>\n" +
            "            <tr>\n" +
            "              <td>Patient Id </td>\n" +
            "              <td>: ${htmlText(labHeader.patientId)}</td>\n" +
            "            </tr>\n" +
            "        </table>\n" +
            "      </div>\n" +
            "      <div class=\"wd-20\">\n" +
            "          \n" +
            "        <table class=\"LabTabHead\">\n" +
            "            <tr>\n" +
            "              <td width=\"60px\">Date </td>\n" +
            "              <td width=\"100px\">: ${htmlText(cdFormatMMddyyyyTOddMMMyyyy(labHeader.ledate))}</td>\n" +
            "            </tr>\n" +
            "            <tr>\n" +
            "              <td>Age </td>\n" +
            "              <td>: ${htmlText(labHeader.age)}</td>\n" +
            "\n" +
            "            </tr>\n" +
            "            <tr>" +
            "              <td>Sex </td>\n" +
            "              <td>: ${htmlText(labHeader.sex)}</td>\n" +
            "            </tr>" +
            "            <tr>\n" +
            "              <td>Bill No </td>\n" +
            "              <td>:${htmlText(labHeader.billNumber)}</td>\n" +
            "            </tr>\n" +
            "            <tr>\n" +
            "              <td>File No</td>\n" +
            "              <td> :${htmlText(labHeader.patientId)}</td>\n" +
            "            </tr>\n" +
            "            <tr>\n" +
            "              <td>GSM No </td>\n" +
            "              <td>: ${htmlText(labHeader.gsmNo)}</td>\n" +
            "            </tr>\n" +
            "           \n" +
            "        </table>\n" +
            "      </div>\n" +
            "    </div>\n" +
            "<div class=\"clearfix\"></div><br>\n" +
            "    <div>\n" +
            "        <table class=\"table2\">\n" +
            "            <tr>\n" +
            "                <th>Test Name</td>\n" +
            "                <th>Result</td>\n" +
            "                <th>Normal Range</td>\n" +
            "            </tr>\n" +
            data +
            "        </table>\n" +
            "    </div>\n" +
            "\n" +
            "    <div class=\"clearfix\"></div><br>\n" +
            "\n" +
            "    <div>\n" +
            "        <p><b>Remarks : </b></p>\n" +
            "<br><br>" +
            "    </div>\n" +
            "<table style=\"width:100%\">\n" +
            "  <tr>\n" +
            "    <td style=\"width:70%\">\n" +
            "      <img src=\"${RestApi.BASE_DOMAIN}${htmlText(labHeader.labTechSign)}\" alt=\"Site Logo\"  height=\"70\">\n" +
            "            <p style=\"line-height: 0;\">Report Prepared By</p>\n" +
            "            <p style=\"line-height: 1;\">LAB TECHNICIAN</p>\n" +
            "    </td>\n" +
            "    <td style=\"width:30%\">\n" +
            "                <img src=\"${RestApi.BASE_DOMAIN}${htmlText(labHeader.pathSign)}\" alt=\"Site Logo\"height=\"70\">\n" +
            "      <p style=\"line-height: 0;\">Report Prepared By</p>\n" +
            "                <p style=\"line-height: 1;\">CLINICAL PATHOLOGIST</p>\n" +
            "    </td>\n" +
            "  </tr>\n" +
            "</table>\n" +
            "    <p class=\"mb-5\">1. Sample Processed on the same day of collection unless specified otherwise. Test reults relate only to the </p>\n" +
            "            <p class=\"bb-1 m-5\">2. If test resultd are alarming or unexpected, client is advised to contact the laboratory immediately for </p>\n" +
            "</div>"

    return html
}

/**
 * Any value goes through toString() first, so a null field prints as the text "null". The result
 * is then HTML-escaped, so that characters such as < and & cannot break the markup.
 */
private fun htmlText(value: Any?): String = TextUtils.htmlEncode(value.toString())

/**
 * Opens the system print dialog for the WebView's content, using the app name plus " Document" as
 * the job name and default print attributes. Any exception becomes a short error toast.
 */
private fun createPrint(view: WebView, activity: Activity){
    try {
        val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
        val jobName = activity.getString(R.string.app_name) + " Document"
        val printAdapter = view.createPrintDocumentAdapter(jobName)
        val builder = PrintAttributes.Builder().build()
        val printJob = printManager.print(jobName, printAdapter, builder)
        val printJobs = ArrayList<PrintJob>()
        printJobs.add(printJob)
    }catch (ex:java.lang.Exception){
        Toast.makeText(activity, activity.getString(R.string.error_common), Toast.LENGTH_SHORT).show()
    }
}

/**
 * Converts the int IP address of the current Wi-Fi connection into dotted-decimal text, despite
 * the "is" in the name.
 */
fun Context.isLocalIp(): String{
    val wm = this.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val ip: String = Formatter.formatIpAddress(wm.connectionInfo.ipAddress)
    return ip
}

/**
 * True only when an active network exists and reports itself connected; a null active network
 * gives false.
 */
fun Context.isNetworkAvailable(): Boolean{
    val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
    return activeNetwork != null && activeNetwork.isConnected
}
