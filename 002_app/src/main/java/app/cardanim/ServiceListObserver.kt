package app.cardanim

/** Told of an entrance's list of services each time the list changes. */
fun interface ServiceListObserver<T> {
    fun onListChanged(list: List<T>)
}
