package crashlytics

import c7.a_2
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Ignores the receiver; every call returns the same default Crashlytics instance.
 */
val a_2.crashlytics: FirebaseCrashlytics
  get() = FirebaseCrashlytics.getInstance()
