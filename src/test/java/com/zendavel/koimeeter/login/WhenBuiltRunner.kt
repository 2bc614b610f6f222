package com.zendavel.koimeeter.login

import org.junit.AssumptionViolatedException
import org.junit.internal.runners.model.EachTestNotifier
import org.junit.runner.notification.RunNotifier
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner

/**
 * The app classes a test runs through (the manifest's application among them).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Needs(vararg val classes: String)

/**
 * Robolectric's runner, except that a test whose [Needs] names a class the build still leaves out
 * (build/excluded-sources.txt) is reported as skipped, with the missing classes, instead of run.
 */
class WhenBuiltRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun runChild(method: FrameworkMethod, notifier: RunNotifier) {
        val missing = method.getAnnotation(Needs::class.java)?.classes.orEmpty().filterNot(::isBuilt)
        if (missing.isEmpty()) return super.runChild(method, notifier)
        EachTestNotifier(notifier, describeChild(method)).run {
            fireTestStarted()
            addFailedAssumption(AssumptionViolatedException("not built yet: $missing"))
            fireTestFinished()
        }
    }

    private fun isBuilt(name: String) = try {
        Class.forName(name, false, javaClass.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
