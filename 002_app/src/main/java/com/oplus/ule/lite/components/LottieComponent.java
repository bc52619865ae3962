/*
 * Holds the attributes of one Lottie animation node. applyAttribute stores playback settings as
 * raw strings and parses frame, time and size values as numbers. Bad numbers are logged and either
 * leave the earlier value in place or reset it to 0, depending on the field. isUnchanged decides
 * whether the node changed by comparing a stored string with describeFull and logs both sides.
 */
package com.oplus.ule.lite.components;

import android.text.TextUtils;

import app.card.Logger2;

/**
 * Widget Component for normal lottie
 */
public class LottieComponent extends Component {
	/**
	 * Kept as a string and defaulting to "true"; setAutoplay can replace it later.
	 */
	private String autoplay = "true";

	private String loop;

	/**
	 * Stays 0 unless a valid integer arrives.
	 */
	private int loopStartFrame = 0;

	private float startTime;

	private float endTime;

	private boolean optionShow = false;

	private int width = 0;

	private int height = 0;

	/** How long the animation plays, in milliseconds, as the page gives it. */
	private String duration;

	/**
	 * constructor of lottieComponent.
	 *
	 * @param nodeId   nodeId
	 * @param level    level
	 * @param darkMode darkMode
	 */
	public LottieComponent(int nodeId, String level, boolean darkMode) {
		super(nodeId, level, darkMode);
	}

	@Override
	protected boolean applyAttribute(String attributeName, String attributeValue) {
		switch (attributeName) {
			case "autoplay":
				this.autoplay = attributeValue;
				break;
			case "loop":
				this.loop = attributeValue;
				break;
			case "expandedSize":
				this.expandedSize = attributeValue;
				break;
			case "loopStartFrame":
				try {
					// A bad or null value keeps the previous loopStartFrame instead of resetting
					// it.
					this.loopStartFrame = Integer.parseInt(attributeValue);
				} catch (NumberFormatException | NullPointerException e) {
					Logger2.warn("Lottie", "loopStartFrame parse int failed");
				}
				break;
			case "startTime":
				try {
					// A bad value leaves startTime unchanged, 0 if never set.
					this.startTime = Float.parseFloat(attributeValue);
				} catch (NumberFormatException | NullPointerException e) {
					Logger2.warn("Lottie", "startTime parse float failed");
				}
				break;
			case "endTime":
				try {
					// A bad value leaves endTime unchanged, 0 if never set.
					this.endTime = Float.parseFloat(attributeValue);
				} catch (NumberFormatException | NullPointerException e) {
					Logger2.warn("Lottie", "endTime parse float failed");
				}
				break;
			case "duration":
				this.duration = attributeValue;
				break;
			case "optionShow":
				try {
					// Boolean.parseBoolean does not throw: any value other than "true", ignoring
					// case, gives false.
					this.optionShow = Boolean.parseBoolean(attributeValue);
				} catch (Exception e) {
					this.optionShow = false;
					Logger2.warn("Lottie", "optionShow parse boolean failed");
				}
				break;
			case "width":
				try {
					// Unlike the frame and time fields, a bad width, e.g. "12dp", is reset to 0.
					this.width = Integer.parseInt(attributeValue);
				} catch (Exception e) {
					this.width = 0;
					Logger2.warn("Lottie", "parse width error:" + attributeValue);
				}
				break;
			case "height":
				try {
					this.height = Integer.parseInt(attributeValue);
				} catch (Exception e) {
					this.height = 0;
					Logger2.warn("Lottie", "parse height error:" + attributeValue);
				}
				break;
			default:
				break;
		}
		// Returns false for every attribute; unknown names are ignored.
		return false;
	}

	public String getDuration() {
		return duration;
	}

	/**
	 * get lottie autoplay.
	 *
	 * @return String
	 */
	public String getAutoplay() {
		return autoplay;
	}

