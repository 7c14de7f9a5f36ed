/*
 * Base fragment that creates a view model of type VM in onCreate and passes it any fragment
 * arguments, inflates the subclass's layout, then calls setViews once the view exists.
 */
package com.meldera.quiz.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * 所有 Fragment 的基类，根据泛型参数 VM 创建对应的 viewModel
 * */
abstract class BaseFragment<VM : BaseViewModel> : Fragment() {

    private lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is created before initialData runs.
        viewModel = createViewModel()

        // When arguments are null, initialData is skipped.
        arguments?.run {
            viewModel.initialData(this)
        }
    }

    /**获取由 Fragment 管理的布局 xml 文件资源 Id*/
    protected abstract fun getLayoutRscId(): Int

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(getLayoutRscId(), container, /*attachToRoot*/false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after inflation, so subclasses can look up child views here.
        setViews()
    }

    protected abstract fun setViews()

    open fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    open fun showToast(@StringRes resource: Int) {
        Toast.makeText(context, resource, Toast.LENGTH_LONG).show()
    }

}
