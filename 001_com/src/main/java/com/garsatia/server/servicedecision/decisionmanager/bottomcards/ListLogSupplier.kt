package com.garsatia.server.servicedecision.decisionmanager.bottomcards

import com.garsatia.server.servicedecision.lifeCycleManager.db.entity.FenroLiaService

// type selects the message: 0 subdomain list, 1 recommend service ids, otherwise the list size
class ListLogSupplier(val values: List<*>?, val type: Int) : Function0<String> {


    override fun invoke(): String {
        return when (type) {
            0 -> "Start filter exist subdomain, input are : $values"
            // Type 1 casts every element to FenroLiaService; any other element type throws
            // ClassCastException when the message is built.
            1 -> " list = ${values?.map { recommendService -> (recommendService as FenroLiaService).serviceId }}"
            else -> "diffSwitchList size: ${this.values?.size}"
        }
    }

}
