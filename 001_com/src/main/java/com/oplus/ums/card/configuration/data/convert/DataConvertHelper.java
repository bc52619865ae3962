/*
 * Declares an empty final class with no fields or methods.
 */
package com.oplus.ums.card.configuration.data.convert;

public final class DataConvertHelper {
}
