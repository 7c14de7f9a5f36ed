package com.meldera.quiz.base

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.reflect.ParameterizedType

/**
 * Base of every view model. dataBackgroundProcess runs the work off the main thread and hands its
 * result to the callback on the main thread.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context
        get() = getApplication()

    /** Receives the arguments of the fragment that owns this view model. */
    open fun initialData(bundle: Bundle) {}

    fun dataBackgroundProcess(work: () -> Any?, result: (Any?) -> Unit = {}) {
        viewModelScope.launch {
            result(withContext(Dispatchers.IO) { work() })
        }
    }
}

/*通过反射，拿到泛型中的 VM，然后由 ViewModelProvider 创建 viewModel*/
internal fun <VM : BaseViewModel> ViewModelStoreOwner.createViewModel(): VM {
    var clazz: Class<*> = this::class.java
    // Walks up the class chain to the first parameterized superclass; that class's first type
    // argument must be the concrete VM class, or the cast below fails.
    while (clazz.genericSuperclass !is ParameterizedType)
        clazz = clazz.superclass
    @Suppress("unchecked_cast")
    return ViewModelProvider(this)[((clazz.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>)] // 本类泛型中的 [0] 参数类是目标的 viewModel 类
}
