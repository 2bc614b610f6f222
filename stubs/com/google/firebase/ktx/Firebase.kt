// Stand-in for Firebase's Kotlin entry point com.google.firebase.ktx.Firebase. The real library
// needs a Firebase project config and Google Play services, which can't be had here. This one is
// an empty object that the crashlytics and analytics extension properties hang on.
package com.google.firebase.ktx

object Firebase
