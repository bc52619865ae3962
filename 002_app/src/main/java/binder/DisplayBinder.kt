package binder

/** A view that shows the display models its controller hands it. */
interface DisplayBinder<T> {
    fun bindDisplayModel(displayModel: T)
}
