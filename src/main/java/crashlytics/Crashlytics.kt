/*
 * Adds a `crashlytics` extension property on `Firebase` that returns the shared
 * `FirebaseCrashlytics` instance.
 */
package crashlytics

import com.google.firebase.ktx.Firebase
import com.google.firebase.crashlytics.FirebaseCrashlytics

val Firebase.crashlytics: FirebaseCrashlytics
  get() = FirebaseCrashlytics.getInstance()
