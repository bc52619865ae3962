/*
 * Empty marker interface that the other component contracts shown here extend as a shared type.
 */
package com.oplus.ums.common.component;

public interface Component {
}
