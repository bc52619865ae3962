/*
 * Builds per-resource trace text and uploads it once updates for that resource go quiet.
 * recordObserveResult appends "[date]value", or "-value" when there is no timestamp, to a
 * StringBuffer keyed by the resource string, and it can also map an Int key to that string.
 * setCardCreatorData appends in the same format under one fixed key. scheduleUpload records a
 * value and then debounces: it cancels the resource's pending task and posts a fresh UploadTask 10
 * seconds out on the lazily created handler thread. Each map is guarded by synchronizing on that
 * map itself.
 */
package com.oplus.pantanal.ums.cardservice.statistics

import android.content.Context
import android.os.Handler
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.ums.card.common.DateUtils

object PublishConfigurationTrackUtil {
	init {
		// Allocated at initialization and never stored.
		LinkedHashMap<Any?, Any?>()
	}

	@JvmField
	val cardCreatorData = LinkedHashMap<Any?, Any?>()

	/**
	 * lazy uses its default synchronized mode here, so only one handler thread is created no
	 * matter how many threads first touch this.
	 */
	@JvmField
	val handler: Lazy<Any?> =
		lazy(
			PublishTrackLazyFactory(
				0,
			),
		)

	@JvmField
	val observeBuffers = LinkedHashMap<Any?, Any?>()

	@JvmField
	val resourceKeys = LinkedHashMap<Any?, Any?>()

	@JvmStatic
	fun buildPublishTrackKey(i: Int): String? {
		// Returns null when no resource string has been registered for i through
		// recordObserveResult.
		val str = synchronized(this.resourceKeys) { this.resourceKeys.get(Integer.valueOf(i)) }
		return if (str === null) {
			null
		} else {
			val creator = synchronized(this.cardCreatorData) { this.cardCreatorData.get("card_creator_publish_configuration")?.toString() }
			val observe = synchronized(this.observeBuffers) { this.observeBuffers.get(str)?.toString() }
			// Example: i = 5, creator "-a", observe "[d]b" gives "5:-a[d]b". A missing creator or
			// observe part is concatenated as the text "null".
			i.toString() + ':' + creator + observe
		}
	}

	@JvmStatic
	fun scheduleUpload(
		observeResStr: String,
		value: Any?,
		timestamp: Long? = null,
		context: Context? = null,
	) {
		// Passing a null resourceKey means this path never adds to resourceKeys.
		recordObserveResult(observeResStr, value, timestamp, null)
		(this.handler.value as Handler).removeCallbacksAndMessages(observeResStr)
		(this.handler.value as Handler).postDelayed(
			UploadTask(
				context,
				observeResStr,
			),
			observeResStr,
			10000L,
		)
	}

	@JvmStatic
	fun recordObserveResult(
		observeResStr: String,
		value: Any?,
		timestamp: Long?,
		resourceKey: Int?,
	) {
		if (resourceKey != null) {
			resourceKey.toInt()
			synchronized(this.resourceKeys) {
				this.resourceKeys.put(
					resourceKey,
					observeResStr,
				)
			}
		}
		synchronized(this.observeBuffers) {
			// Values in this map are StringBuffers, so text appended on earlier calls accumulates
			// until an upload trims it.
			var stringBuffer =
				this.observeBuffers.get(observeResStr) as StringBuffer?
			if (stringBuffer === null) {
				stringBuffer = StringBuffer()
			}
			if (timestamp != null) {
				val buffer =
					StringBuilder()
						.append("[")
						.append(
							DateUtils.formatWholeDate(
								timestamp.toLong(),
							),
						)
						.append("]")
						.toString()
				stringBuffer.append(buffer)
			} else {
				stringBuffer.append("-")
			}
			stringBuffer.append(value)
			this.observeBuffers.put(
				observeResStr,
				stringBuffer,
			)
		}
	}

