/*
 * Declares a hook that receives a GarsatiaUIData and answers with a Boolean.
 */
package garsatia.app

import garsatia.app.bean.GarsatiaUIData

interface UIDataInterceptor {

    fun onReceiveUIData(garsatiaUiData: GarsatiaUIData): Boolean

}
