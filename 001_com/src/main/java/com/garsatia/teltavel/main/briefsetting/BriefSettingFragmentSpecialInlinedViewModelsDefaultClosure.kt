/*
 * Owner producer for the view model lookup; it always returns the fragment it was built with.
 */
package com.garsatia.teltavel.main.briefsetting

import androidx.fragment.app.Fragment

class BriefSettingFragmentSpecialInlinedViewModelsDefaultClosure(
    private val viewModelsFragment: Fragment
) : () -> Any {

    override operator fun invoke(): Any = viewModelsFragment
}
