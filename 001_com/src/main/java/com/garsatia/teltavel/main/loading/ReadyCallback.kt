/*
 * Callback that passes each ready view to ShowOperationHelper.fadeInView, together with a lambda
 * that builds a LogMessageSupplier over the binding and invokes it.
 */
package com.garsatia.teltavel.main.loading

import android.view.View
import com.oplus.pantanal.ums.aiflow.databinding.AiFlowBinding
import com.oplus.pantanal.ums.cardservice.LogMessageSupplier

class ReadyCallback(
    val owner: ShowOperationHelper,
    val binding: AiFlowBinding
) : (View) -> Unit {
    override fun invoke(view: View) {
        ShowOperationHelper.fadeInView(view) { LogMessageSupplier(binding, 5).invoke() }
    }
}
