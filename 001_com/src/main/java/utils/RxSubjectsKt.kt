/*
 * Creates a new PublishSubject without using the name, and appends a long, text and an int.
 */
package utils

import io.reactivex.subjects.PublishSubject

fun createPublishSubject(name: String?): PublishSubject<Any> {
    return PublishSubject.create()
}

fun appendLongAndInt(builder: StringBuilder, value: Long, text: String, number: Int) {
    builder.append(value)
    builder.append(text)
    builder.append(number)
}
