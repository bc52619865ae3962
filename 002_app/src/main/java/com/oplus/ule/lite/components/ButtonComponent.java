/*
 * Holds the attributes of one button. applyAttribute maps each name and value pair onto a field:
 * colors go through ViewStyleUtils with the current context and dark mode, flags through
 * Boolean.parseBoolean, and gaps through parseGaps. The getters then work out what to draw.
 * getColor, getBgColor and getBgColorOn take the dark variant only in dark mode and only when it
 * is nonzero. getDisplayIcon picks an icon from the button type and its disabled and checked
 * state. describeFull builds the string that isUnchanged compares with a previously stored one.
 */
package com.oplus.ule.lite.components;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.card.Logger2;
import app.card.ViewStyleUtils;

import java.util.Arrays;
import java.util.Objects;

/**
 * 按钮类
 */
public class ButtonComponent extends Component {
	private static final String OLD_TAG = "Button";
	private int color;
	/**
	 * Dark-mode override for color. getColor uses it only while darkMode is true and the value is
	 * nonzero, so 0 means no override.
	 */
	private int darkColor;
	private Bitmap iconBitmap;
	private String title = null;
	private Bitmap iconOnBitmap;
	private Bitmap iconOffBitmap;
	private Bitmap iconDisableBitmap;
	private int bgColor;
	/**
	 * Dark-mode override for bgColor, with the same rule: 0 falls back to bgColor.
	 */
	private int darkBgColor;
	//按钮类型，默认为capsule
	private String buttonType = "capsule";
	//是否底部文字，默认为false
	private boolean bottomText = false;
	//AOD模式下的效果，默认mask
	private  ButtonStyle aodModeStyle = ButtonStyle.MASK;

	//动画是否循环播放，默认不循环播放
	private boolean animLoop = false;
	private String transitionOn;
	private String transitionOff;
	/**
	 * Together with buttonType "toggle", disabled and checked choose the icon in getDisplayIcon.
	 */
	private boolean disabled;
	private boolean checked;
	//图标资源
	private String iconOnRes;
	private String aodIconRes;
	private String iconOffRes;
	private String iconDisableRes;
	private String iconRes;
	private String lottieIcon;

	//抽屉按钮边框颜色
	private int borderColor = ViewStyleUtils.parseColor("#40FFFFFF", context);
	//抽屉按钮文字字号，默认为14
	private int fontSize = 14;
	//胶囊按钮图标宽
	private int iconWidth = 24;
	//胶囊按钮图标高
	private int iconHeight = 24;
	//胶囊按钮文字距离底部距离
	private int textPaddingBottom = 0;
	//抽屉按钮激活状态背景色
	private int bgColorOn = ViewStyleUtils.parseColor("#40FFFFFF", context);
	/**
	 * Stays 0 unless set, and then getBgColorOn returns bgColorOn even in dark mode.
	 */
	private int darkBgColorOn;
	private boolean iconOnRight;
	/**
	 * Holds either exactly three ints parsed by parseGaps or null.
	 */
	private int[] capsuleGaps;
	private String direction;
	/** The title scrolls as a marquee when it is cut off. */
	private boolean marquee;

	/**
	 * 按钮样式
	 */
	public enum ButtonStyle {
		/**
		 * 无样式 none
		 */
		NONE("none"),
		/**
		 * 按钮跟随容器背景层变化 mask
		 */
		MASK("mask"),
		/**
		 * 显示20%透明度白色的图形层 alpha20
		 */
		ALPHA20("alpha20");
		/**
		 * The attribute string that fromValue matches against, e.g. "alpha20".
		 */
		private final String value;

		ButtonStyle(String value) {
			this.value = value;
		}

		/**
		 * fromValue
		 *
		 * @param value value
		 * @return ButtonStyle
		 */
		public static ButtonStyle fromValue(String value) {
			// Matching is exact and case-sensitive through Objects.equals, so "alpha20" gives
			// ALPHA20, while "Alpha20", an unknown string or null all fall through to MASK.
			for (ButtonStyle style : ButtonStyle.values()) {
				if (Objects.equals(style.value, value)) {
					return style;
				}
			}
			//默认值
			return MASK;
		}
	}

	/**
	 * 构造方法
	 *
	 * @param nodeId   nodeId
	 * @param level    level
	 * @param darkMode darkMode
	 */
	public ButtonComponent(int nodeId, String level, boolean darkMode) {
		super(nodeId, level, darkMode);
	}

	public boolean isMarqueeEnabled() {
		return marquee;
	}

