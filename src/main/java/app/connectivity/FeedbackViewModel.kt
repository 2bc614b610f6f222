/*
 * Backs a feedback form: it loads choice lists and the user's account, checks the entered email
 * and description, then files a support case and attaches the app's log to it. Four fetches
 * (country, model, time zone and account) share the pendingRequests counter. submitSuccess works
 * as a busy flag: it starts true and drops to false once all four fetches finish. Submitting runs
 * validateInput and then createCase, which chains through uploadLog, uploadFile and
 * sendUploadRecord, each launched from the previous step's result. Failures before the case exists
 * post a message on statusMessage, while failures after it set submitFailed.
 */
package app.connectivity

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import common.Event
import app.contacts.AppPreferences
import app.contacts.LogCollector
import app.data.Repository
import app.data.Resource
import app.feedback.FeedbackRemoteDataSource
import logging.Logger
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.remote.models.Account
import com.zendavel.koimeeter.data.source.remote.models.feedback.Attachment
import com.zendavel.koimeeter.data.source.remote.models.feedback.AttachmentReqBody
import com.zendavel.koimeeter.data.source.remote.models.feedback.CreateCaseReqBody
import com.zendavel.koimeeter.data.source.remote.models.feedback.CreateCaseResponse
import com.zendavel.koimeeter.data.source.remote.models.feedback.QcpDataObject
import com.zendavel.koimeeter.data.source.remote.models.feedback.UploadFileResponse
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onCompletion

/**
 * Callers must run validateInput before createCase, since only validateInput checks the inputs and
 * raises the busy flag; createCase builds its request from whatever the LiveData fields hold at
 * that moment.
 */
class FeedbackViewModel(context: Application, private val prefManager: AppPreferences, private val repository: Repository, private val feedbackRemote: FeedbackRemoteDataSource) : AndroidViewModel(context) {
    /**
     * Counts the four startup fetches still running. Each of fetchCountryList, fetchModelList,
     * fetchTimeZoneList and fetchAccountInfo decrements it once on completion, so the busy flag
     * clears only if all four are called. A fifth completion takes it to -1, and it never returns
     * to 0.
     */
    private val pendingRequests = AtomicInteger(4)
    /**
     * Stays null until fetchAccountInfo succeeds; while it is null, buildCaseRequest sends "empty"
     * as the last name and the preference device ID as QID.
     */
    private var currentAccount: Account? = null
    private val appContext: Application = context
    /**
     * A fixed string that buildCaseRequest writes again as its own literal, so both must change
     * together.
     */
    val appVersion: LiveData<String> = MutableLiveData("1.3.1.1")
    val deviceInfo: LiveData<String> = MutableLiveData(Build.BRAND + " " + Build.MODEL)
    val deviceOs: LiveData<String> = MutableLiveData(Build.VERSION.RELEASE)
    val email: MutableLiveData<String> = MutableLiveData("")
    val description: MutableLiveData<String> = MutableLiveData("")
    private val modelList = MutableLiveData<List<QcpDataObject>>()
    val modelListLive: LiveData<List<QcpDataObject>> = modelList
    private val countryList = MutableLiveData<List<QcpDataObject>>()
    val countryListLive: LiveData<List<QcpDataObject>> = countryList
    private val timeZoneList = MutableLiveData<List<QcpDataObject>>()
    val timeZoneListLive: LiveData<List<QcpDataObject>> = timeZoneList

    // get the pre selected country and timeZone
    val selectedCountry: MutableLiveData<QcpDataObject> = MutableLiveData(QcpDataObject("", prefManager.preSelectedCountry))
    val selectedTimeZone: MutableLiveData<QcpDataObject> = MutableLiveData(QcpDataObject("", prefManager.preSelectedTimeZone))
    val selectedModel: MutableLiveData<QcpDataObject> = MutableLiveData()
    private val statusMessage = MutableLiveData<Event<String>>()
    val statusMessageLive: LiveData<Event<String>> = statusMessage

