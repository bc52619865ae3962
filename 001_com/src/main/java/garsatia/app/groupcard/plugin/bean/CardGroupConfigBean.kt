/*
 * Carries an optional group-card hash as plugin config, and @Keep stops code shrinking from
 * removing or renaming the class.
 */
package garsatia.app.groupcard.plugin.bean

import androidx.annotation.Keep
import com.oplus.garsatia.plugin.bean.ConfigBean
import com.oplus.garsatia.plugin.bean.HashEntity

@Keep
data class CardGroupConfigBean(val hashCardGroup: HashEntity?) : ConfigBean()