	@Override
	protected boolean applyAttribute(String attributeName, String attributeValue) {
		// Unrecognised names reach default and are ignored. If a name repeats, the last value wins
		// because each case just overwrites its field.
		switch (attributeName) {
			case "type":
				buttonType = attributeValue;
				break;
			case "icon":
				iconRes = attributeValue;
				break;
			case "lottieIcon":
				lottieIcon = attributeValue;
				break;
			case "aodIcon":
				aodIconRes = attributeValue;
				break;
			case "color":
				// Colors are resolved as they are parsed, using the context and darkMode that are
				// current at that moment.
				color = ViewStyleUtils.parseColorWithContext(attributeValue, context, darkMode);
				break;
			case "darkColor":
				darkColor = ViewStyleUtils.parseColorWithContext(attributeValue, context, darkMode);
				break;
			case "bgColor":
			// Both spellings set the same field.
			case "bg-color":
				bgColor = ViewStyleUtils.parseColorWithContext(attributeValue, context, darkMode);
				break;
			case "bgColorOn":
				bgColorOn = ViewStyleUtils.parseColorWithContext(attributeValue, context, darkMode);
				break;
			case "darkBgColor":
				darkBgColor = ViewStyleUtils.parseColorWithContext(attributeValue, context, darkMode);
				break;
			case "darkBgColorOn":
				darkBgColorOn = ViewStyleUtils.parseColorWithContext(attributeValue, context, darkMode);
				break;
			case "checked":
				checked = Boolean.parseBoolean(attributeValue);
				break;
			case "disabled":
				disabled = Boolean.parseBoolean(attributeValue);
				break;
			case "iconOn":
				iconOnRes = attributeValue;
				break;
			case "iconOff":
				iconOffRes = attributeValue;
				break;
			case "iconDisabled":
				iconDisableRes = attributeValue;
				break;
			case "capsuleIconLoop":
				//判断是否循环播，默认不循环播放
				animLoop = Boolean.parseBoolean(attributeValue);
				break;
			case "transitionOn":
				transitionOn = attributeValue;
				break;
			case "transitionOff":
				transitionOff = attributeValue;
				break;
			case "borderColor":
				borderColor = ViewStyleUtils.parseColorWithContext(attributeValue, context, darkMode);
				break;
			case "marquee":
				marquee = Boolean.parseBoolean(attributeValue);
				break;
			case "iconOnRight":
				iconOnRight = Boolean.parseBoolean(attributeValue);
				break;
			case "capsuleGaps":
				// On any format error parseGaps also clears a value set by an earlier capsuleGaps
				// attribute.
				parseGaps(attributeValue);
				break;
			case "aodModeStyle":
				aodModeStyle = ButtonStyle.fromValue(attributeValue);
				break;
			case "textPaddingBottom":
				try {
					// A value that is not a plain integer, e.g. "8px", logs a warning and resets
					// the padding to 0 instead of keeping an earlier value.
					textPaddingBottom = Integer.parseInt(attributeValue);
				} catch (Exception e) {
					Logger2.warn("Button", "Invalid textPaddingBottom: " + attributeValue);
					textPaddingBottom = 0;
				}
				break;
			case "direction":
				direction = attributeValue;
				break;
			default:
				break;
		}
		// Returns false for every name, recognised or not.
		return false;
	}

	/**
	 * getDisableDescribe
	 *
	 * @return String
	 */
	public String describeDisabled() {
		return "Button{" +
				"buttonType='" + buttonType + ", disable=" + disabled +
				'}';
	}

	@Override
	public String describeFull() {
		// isUnchanged compares against exactly this string, so only fields listed here decide
		// whether the button counts as changed. Fields left out, such as bottomText or title,
		// never make it differ.
		return "Button{" +
				"buttonType='" + buttonType +
				", value='" + value +
				", color=" + color +
				", darkColor=" + darkColor +
				", bgColor=" + bgColor +
				", darkBgColor=" + darkBgColor +
				", mAnimLoop=" + animLoop +
				", iconRes='" + iconRes +
				", aodIconRes='" + aodIconRes +
				", lottieIcon='" + getLottieIcon() +
				", disable=" + disabled +
				", checked=" + checked +
				", iconOnRes='" + iconOnRes +
				", iconOffRes='" + iconOffRes +
				", iconDisableRes='" + iconDisableRes +
				", transitionOff='" + transitionOff +
				", transitionOn='" + transitionOn +
				", shown=" + shown +
				", borderColor: " + getBorderColor() +
				", bgColorOn: " + getBgColorOn() +
				", darkBgColorOn: " + getDarkBgColorOn() +
				", iconOnRight=" + iconOnRight +
				", capsuleGaps=" + Arrays.toString(capsuleGaps) +
				", aodModeStyle=" + aodModeStyle +
				", fontSize=" + getFontSize() +
				", iconWidth=" + getIconWidth() +
				", iconHeight=" + getIconHeight() +
				", textPaddingBottom=" + getTextPaddingBottom() +
				", marquee=" + marquee +
				", direction=" + direction +
				'}';
	}

