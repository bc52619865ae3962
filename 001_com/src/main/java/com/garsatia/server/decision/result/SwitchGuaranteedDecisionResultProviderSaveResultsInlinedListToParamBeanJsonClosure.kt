package com.garsatia.server.decision.result

import com.google.gson.reflect.TypeToken
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity

/**
 * `TypeToken<List<ResultEntity>>` subclass used to convert a list of [ResultEntity] to JSON.
 */
class SwitchGuaranteedDecisionResultProviderSaveResultsInlinedListToParamBeanJsonClosure :
    TypeToken<List<ResultEntity>>()
