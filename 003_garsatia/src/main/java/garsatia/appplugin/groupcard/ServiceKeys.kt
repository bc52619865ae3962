/*
 * Builds a ServiceInfo key: serviceId alone, or joined with serviceInstanceId as "id&instance"
 * when instance IDs are enabled.
 */
package garsatia.appplugin.groupcard

import app.groupcard.broadcast.FeatureSwitch
import garsatia.decision.ServiceInfo

internal fun ServiceInfo.serviceKey(): String =
  if (FeatureSwitch.isInstanceIdEnabled) {
    "$serviceId&$serviceInstanceId"
  } else {
    serviceId
  }
