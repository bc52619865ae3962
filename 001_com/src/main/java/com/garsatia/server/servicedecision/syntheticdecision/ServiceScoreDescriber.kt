/*
 * Builds a one-line log text only when it is invoked, joining the action, the element's
 * decisionNum and the score list as printed by its own toString.
 */
package com.garsatia.server.servicedecision.syntheticdecision

import ag.ActionBrief
import com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager.SDLElement

import java.util.ArrayList

class ServiceScoreDescriber(
    val actionBrief: ActionBrief, val sdlElement: SDLElement, val serviceScoreList: ArrayList<*>
) : () -> Any {
    override fun invoke(): String {
        return "action: " + actionBrief.action + ", decisionNum: " + sdlElement.decisionNum + ", serviceScoreList: " + serviceScoreList
    }
}
