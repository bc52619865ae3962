/*
 * Holds optional title and subtitle text settings for a greeting.
 */
package app.pageconfig

data class GreetConfig(val title: TextConfig? = null, val subTitle: TextConfig? = null)
