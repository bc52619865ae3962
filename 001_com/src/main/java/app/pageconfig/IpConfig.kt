/*
 * Animation entry settings; absolutePath is a var, so it can be filled in after construction.
 */
package app.pageconfig

data class IpConfig(val type: Int? = null, val animationUrl: String? = null,val fileSize:Int? = null, var absolutePath:String? = null)