	/**
	 * describeShort
	 *
	 * @return String
	 */
	@Override
	public String describeShort() {
		// Only the "circle" type gets this compact form; every other type returns the full
		// toString.
		if (TextUtils.equals(buttonType, "circle")) {
			return "Button {" +
					"color=" + color +
					", icon=" + iconRes +
					", lottieIcon=" + lottieIcon +
					'}';
		} else {
			return toString();
		}
	}

	/**
	 * getDescribe
	 *
	 * @return String
	 */
	public String describeShown() {
		return "Button{" +
				"buttonType='" + buttonType +
				", shown=" + shown +
				'}';
	}

	/**
	 * getDisplayIconRes
	 *
	 * @return String
	 */
	public String getDisplayIconRes() {
		return iconRes;
	}

	public String getLottieIcon() {

		return lottieIcon;
	}

	/**
	 * button may have a baseColor and bgColor, the color and bgcolor could be control by
	 * its variables e.g. darkColor, checked etc.
	 *
	 * @return 颜色色值
	 */
	public int getBaseColor() {
		return color;
	}

	/**
	 * get icon if the button is on, if button not have icon, it will return null
	 *
	 * @return String
	 */
	public String getIconOnRes() {

		return iconOnRes;
	}

	/**
	 * get icon if the button is off, if button not have icon, it will return null
	 *
	 * @return String
	 */
	public String getIconOffRes() {
		return iconOffRes;
	}

	/**
	 * get icon if the button is disabled, if button not have disabled icon, it will return null
	 *
	 * @return String
	 */
	public String getIconDisableRes() {

		return iconDisableRes;
	}

	/**
	 * 字符化
	 *
	 * @return String
	 */
	@Override
	public String toString() {
		return "Button{" +
				"buttonType='" + buttonType + '\'' +
				", icon=" + iconBitmap +
				", title='" + title + '\'' +
				", color=" + color +
				", darkColor=" + darkColor +
				", checked=" + checked +
				", transitionOn='" + transitionOn + '\'' +
				", transitionOff='" + transitionOff + '\'' +
				", disable=" + disabled +
				", bgColor=" + bgColor +
				", darkBgColor=" + darkBgColor +
				", iconOn=" + iconOnBitmap +
				", iconOff=" + iconOffBitmap +
				", iconDisable=" + iconDisableBitmap +
				", isBottomText=" + bottomText +
				", iconOnRes='" + iconOnRes + '\'' +
				", aodIconRes='" + aodIconRes + '\'' +
				", iconOffRes='" + iconOffRes + '\'' +
				", iconDisableRes='" + iconDisableRes + '\'' +
				", iconRes='" + iconRes + '\'' +
				", nodeId=" + nodeId +
				", level='" + level + '\'' +
				", type='" + type + '\'' +
				", value='" + value + '\'' +
				", shown=" + shown +
				", mAnimLoop=" + animLoop +
				", voiceLabel=" + voiceLabel +
				", lottieIcon=" + lottieIcon +
				", iconOnRight=" + iconOnRight +
				", aodModeStyle=" + aodModeStyle +
				", fontSize=" + fontSize +
				", iconWidth=" + iconWidth +
				", iconHeight=" + iconHeight +
				", textPaddingBottom=" + textPaddingBottom +
				", aodModeStyle=" + aodModeStyle +
				'}';
	}

	/**
	 * compareWith
	 *
	 * @param oldCompareStr         oldCompareStr
	 * @param configVersionLongCode configVersionLongCode
	 * @return boolean
	 */
	@Override
	public boolean isUnchanged(String oldCompareStr, int configVersionLongCode) {
		// With no stored string the button always counts as changed.
		if (oldCompareStr == null) {
			Logger2.warn("Button", "oldCompareStr empty");
			return false;
		}
		return TextUtils.equals(oldCompareStr, describeFull());
	}

	/**
	 * getDisplayIcon
	 *
	 * @return 图标
	 */
	public String getDisplayIcon() {
		// For "toggle": disabled wins first, then checked chooses the on icon, otherwise the off
		// icon. E.g. disabled=true with no iconDisabled gives iconOnRes, and disabled=false,
		// checked=false gives iconOffRes. Every other type uses iconRes.
		if (getButtonType().equals("toggle")) {
			if (isDisabled()) {
				if (getIconDisableRes() != null) {
					return getIconDisableRes();
				} else {
					return getIconOnRes();
				}
			} else if (isChecked()) {
				return getIconOnRes();
			} else {
				return getIconOffRes();
			}
		} else {
			return getDisplayIconRes();
		}
	}

