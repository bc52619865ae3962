/*
 * Holds one user intent event as an immutable value. It carries the intent, the service and scene
 * it belongs to, and entry, feedback and reason fields. The class does no checks of its own, so
 * callers must supply consistent values. The data-class equality and copy cover every constructor
 * field.
 */
package app.event

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent

data class UserIntentEvent(
    val eventCode: Int,
    val intent: GarsatiaIntent?,
    val serviceId: String,
    val sceneId: Long,
    val serviceLevel: String?,
    val cardSleeveType: Int,
    val serviceInstanceId: String?,
    val feedbackEntry: Int,
    val supportEntry: Int,
    val serviceInstanceIds: String?,
    val feedbackTimestamp: Long,
    val feedbackType: String?,
    val feedbackCode: Int?,
    val reason: String?,
    val intentFeedbackType: Int
) {
    /**
     * The text is built by plain concatenation, so each null field prints as null. The
     * feedbackType and feedbackCode values appear side by side with no separator between them.
     */
    override fun toString(): String =
        "UserIntentEvent(eventCode=" + eventCode + ", intent=" + intent +
            ", serviceId=" + serviceId + ", sceneId=" + sceneId + ", serviceLevel=" + serviceLevel +
            ", cardSleeveType=" + cardSleeveType + ", serviceInstanceId=" + serviceInstanceId +
            ", feedbackEntry=" + feedbackEntry + ", supportEntry=" + supportEntry +
            ", serviceInstanceIds=" + serviceInstanceIds + ", feedbackTimestamp=" + feedbackTimestamp +
            ", feedbackType=" + feedbackType + "" + feedbackCode + ", reason=" + reason +
            ", intentFeedbackType=" + intentFeedbackType + ""
}
