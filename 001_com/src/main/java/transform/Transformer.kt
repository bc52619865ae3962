/*
 * A single-method interface, so one lambda can supply one batch step.
 */
package transform

/** 对一批设置数据做一步变换 */
fun interface Transformer<D> {
    fun transform(data: List<D>): List<D>
}