	@JvmStatic
	fun setCardCreatorData(value: Any?, timestamp: Long?) {
		synchronized(this.cardCreatorData) {
			var stringBuffer =
				this.cardCreatorData.get("card_creator_publish_configuration") as StringBuffer?
			if (stringBuffer === null) {
				stringBuffer = StringBuffer()
			}
			if (timestamp != null) {
				val buffer =
					StringBuilder()
						.append("[")
						.append(
							DateUtils.formatWholeDate(
								timestamp.toLong(),
							),
						)
						.append("]")
						.toString()
				stringBuffer.append(buffer)
			} else {
				stringBuffer.append("-")
			}
			stringBuffer.append(value)
			this.cardCreatorData.put("card_creator_publish_configuration", stringBuffer)
		}
		val buffer =
			StringBuilder()
				.append("setCardCreatorRepositoryData key = card_creator_publish_configuration, value = ")
				.append(value)
				.append(", timestamp = ")
				.append(timestamp)
				.toString()
		// The log records the raw value and timestamp, not the accumulated buffer.
		DebugLog.debug("PublishConfigurationTrackUtil", buffer.toString())
	}

	class UploadTask(
		context: Context?,
		observeRes: String,
	) : Runnable {
		@JvmField
		val context: Context?

		@JvmField
		val observeRes: String

		/**
		 * Does nothing when context is null, which leaves the buffers to be sent by a later task.
		 * The upload also happens only when both the resource buffer and the creator data exist.
		 */
		override fun run() {
			val context = this.context
			if (context != null) {
				val observeBuffer =
					synchronized(PublishConfigurationTrackUtil.observeBuffers) {
						PublishConfigurationTrackUtil.observeBuffers.get(this.observeRes)?.toString()
					}
				val cardCreatorDataStr =
					synchronized(PublishConfigurationTrackUtil.cardCreatorData) {
						PublishConfigurationTrackUtil.cardCreatorData.get("card_creator_publish_configuration")
					}
				val uploadData =
					if (observeBuffer != null && cardCreatorDataStr != null) {
						LinkedHashMap<String, String>()
					} else {
						null
					}
				uploadData?.let {
					it.put("observeResStr", this.observeRes)
					// The creator text comes first, followed by the resource's buffer.
					it.put("publish_configuration", "" + cardCreatorDataStr + observeBuffer)
				}
				if (uploadData != null) {
					DebugLog.info(
						"PublishConfigurationTrackUtil",
						"${this.observeRes}: uploadPublishConfigurationTrack traceData = $uploadData",
					)
					TechTrackUploader.uploadTechTrack(
						context,
						"card_service_publish_configuration_trace",
						uploadData,
					)
					// The buffer is removed only after the upload is handed off; a record arriving
					// between the read and the removal is kept for a later upload.
					synchronized(PublishConfigurationTrackUtil.observeBuffers) {
						val current =
							PublishConfigurationTrackUtil.observeBuffers.get(this.observeRes) as StringBuffer?
						val sentLength = observeBuffer.orEmpty().length
						// Example: "-a" (length 2) was sent and the buffer is now "-a-b" (length
						// 4), so deleting the first 2 characters leaves "-b". Creator data is
						// never cleared here, so it is included again in every later upload.
						if (current != null && current.length > sentLength) {
							current.delete(0, sentLength)
						} else {
							PublishConfigurationTrackUtil.observeBuffers.remove(this.observeRes)
						}
					}
					synchronized(PublishConfigurationTrackUtil.resourceKeys) {
						// Matching keys are collected first and removed afterwards, because
						// removing entries while iterating the entry set would throw
						// ConcurrentModificationException.
						val shouldRemoveKeyMap =
							LinkedHashMap<Any?, Any?>()
						val entrySet =
							PublishConfigurationTrackUtil.resourceKeys.entries
						val iterator: MutableIterator<MutableMap.MutableEntry<Any?, Any?>> =
							entrySet.iterator()
						while (iterator.hasNext()) {
							val next = iterator.next()
							if (next.value == this.observeRes) {
								shouldRemoveKeyMap.put(next.key, next.value)
							}
						}
						PublishConfigurationTrackUtil.resourceKeys.keys.removeAll(
							shouldRemoveKeyMap.keys,
						)
					}
				}
			}
		}

		init {
			this.context = context
			this.observeRes = observeRes
		}
	}
}
