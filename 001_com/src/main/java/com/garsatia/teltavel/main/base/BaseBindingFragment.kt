/*
 * Builds the subclass's view binding in onCreateView and runs the subclass's four set-up steps
 * once the view exists. The binding is lateinit, so reading it before onCreateView throws.
 */
package com.garsatia.teltavel.main.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * 以视图绑定为视图的 Fragment 基类：视图由 [inflate] 生成，创建后依次初始化视图、列表适配器与数据。
 * 绑定在视图销毁后仍可访问（子类在 onDestroy 中还会用到）。
 */
abstract class BaseBindingFragment<VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : Fragment() {

    /**
     * Set only here and reassigned on each onCreateView, so after the view is recreated it points
     * at the new views.
     */
    lateinit var binding: VB
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // False because the framework attaches the returned root to the container itself.
        binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setupViews()
        setupListAdapters()
        initData()
    }

    abstract fun initView()

    abstract fun setupViews()

    abstract fun setupListAdapters()

    abstract fun initData()
}
