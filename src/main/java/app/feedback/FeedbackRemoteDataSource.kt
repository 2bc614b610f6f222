package app.feedback

import com.zendavel.koimeeter.data.source.remote.FeedbackApiService
import com.zendavel.koimeeter.data.source.remote.models.feedback.AttachmentReqBody
import com.zendavel.koimeeter.data.source.remote.models.feedback.CreateCaseReqBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * The feedback server for the feedback screen: product models, country and time-zone picklists,
 * cases with their attachments. Its address and Authorization value are not in the app's code
 * (ClientSettings); the service is built on first use, so a missing address fails that call only.
 */
class FeedbackRemoteDataSource {
    private val service by lazy { FeedbackApiService.create(ClientSettings.feedbackUrl) }

    private val authorization get() = ClientSettings.feedbackAuthorization

    /**
     * The raw key that getModelList takes as its token.
     */
    fun getAidKey() = RemoteDataSource.call { service.getAidKey(authorization) }

    fun getModelList(token: String) = RemoteDataSource.call { service.getModelList(token) }

    fun getCountryList(lang: String) = RemoteDataSource.call { service.getCountryList(authorization, lang) }

    fun getTimeZone(lang: String) = RemoteDataSource.call { service.getTimeZoneList(authorization, lang) }

    fun createCase(createCaseReqBody: CreateCaseReqBody) = RemoteDataSource.call {
        service.feedBackCreateCase(authorization, createCaseReqBody)
    }

    fun sendAttachment(attachmentReqBody: AttachmentReqBody) = RemoteDataSource.call {
        service.feedBackAttachment(authorization, attachmentReqBody)
    }

    /**
     * The file goes as the part "file" of the case's reply record.
     */
    fun uploadAttachedFile(caseId: String, replyRecordId: String, file: File) = RemoteDataSource.call {
        service.uploadAttachedFile(authorization, caseId.toRequestBody(), replyRecordId.toRequestBody(),
            MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("application/octet-stream".toMediaTypeOrNull())))
    }
}
