/*
 * Keeps a required color string, plus an optional solid int or gradient stack.
 */
package app.pageconfig

data class ColorConfig(val originColor: String, val solidColor: Int? = null, val gradientColor: GradientStack? = null)
