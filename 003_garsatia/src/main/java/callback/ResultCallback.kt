package callback

/** Told a result: a code and what comes with it. */
interface ResultCallback<T, U> {
    fun onResult(code: T, bundle: U)
}