    /**
     * A busy flag rather than a result: true at start and after validateInput passes, and set
     * false when the startup fetches end or any submission step stops.
     */
    private val submitSuccess = MutableLiveData(true)
    val submitSuccessLive: LiveData<Boolean> = submitSuccess
    private val submitFailed = MutableLiveData<Boolean>()
    val submitFailedLive: LiveData<Boolean> = submitFailed
    // true once the case, its log file and the link to it are all sent.
    private val submitSucceeded = MutableLiveData<Boolean>()
    val submitSuccessEvent: LiveData<Boolean> = submitSucceeded

    val expanded: MutableLiveData<Boolean> = MutableLiveData(true)

    /**
     * Each file emitted by the log dump is uploaded separately through uploadFile. A dump failure
     * marks the submission failed even though the case has already been created.
     */
    private fun uploadLog(response: CreateCaseResponse) {
        viewModelScope.launch {
                LogCollector.dump(appContext).catch {
                    Logger.e(Log.getStackTraceString(it))
                    submitSuccess.value = false
                    submitFailed.value = true
                }.collect { file ->
                    uploadFile(response, file)
                }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun buildCaseRequest(): CreateCaseReqBody {
        val reqBody = CreateCaseReqBody()
        // Uses local device time in the pattern year/month/day hour:minute, placed in brackets at
        // the front of the subject.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm")
        val date = sdf.format(Calendar.getInstance().time)
        reqBody.caseSubject = "[$date] KoiMeeter Android - Feedback"
        reqBody.issueCategory = "Mobile Apps"
        reqBody.subIssueCategory = "Others"
        reqBody.issueType = "Feature Request"
        reqBody.firmwareVersion = "Others"
        reqBody.caseOrigin = "Mobile"
        // The sender identity is the fetched account when fetchAccountInfo succeeded, otherwise a
        // fixed last name and the device ID from preferences.
        if (currentAccount != null) {
            reqBody.lastName = currentAccount?.displayName!!
            reqBody.QID = currentAccount?.userId!!
        } else {
            reqBody.lastName = "empty"
            reqBody.QID = prefManager.deviceId
        }
        reqBody.email = email.value ?: ""
        // selectedCountry and selectedTimeZone start non-null from their preference initializers,
        // so these !! only throw if a caller posts null into them.
        reqBody.country = selectedCountry.value!!.apiKey
        // Ampersands are escaped first so the entities added by the later replacements are not
        // escaped again. Newlines become paragraph tags, so "a<b" then a line break then "c" is
        // sent as "a&ltb<p>c".
        reqBody.description =
            description.value!!.replace("&", "&amp").replace("<", "&lt").replace(">", "&gt")
                .replace("'", "&apos").replace("\"", "&quot").replace("\n", "<p>")
        reqBody.onSiteServiceFlag = false

        // With no model chosen, "N/A" is sent; choosing the list's placeholder also sends "N/A",
        // because both of its fields hold that value.
        reqBody.productModel = selectedModel.value?.value ?: "N/A"

        reqBody.timeZone = selectedTimeZone.value!!.apiKey
        // Repeats the values behind appVersion, deviceInfo and deviceOs as literals and Build
        // reads rather than reading those fields.
        reqBody.appVersion = "1.3.1.1"
        reqBody.deviceInfo = Build.BRAND + " " + Build.MODEL
        reqBody.deviceOS = Build.VERSION.RELEASE
        return reqBody
    }

    /**
     * Maps the device locale to the language code used to request the country and time-zone lists.
     * For Chinese the region decides: no region or TW gives "zh-tw", HK gives "zh-hk", and any
     * other region, such as SG, gives "zh-cn". Norwegian Bokmål "nb" becomes "no", and any
     * unlisted language, English included, gives "en".
     */
    private fun resolveLanguageCode(): String {
        // This default is kept only if the Locale lookup throws; "ENG" matches no branch, so the
        // result is then "en".
        var languageCode = "ENG"
        var locale = ""
        try {
            languageCode = Locale.getDefault().language
            locale = Locale.getDefault().country
        } catch (e: Exception) {
            Logger.log(Log.getStackTraceString(e))
        }
        return when {
            languageCode.equals("zh", ignoreCase = true) -> {
                when {
                    locale.isEmpty() -> "zh-tw"
                    locale.equals("tw", ignoreCase = true) -> "zh-tw"
                    locale.equals("hk", ignoreCase = true) -> "zh-hk"
                    else -> "zh-cn"
                }
            }
            languageCode.equals("cs", ignoreCase = true) -> {
                "cs-cz"
            }
            languageCode.equals("da", ignoreCase = true) -> {
                "da"
            }
            languageCode.equals("de", ignoreCase = true) -> {
                "de-de"
            }
            languageCode.equals("el", ignoreCase = true) -> {
                "el"
            }
            languageCode.equals("es", ignoreCase = true) -> {
                "es-es"
            }
            languageCode.equals("fi", ignoreCase = true) -> {
                "fi"
            }
            languageCode.equals("fr", ignoreCase = true) -> {
                "fr-fr"
            }
            languageCode.equals("hu", ignoreCase = true) -> {
                "hu-hu"
            }
            languageCode.equals("it", ignoreCase = true) -> {
                "it-it"
            }
            languageCode.equals("ja", ignoreCase = true) -> {
                "ja-jp"
            }
            languageCode.equals("ko", ignoreCase = true) -> {
                "ko-kr"
            }
            languageCode.equals("nl", ignoreCase = true) -> {
                "nl-nl"
            }
            languageCode.equals("nb", ignoreCase = true) -> {
                "no"
            }
            languageCode.equals("pl", ignoreCase = true) -> {
                "pl-pl"
            }
            languageCode.equals("pt", ignoreCase = true) -> {
                "pt-pt"
            }
            languageCode.equals("ro", ignoreCase = true) -> {
                "ro"
            }
            languageCode.equals("ru", ignoreCase = true) -> {
                "ru"
            }
            languageCode.equals("sv", ignoreCase = true) -> {
                "sv-se"
            }
            languageCode.equals("th", ignoreCase = true) -> {
                "th-th"
            }
            languageCode.equals("tr", ignoreCase = true) -> {
                "tr-tr"
            }
            else -> {
                "en"
            }
        }
    }

    private fun isValidEmail(email: String): Boolean {
        val pattern: Pattern = Pattern.compile(
            "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}\$",
            Pattern.CASE_INSENSITIVE
        )
        return pattern.matcher(email).matches()
    }


    private fun uploadFile(response: CreateCaseResponse, file: File) {
        // Both IDs returned by createCase are needed to address the upload; an empty one skips the
        // request and marks the submission failed.
        if (response.caseId != "" && response.replyRecordId != "") {
            viewModelScope.launch {
                feedbackRemote.uploadAttachedFile(response.caseId, response.replyRecordId, file).catch {
                    Logger.e(Log.getStackTraceString(it))
                    submitSuccess.value = false
                    submitFailed.value = true
                }.collect {
                    when (it.status) {
                        // The upload response carries the URL that sendUploadRecord then links to
                        // the case's reply record.
                        Resource.Status.SUCCESS -> it.data?.let { upload ->
                            Logger.log("Uploaded ${file.name}: ${upload.result}")
                            sendUploadRecord(upload, response.caseId, response.replyRecordId)
                        }
                        Resource.Status.ERROR -> {
                            Logger.e(Log.getStackTraceString(it.error?.throwable))
                            submitSuccess.value = false
                            submitFailed.value = true
                        }
                        else -> {}
                    }
                }
            }
        } else {
            Logger.log("Miss Case Id or Reply Record ID")
            submitSuccess.value = false
            submitFailed.value = true
        }
    }

    private fun sendUploadRecord(response: UploadFileResponse, caseId: String, replyRecordId: String) {
        viewModelScope.launch {
            // The uploaded file's link is attached to the case's reply record, named by the case.
            val attachments = listOf(Attachment(caseId, response.url, ""))
            feedbackRemote.sendAttachment(AttachmentReqBody(replyRecordId, attachments)).catch {
                Logger.e(Log.getStackTraceString(it))
                submitSuccess.value = false
                submitFailed.value = true
            }.collect {
                // Every emission clears the busy flag before its status is checked, so a status
                // other than SUCCESS or ERROR clears it too.
                submitSuccess.value = false
                when (it.status) {
                    Resource.Status.SUCCESS -> submitSucceeded.value = true
                    Resource.Status.ERROR -> {
                        Logger.e(Log.getStackTraceString(it.error?.throwable))
                        submitFailed.value = true
                    }
                    else -> {}
                }
            }
        }
    }

    fun fetchCountryList() {
        viewModelScope.launch {
            val country = ArrayList<QcpDataObject>()
            val defaultISO = QcpDataObject("N/A", "N/A")
            // The placeholder goes in first, so index 0 of the published list is the "N/A" entry
            // and fetched countries follow it.
            country.add(0, defaultISO)
                feedbackRemote.getCountryList(resolveLanguageCode()).catch {
                    // The list gathered so far, maybe only the placeholder, is still published.
                    Logger.e(Log.getStackTraceString(it))
                    countryList.value = country
                }.onCompletion {
                    // The last of the four fetches to finish hides the loading dialog.
                    if (pendingRequests.decrementAndGet() == 0) {
                        submitSuccess.value = false
                    }
                }.collect {
                    when (it.status) {
                        // Entries accumulate in one list, so a second SUCCESS emission appends
                        // after the first rather than replacing it.
                        Resource.Status.SUCCESS -> it.data?.let { list -> country.addAll(list) }
                        Resource.Status.ERROR -> Logger.e(Log.getStackTraceString(it.error?.throwable))
                        else -> {}
                    }
                    // The list is published after every emission, including error and other
                    // statuses, so observers see at least the placeholder.
                    countryList.value = country
                }
        }
    }

    /**
     * The returned LiveData runs its block on the IO dispatcher once observed. Each dumped file
     * goes to FetchLogFileContinuation along with this builder scope, and a dump error is only
     * logged.
     */
    fun fetchLogFile() : LiveData<Event<File>> = liveData(Dispatchers.IO) {
        LogCollector.dump(appContext).catch {
            Logger.e(Log.getStackTraceString(it))
        }.collect(FetchLogFileContinuation(this))
    }

    fun fetchModelList() {
        viewModelScope.launch {
            val model = ArrayList<QcpDataObject>()
            val defaultISO = QcpDataObject("N/A", "N/A")
            model.add(0, defaultISO)
                // The model list needs a key, so the key request comes first and the list request
                // runs inside its collection. The outer onCompletion therefore waits for the inner
                // list fetch to end before it decrements pendingRequests.
                feedbackRemote.getAidKey().catch {
                    Logger.e(Log.getStackTraceString(it))
                    modelList.value = model
                }.onCompletion {
                    // The list is published here as well, so it is set even when the key request
                    // fails or returns no data.
                    modelList.value = model
                    if (pendingRequests.decrementAndGet() == 0) {
                        submitSuccess.value = false
                    }
                }.collect {
                    when (it.status) {
                        Resource.Status.SUCCESS -> it.data?.run {
                            // The body is the key the model list is fetched with.
                            feedbackRemote.getModelList(string()).catch { error ->
                                Logger.e(Log.getStackTraceString(error))
                                modelList.value = model
                            }.collectLatest { products ->
                                when (products.status) {
                                    // Only the KoiBox models are offered.
                                    Resource.Status.SUCCESS -> products.data?.run {
                                        // For example, products named "KoiBox" and "Other" leave
                                        // one entry, built from the display name and the product
                                        // model name.
                                        model.addAll(productList.filter { product ->
                                            product.displayName.equals("koibox", true)
                                        }.map { product ->
                                            QcpDataObject(product.displayName, product.productModelName)
                                        })
                                    }
                                    Resource.Status.ERROR -> Logger.e(Log.getStackTraceString(products.error?.throwable))
                                    else -> {}
                                }
                                modelList.value = model
                            }
                        }
                        // A failed key request only logs; the model list is not fetched.
                        Resource.Status.ERROR -> Logger.e(Log.getStackTraceString(it.error?.throwable))
                        else -> {}
                    }
                }
        }
    }

    fun fetchTimeZoneList() {
        viewModelScope.launch {
            val timeZones = ArrayList<QcpDataObject>()
            val defaultISO = QcpDataObject("N/A", "N/A")
            // Follows the same placeholder-first pattern as fetchCountryList and requests the list
            // with the same locale code.
            timeZones.add(0, defaultISO)
                feedbackRemote.getTimeZone(resolveLanguageCode()).catch {
                    Logger.e(Log.getStackTraceString(it))
                    timeZoneList.value = timeZones
                }.onCompletion {
                    if (pendingRequests.decrementAndGet() == 0) {
                        submitSuccess.value = false
                    }
                }.collect {
                    when (it.status) {
                        Resource.Status.SUCCESS -> it.data?.let { list -> timeZones.addAll(list) }
                        Resource.Status.ERROR -> Logger.e(Log.getStackTraceString(it.error?.throwable))
                        else -> {}
                    }
                    timeZoneList.value = timeZones
                }
        }
    }

    /**
     * A failure leaves currentAccount unchanged, and the fetch's completion still counts toward
     * pendingRequests.
     */
    fun fetchAccountInfo() {
        viewModelScope.launch {
                repository.getAccountInfo().catch {
                    Logger.e(Log.getStackTraceString(it))
                }.onCompletion {
                    if (pendingRequests.decrementAndGet() == 0) {
                        submitSuccess.value = false
                    }
                }.collect {
                    when (it.status) {
                        // The account names the case's sender, see buildCaseRequest.
                        Resource.Status.SUCCESS -> currentAccount = it.data?.result
                        Resource.Status.ERROR -> Logger.e(Log.getStackTraceString(it.error?.throwable))
                        else -> {}
                    }
                }
        }
    }

    fun toggleExpanded() {
        // expanded starts true and is changed only here, so the !! holds unless a caller posts
        // null into it.
        expanded.value = !expanded.value!!
    }

    override fun onCleared() {
        super.onCleared()
        // Saves the chosen country and time-zone keys to preferences, which the selectedCountry
        // and selectedTimeZone initializers read in the next instance.
        prefManager.preSelectedCountry = selectedCountry.value!!.apiKey
        prefManager.preSelectedTimeZone = selectedTimeZone.value!!.apiKey
    }

    /**
     * Checks the email first, then the description, and reports only the first failure. The busy
     * flag is raised only when both checks pass, and a null email is tested as an empty string, so
     * it fails the pattern.
     */
    fun validateInput() : Boolean {
        if (!isValidEmail(email.value ?: "")) {
            statusMessage.value =
                Event(appContext.getString(R.string.meetersettings_feedback_msg_invalid_email_format))
            return false
        }
        if (description.value.isNullOrEmpty()) {
            statusMessage.value = Event(appContext.getString(R.string.meetersettings_feedback_msg_no_issue))
            return false
        }
        submitSuccess.value = true
        return true
    }

    /**
     * Sends the case built from the current input. A thrown error, an ERROR status, or a SUCCESS
     * whose result reads "fail" in any letter case each clear the busy flag and post the
     * unexpected-error message; submitFailed is not set at this stage.
     */
    fun createCase() {
        viewModelScope.launch {
                feedbackRemote.createCase(buildCaseRequest()).catch {
                    Logger.e(Log.getStackTraceString(it))
                    submitSuccess.value = false
                    statusMessage.value = Event(appContext.getString(R.string.meetersettings_feedback_msg_unexpected_error))
                }.collect {
                    when (it.status) {
                        // A created case gets the app's log file attached.
                        Resource.Status.SUCCESS -> it.data?.let { data ->
                            if (data.result.equals("fail", true)) {
                                submitSuccess.value = false
                                statusMessage.value = Event(appContext.getString(R.string.meetersettings_feedback_msg_unexpected_error))
                            } else {
                                uploadLog(data)
                            }
                        }
                        Resource.Status.ERROR -> {
                            submitSuccess.value = false
                            statusMessage.value = Event(appContext.getString(R.string.meetersettings_feedback_msg_unexpected_error))
                        }
                        else -> {}
                    }
                }
        }
    }
}
