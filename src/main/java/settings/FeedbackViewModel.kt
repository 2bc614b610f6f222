/*
 * Submits user feedback: it creates a support case from the chosen devices and text, uploads
 * either the user-picked log files or freshly dumped logs to the address the case response
 * returns, and then links each uploaded file back as an attachment. Each step runs in
 * viewModelScope and starts the next from its success branch, in the order createCase,
 * triggerUploadLog, triggerFileUpload, attachLink. Progress and outcome reach the UI only through
 * the LiveData fields, chiefly submitLoading, submitSuccess, submitFailed and statusMessage.
 * fetchCountryList is a separate path that fills countryList from the remote source, using an
 * atomic counter to tell when every request has finished.
 */
package settings

import android.content.Context
import android.util.Log

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.remote.models.feedback.Attachment
import com.zendavel.koimeeter.data.source.remote.models.feedback.AttachmentReqBody
import com.zendavel.koimeeter.data.source.remote.models.feedback.CreateCaseReqBody
import com.zendavel.koimeeter.data.source.remote.models.feedback.CreateCaseResponse
import com.zendavel.koimeeter.data.source.remote.models.feedback.Device
import com.zendavel.koimeeter.data.source.remote.models.feedback.QcpDataObject
import com.zendavel.koimeeter.data.source.remote.models.feedback.UploadFileResponse

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import app.data.Resource

import common.Event

import app.feedback.FeedbackRemoteDataSource

import java.io.File
import java.util.concurrent.atomic.AtomicInteger

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import logging.Logger

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Hilt supplies the remote data source and the application Context, which is used for string
 * resources and for dumping logs.
 */
