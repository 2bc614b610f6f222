// Stand-in for Firebase Analytics' Kotlin extension Firebase.analytics. The real library needs a
// Firebase project config and Google Play services, which can't be had here. This one returns
// the single FirebaseAnalytics stand-in.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance()
