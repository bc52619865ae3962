package com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz

import teltavel.view.HeaderSummaryAdapter
import com.garsatia.teltavel.main.TeltaVelFragment
import java.util.LinkedList

/**
 * Calls one fixed accessor on target, chosen by type; target must be the class its type branch
 * casts to, or the cast throws ClassCastException. Types 0 (a calendar format array), 2 (a seedling
 * helper's advice insert) and 4 (a repository's DAO), on resources and members that exist nowhere,
 * are not built: nothing creates them.
 */
class FunctionDispatcher(private val target:Any, private val type:Int):()->Any{

    override fun invoke():Any {
        return when(type){
            1->{
                HeaderSummaryAdapter((target as TeltaVelFragment).viewModel)
            }
            else ->{
                (target as LinkedList<*>).run { "doTaskPackages in list size = ${this.size}" }
            }
        }
    }
}
