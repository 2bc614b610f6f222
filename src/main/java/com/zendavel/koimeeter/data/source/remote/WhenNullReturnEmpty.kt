package com.zendavel.koimeeter.data.source.remote

import com.squareup.moshi.JsonQualifier

/** Moshi qualifier for values that are read as empty instead of null. */
@JsonQualifier
annotation class WhenNullReturnEmpty
