/*
 * Wraps an outcome as a status plus either a payload or an ApiError; the success and error
 * factories each fill one and leave the other null.
 */
package app.data

import com.zendavel.koimeeter.data.source.ApiError

class Resource<T>(
    val status: Status,
    val data: T?,
    val error: ApiError?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Resource<*>) return false

        if (status != other.status) return false
        if (data != other.data) return false
        if (error != other.error) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        // Each field is folded in with the multiplier 31, and a null data or error counts as 0,
        // which keeps this consistent with equals treating two nulls as equal.
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Result(status=$status, data=$data, error=$error)"
    }

    companion object ResourceFactory {
        fun <T> success(data: T): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }
        fun <T> error(error: ApiError): Resource<T> {
            return Resource(Status.ERROR, null, error)
        }
    }
    enum class Status {SUCCESS, ERROR, LOADING}
}
