package di.android

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import app.scope.a
import kf.c
import kotlin.reflect.KClass

fun <T : ViewModel> ComponentCallbacks.resolveViewModel(
        qualifier: uf.a_2?,
        clazz: KClass<T>,
        owner: () -> hf.a_2,
        parameters: (() -> tf.a_2)?): T {

    // Passes qualifier, owner, clazz and the nullable parameters on to c on the result of a().
    return a().c(qualifier, owner, clazz, parameters = parameters)
}
