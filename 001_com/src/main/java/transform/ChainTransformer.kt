/*
 * Runs transformers in list order, each on the previous output; an empty list returns the input.
 */
package transform

class ChainTransformer<D>(private val transformers: List<Transformer<D>>) : Transformer<D> {
    override fun transform(data: List<D>): List<D> {
        return transformers.fold(data) { acc, transformer -> transformer.transform(acc) }
    }
}
