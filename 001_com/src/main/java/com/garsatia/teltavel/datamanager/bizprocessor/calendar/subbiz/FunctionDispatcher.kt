package com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz

import teltavel.view.HeaderSummaryAdapter
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.main.TeltaVelFragment
import com.garsatia.teltavel.main.data.TeltaVelRepositoryV2
import java.util.LinkedList
import app.repository.dao.RepoInfoRepository
import seedling4.SeedlingServiceHelper2

/**
 * Calls one fixed accessor on target, chosen by type; target must be the class its type branch
 * casts to, or the cast throws ClassCastException.
 */
class FunctionDispatcher(private val target:Any, private val type:Int):()->Any{

    override fun invoke():Any {
        return when(type){
            0 -> {
                (target as  TodayTopSummaryExtractor).context.resources.getStringArray(R.array.calendar_top_summary_formats_event)
            }
            1->{
                HeaderSummaryAdapter((target as TeltaVelFragment).viewModel)
            }
            2->{
                SeedlingServiceHelper2.insertAdviceUri((target as TeltaVelRepositoryV2).context)
            }
            3->{
                (target as LinkedList<*>).run { "doTaskPackages in list size = ${this.size}" }
            }
            else ->{
                (target as RepoInfoRepository).database.dao()
            }
        }
    }
}
