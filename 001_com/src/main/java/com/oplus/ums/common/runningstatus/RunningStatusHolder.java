/*
 * Declares an empty final class with no fields or methods.
 */
package com.oplus.ums.common.runningstatus;

public final class RunningStatusHolder {
}