@HiltViewModel
class FeedbackViewModel @Inject constructor(
    private val feedbackRemote: FeedbackRemoteDataSource,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    val logFileName = MutableLiveData("")
    val modelList = MutableLiveData<MutableList<QcpDataObject>>()
    /**
     * Set true when an upload, log dump or attachment step fails; only fetchCountryList resets it
     * to false.
     */
    var submitFailed = MutableLiveData<Boolean>()
    /**
     * Becomes true only after an attachment request succeeds; failure paths and fetchCountryList
     * set it back to false.
     */
    val submitSuccess = MutableLiveData(false)
    var statusMessage = MutableLiveData<Event<String>>()
    var selectedPosition = MutableLiveData<Int>()
    /**
     * No sources are added to it here; it is set directly, true when a submit starts and false
     * when a step fails or an attachment request completes.
     */
    val submitLoading = MediatorLiveData<Boolean>()
    var userMAC = ""
    val createCaseData = MutableLiveData<CreateCaseResponse>()
    /** The log files chosen in the last submitFeedback, which triggerUploadLog uploads. */
    private var selectedFiles: List<LogFileBean> = listOf()

    /**
     * Counts country flows still running; fetchCountryList increments it before each launch and
     * each flow's completion decrements it.
     */
    private val pendingRequests = AtomicInteger()

    //记录总共请求次数，用于反馈是否加载完成
    var totalSize = 1


    val countryList = MutableLiveData<MutableList<QcpDataObject>>()

    /**
     * 1. 获取当前用户的MAC地址
     * 2. 关联每个MAC地址对应的country等字段
     * 3. 根据上一个接口的post返回url, 得到对应的log
     */
    fun submitFeedback(feedbackCategory: String,
                       feedbackBody: String,
                       selectedModels: MutableList<QcpDataObject>,
                       fileList: List<LogFileBean>) {
        // Set before any network call so the UI shows progress while the case is being created.
        submitLoading.value = true
        var macList = ArrayList<Device>()
        for (i in selectedModels) {
            // Both mac and pk_id are asserted non-null, so a selected model missing either throws
            // here before any request is made.
            macList.add(Device(i.mac!!,"",i.pk_id!!))
        }
        if (fileList.isNotEmpty()) {
            // Adds one per chosen file to totalSize, which starts at 1; three files on a first
            // submit give 4. Nothing here resets it, so a second submit adds on top.
            totalSize += fileList.size
        }
        // Kept in a field because the upload starts later, inside createCase's success branch,
        // which reaches it through triggerUploadLog.
        selectedFiles = fileList
        val createCaseReqBody = CreateCaseReqBody(feedbackCategory, feedbackBody, macList)
        createCase(createCaseReqBody)
    }

    fun fetchCountryList(){
        viewModelScope.launch {
            submitFailed.value = false
            submitSuccess.value = false
            val countries: MutableList<QcpDataObject> = mutableListOf()
            // One remote request is launched per CountryObject entry, all appending into the same
            // countries list, so countryList grows as responses arrive.
            for (item in CountryObject.values()) {
                // Incremented before the flow is launched, so with three entries the counter
                // reaches 3 and only the third completion brings it back to 0.
                pendingRequests.incrementAndGet()
                // catch covers only errors from the remote flow, and still publishes whatever
                // countries were gathered so far.
                feedbackRemote.fetchCountryListCoro().catch {
                    Logger.error(Log.getStackTraceString(it))
                    countryList.value = countries
                }.onCompletion {
                    //todo 需要整个流程处理完成，只能用计数器
                    if (pendingRequests.decrementAndGet() == 0) {
                        // Runs once, when the last pending flow completes, whether it ended
                        // normally or through catch.
                        submitSuccess.value = false
                    }
                }.onEach {
                    if (it.status == Resource.Status.SUCCESS) {
                        it.data?.let { res->
                            countries.addAll(res)
                        }
                    } else if (it.status == Resource.Status.ERROR) {
                        Logger.error(Log.getStackTraceString(it.error?.throwable))
                    }
                    // The same list instance is posted each time, so observers see the accumulated
                    // results, not just this response.
                    countryList.value = countries
                }.launchIn(viewModelScope)
            }
        }
    }

    /**
     * 通过获取这里服务器方给出的地址，将待上传文件 同步到服务器
     */
    private fun createCase(createCaseReqBody: CreateCaseReqBody) {
        viewModelScope.launch {
            feedbackRemote.createCase(createCaseReqBody)
                .catch {
                    Logger.error(Log.getStackTraceString(it))
                    submitSuccess.value = false
                    submitLoading.value = false
                    statusMessage.value =
                        Event(appContext.getString(R.string.meetersettings_feedback_msg_unexpected_error))
                }.collect {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            // A SUCCESS whose result equals fail in any letter case is handled as
                            // a failure; any other result moves on to the log upload.
                            it.data?.let { data ->
                                if (data.result.equals("fail", true)) {
                                    submitSuccess.value = false
                                    submitLoading.value = false
                                    statusMessage.value =
                                        Event(appContext.getString(R.string.meetersettings_feedback_msg_unexpected_error))
                                } else {
                                    triggerUploadLog(data)
                                }
                            }
                        }
                        // ERROR ends like the catch branch: loading stops and the generic error
                        // message is posted; other statuses are ignored.
                        Resource.Status.ERROR -> {
                            submitSuccess.value = false
                            submitLoading.value = false
                            statusMessage.value =
                                Event(appContext.getString(R.string.meetersettings_feedback_msg_unexpected_error))
                        }
                        else -> {}
                    }
                }
        }
    }

    private fun triggerUploadLog(data: CreateCaseResponse) {
        // Reads the files saved by submitFeedback; an empty choice falls back to dumping logs.
        var fileList: List<LogFileBean> = selectedFiles
        if (fileList.isNotEmpty()) {
            //指定 log 文件上传
            fileList.forEach {
                // Each file gets its own upload and, after it succeeds, its own attachment
                // request.
                triggerFileUpload(data, File(it.path))
            }
        } else {
            //不指定 log 文件，获取默认 log 文件
            fetchLogFile(data)
        }
    }

    private fun triggerFileUpload(data: CreateCaseResponse, file: File) {
        // The file is streamed into the request body when the request is written, not read here.
        val fileReq = file.asRequestBody("app/ufile".toMediaTypeOrNull())
        var fields: MutableMap<String, RequestBody> = mutableMapOf()
        // token, bucket and key are asserted non-null, so a response missing any of them throws
        // before the upload starts.
        fields["token"] = data.token?.toRequestBody()!!
        fields["bucket"] = data.bucket?.toRequestBody()!!
        fields["key"] = data.key?.toRequestBody()!!
        // The remaining response values are sent as their string forms.
        fields["use_internet"] = data.useInternet.toString().toRequestBody()
        fields["expires"] = data.expires.toString().toRequestBody()
        fields["use_https"] = data.useHttps.toString().toRequestBody()
        fields["private"] = data.private.toString().toRequestBody()
        fields["params"] = data.params.toString().toRequestBody()
        fields["checksum"] = data.checkSum.toString().toRequestBody()
        // Sent as the multipart part named file, keeping the local file name.
        val files = MultipartBody.Part.createFormData("file", file.name, fileReq)

        // The upload is launched only when the response carries an upload URL; with none, this
        // method returns without changing any flag.
        data.uploadUrl?.let { url ->
            viewModelScope.launch {
                feedbackRemote.uploadFile(url, fields, files)
                    .catch {
                        Logger.error(Log.getStackTraceString(it))
                        submitSuccess.value = false
                        submitFailed.value = true
                        submitLoading.value = false
                    }.collect {
                        when (it.status) {
                            Resource.Status.SUCCESS -> {
                                // On success the returned file URL is passed to attachLink; the
                                // other two arguments are fixed strings.
                                it.data?.let { resp ->
                                    //todo 图片链接无法写入Attach接口,用数据占位
                                    attachLink(resp, "test","test")
                                }
                            }
                            Resource.Status.ERROR -> {
                                submitSuccess.value = false
                                submitFailed.value = true
                                submitLoading.value = false
                            }
                            else -> {}
                        }
                    }
            }
        }

    }

    private fun attachLink(data: UploadFileResponse,feedbackBody:String, photoUrl:String) {
        viewModelScope.launch {
            val macList = ArrayList<Attachment>()
            // One Attachment is sent per uploaded file, pairing photoUrl with the uploaded file's
            // URL.
            macList.add(Attachment(photoUrl, data.url,""))
            val attachLinkReq = AttachmentReqBody(feedbackBody,macList)
            feedbackRemote.sendAttachment(attachLinkReq)
                .catch {
                    Logger.error(Log.getStackTraceString(it))
                    submitFailed.value = true
                }.onCompletion {
                    // Loading ends whenever the attachment flow finishes, successfully or not;
                    // with several files, whichever attachment finishes first clears it.
                    submitLoading.value = false
                }.collect {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            val resp = it.data
                            (Logger.info(resp?.message))
                            submitSuccess.value = true
                        }
                        Resource.Status.ERROR -> {
                            val p1 = it.error?.throwable
                            Logger.error(Log.getStackTraceString(p1))
                            submitFailed.value = true
                        }
                        else -> {}
                    }

                }
        }
    }

    private fun fetchLogFile(data: CreateCaseResponse) {
        viewModelScope.launch {
            logFiles()
                .catch {
                    Logger.error(Log.getStackTraceString(it))
                    submitSuccess.value = false
                    submitFailed.value = true
                    submitLoading.value = false
                }.collect {
                    // Each dumped file is uploaded as soon as it is emitted, while the dump itself
                    // runs on the IO dispatcher.
                    triggerFileUpload(data, it)
                }
        }
    }

    //请求msgId
    private fun logFiles(): Flow<File> = flow {
        // A fresh message id is made for each dump and passed to ErrorHandler.Dump along with the
        // application Context.
        val msgId = CommonKB.MessageId()
        val logFile = ErrorHandler.Dump(appContext, msgId, 6)
        logFile.forEach {
            emit(it)
        }
    }.catch {
        // The error is logged and rethrown, so fetchLogFile's catch still sets the failure flags
        // and stops loading.
        Logger.error(Log.getStackTraceString(it))
        throw it
    }.flowOn(Dispatchers.IO)

}
