/*
 * Lets a lambda act as a Transformer, since transform just calls process.
 */
package transform

/** 对一批数据做一步处理，可串入 ChainTransformer */
fun interface Processor<D> : Transformer<D> {
    fun process(data: List<D>): List<D>

    override fun transform(data: List<D>): List<D> = process(data)
}