	/**
	 * get lottie loop.
	 *
	 * @return String
	 */
	public String getLoop() {
		return loop;
	}

	/**
	 * get loopStartFrame.
	 *
	 * @return int
	 */
	public int getLoopStartFrame() {
		return loopStartFrame;
	}

	/**
	 * get start time.
	 *
	 * @return float
	 */
	public float getStartTime() {
		return startTime;
	}

	/**
	 * get end time.
	 *
	 * @return float
	 */
	public float getEndTime() {
		return endTime;
	}

	/**
	 * describeShort
	 *
	 * @return String
	 */
	@Override
	public String describeShort() {
		return "Lottie{" +
				" loop=" + loop +
				", value=" + getValue() +
				", shown=" + shown +
				", startTime=" + startTime +
				", endTime=" + endTime +
				'}';
	}

	/**
	 * describeFull
	 *
	 * @return String
	 */
	@Override
	public String describeFull() {
		// isUnchanged compares against this exact string. A change to width, height, duration,
		// optionShow or expandedSize alone therefore does not make the node count as changed.
		return "Lottie{" +
				"autoplay=" + autoplay +
				", loop=" + loop +
				", value=" + getValue() +
				", shown=" + shown +
				", loopStartFrame" + loopStartFrame +
				", startTime=" + startTime +
				", endTime=" + endTime +
				", shapeStyle=" + super.getShapeStyle() +
				'}';
	}

	/**
	 * toString
	 *
	 * @return String
	 */
	@Override
	public String toString() {
		return "Lottie{" +
				"autoplay=" + autoplay +
				",loop=" + loop +
				", nodeId=" + nodeId +
				", level='" + level + '\'' +
				", type='" + type + '\'' +
				", value='" + value + '\'' +
				", expandedSize='" + expandedSize + '\'' +
				", shown=" + shown +
				", shapeStyle=" + super.getShapeStyle() +
				", voiceLabel=" + voiceLabel +
				", loopStartFrame=" + loopStartFrame +
				", startTime=" + startTime +
				", endTime=" + endTime +
				'}';
	}

	/**
	 * isOptionShow
	 *
	 * @return boolean
	 */
	public boolean isOptionShow() {
		return optionShow;
	}

	/**
	 * getWidth
	 *
	 * @return int
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * getHeight
	 *
	 * @return int
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * compareWith
	 *
	 * @param oldCompareStr       oldCompareStr
	 * @param configVersionLongCode configVersionLongCode
	 * @return boolean
	 */
	@Override
	public boolean isUnchanged(String oldCompareStr, int configVersionLongCode) {
		// With no stored string the node always counts as changed.
		if (oldCompareStr == null) {
			Logger2.warn("Lottie", "Component is old empty");
			return false;
		}
		//这里做一个log的打印
		Logger2.debug("Lottie", () -> describeOld(oldCompareStr));
		Logger2.debug("Lottie", () -> describeNew());

		// TextUtils.equals treats two equal strings as unchanged; any difference in the fields
		// listed in describeFull counts as a change.
		boolean isNotChange = TextUtils.equals(oldCompareStr, describeFull());

		Logger2.debug("Lottie", () -> describeNotChanged(isNotChange));


		return isNotChange;
	}

	private static String describeOld(String oldCompareStr) {
		return "lottieData old = " + oldCompareStr;
	}


	private String describeNew() {
		return "lottieData new = " + describeFull();
	}


	private static String describeNotChanged(boolean cc) {
		return "lottieData isNotChange = " + cc;
	}

	/**
	 * isReady
	 *
	 * @return boolean
	 */
	public boolean isReady() {
		return ready;
	}

	/**
	 * setAutoplay
	 *
	 * @param autoplay autoplay
	 */
	public void setAutoplay(String autoplay) {
		this.autoplay = autoplay;
	}

	/**
	 * setLoop
	 *
	 * @param loop loop
	 */
	public void setLoop(String loop) {
		this.loop = loop;
	}
}