	/**
	 * 判断是否底部文字
	 *
	 * @return boolean
	 */
	public boolean isBottomText() {
		return bottomText;
	}

	public void setBottomText(boolean isBold) {
		this.bottomText = isBold;
	}

	public boolean isAnimLoop() {
		return animLoop;
	}

	/**
	 * isDisabled
	 *
	 * @return boolean
	 */
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * isChecked
	 *
	 * @return boolean
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * getButtonType
	 *
	 * @return String
	 */
	public String getButtonType() {
		return buttonType;
	}

	public String getTransitionOn() {
		return transitionOn;
	}

	public String getTransitionOff() {
		return transitionOff;
	}

	public int getColor() {
		// E.g. darkMode true with darkColor 0 returns color, and darkMode false returns color
		// whatever darkColor holds.
		if (darkColor != 0 && darkMode) {
			return darkColor;
		} else {
			return color;
		}
	}

	public int getBgColor() {
		if (darkBgColor != 0 && darkMode) {
			return darkBgColor;
		} else {
			return bgColor;
		}
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getBgColorOn() {

		// Same choice as getBgColor, applied to the activated background: dark value only when
		// darkMode is set and it is nonzero.
		return darkBgColorOn != 0 && darkMode ? darkBgColorOn : bgColorOn;
	}

	/**
	 * 获取深色模式下抽屉按钮激活状态背景色
	 *
	 * @return int
	 */
	public int getDarkBgColorOn() {

		return darkBgColorOn;
	}

	/**
	 * isIconOnRight
	 *
	 * @return boolean
	 */
	public boolean isIconOnRight() {
		return iconOnRight;
	}

	/**
	 * getCapsuleGaps
	 *
	 * @return int[]
	 */
	public int[] getCapsuleGaps() {
		return capsuleGaps;
	}

	/**
	 * getFontSize
	 *
	 * @return int
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * setFontSize
	 *
	 * @param fontSize fontSize
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * getIconWidth
	 *
	 * @return int
	 */
	public int getIconWidth() {
		return iconWidth;
	}

	/**
	 * setIconWidth
	 *
	 * @param iconWidth iconWidth
	 */
	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	/**
	 * getIconHeight
	 *
	 * @return int
	 */
	public int getIconHeight() {
		return iconHeight;
	}

	/**
	 * setIconHeight
	 *
	 * @param iconHeight iconHeight
	 */
	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	/**
	 * getTextPaddingBottom
	 *
	 * @return int
	 */
	public int getTextPaddingBottom() {
		return textPaddingBottom;
	}

	/**
	 * getAodModeStyle
	 *
	 * @return ButtonStyle
	 */
	public ButtonStyle getAodModeStyle() {
		return aodModeStyle;
	}

	/**
	 * 获取按钮aod资源
	 *
	 * @return aodIconRes
	 */
	public String getAodIconRes() {

		return aodIconRes;
	}

	private void parseGaps(String gaps) {
		// The value must be bracketed, e.g. "[4,8,4]". Anything else clears capsuleGaps and logs
		// an error.
		if (!(gaps.startsWith("[") && gaps.endsWith("]"))) {
			capsuleGaps = null;
			Logger2.error(OLD_TAG, "gaps must startWith [ and endWith ]");
			return;
		}
		// "[4,8,4]" becomes "4,8,4" and splits into three parts. "[]" yields a single empty part
		// and fails the count check below.
		String[] split = gaps.substring(1, gaps.length() - 1).split(",");
		if (split.length != 3) {
			capsuleGaps = null;
			Logger2.error(OLD_TAG, "gaps size must 3");
			return;
		}
		int[] result = new int[3];
		boolean hasError = false;
		// Every part is tried before deciding. Integer.parseInt does not trim, so "[4, 8, 4]"
		// fails on " 8" and the whole array is discarded.
		for (int i = 0; i < split.length; i++) {
			try {
				result[i] = Integer.parseInt(split[i]);
			} catch (Exception e) {
				hasError = true;
			}
		}
		if (hasError) {
			capsuleGaps = null;
			Logger2.error(OLD_TAG, "gaps format error:" + gaps);
		} else {
			// Only a fully parsed array replaces the field, so capsuleGaps is never partly filled.
			capsuleGaps = result;
		}
	}

	/**
	 * getDirection
	 *
	 * @return String
	 */
	public String getDirection() {
		return direction;
	}

}
