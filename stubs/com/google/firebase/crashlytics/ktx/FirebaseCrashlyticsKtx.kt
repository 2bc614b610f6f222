// Stand-in for Firebase Crashlytics' Kotlin extension Firebase.crashlytics. The real library
// needs a Firebase project config and Google Play services, which can't be had here. This one
// returns the single FirebaseCrashlytics stand-in.
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
