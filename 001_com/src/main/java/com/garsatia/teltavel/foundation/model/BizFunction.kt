/*
 * Top-level helpers that pass entity result selection to DecisionProvider, test a request's
 * servicePkgId and format integers.
 */
package com.garsatia.teltavel.foundation.model

import com.garsatia.server.connect.ploy.http.ServiceRequest
import com.garsatia.server.decision.result.DecisionProvider
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import label.IntLabelFormatter

fun sgExtraInfoSelector(entity: ResultEntity) = DecisionProvider.selectResult(entity)

fun isNotBlankSelector(sgId: ServiceRequest<*>) : Boolean{
    return sgId.servicePkgId != null
}

fun intLabelFormatter(int: Int) : String{
    // For 5 the result is 5 followed by IntLabelFormatter's text in parentheses.
    return "$int(${IntLabelFormatter.format(int)})"
}
