/*
 * Groups up to one image, one Lottie and one widget component for a single picture slot, and
 * tracks which of them is shown. setComponent stores a component by its runtime type and, when it
 * is shown, hides the other two. getShownComponent and refreshShown then read the shown flags in
 * the fixed order image, Lottie, widget.
 */
package com.oplus.ule.lite.components;

/**
 * 【图片信息类】
 * 一个大图片，它可能包含 3 种类型：ImageData、LottieData、WidgetData
 */
public class PictureData {
	private ImageComponent imageData;
	private LottieComponent lottieData;
	private WidgetComponent widgetData;

	// 默认为 true
	private boolean shown = true;

	public String describe() {
		// Stays empty when no component is shown.
		String desc = "";
		Component component = this.getShownComponent();
		if (component != null) {
			desc = "PictureInfo{" +
					"nodeId=" + component.nodeId +
					", type=" + component.type +
					", shown=" + component.shown +
					'}';
		}
		return desc;
	}

	public ImageComponent getImageData() {
		return imageData;
	}

	public LottieComponent getLottieData() {
		return lottieData;
	}

	/**
	 * 核心逻辑：
	 * 设置关联的信息行，三者只能选 1。设置某一个包含数据的信息行，则其它两个的展示属性为 false！
	 * @param component 共享的关联信息行
	 * @return 本身，组件为 null 时返回 null
	 */
	public PictureData setComponent(Component component) {
		if (component == null) {
			return null;
		}
		// A component of any other type is stored nowhere, but this is still returned.
		if (component instanceof ImageComponent) {
			imageData = (ImageComponent) component;
			// A component that is not shown is stored without touching the others, so an earlier
			// shown one stays visible.
			if (component.isShown()) {
				// 当前组件展示时，隐藏其它两个
				if (lottieData != null) {
					lottieData.setShown(false);
				}
				if (widgetData != null) {
					widgetData.setShown(false);
				}
			}
		} else if (component instanceof LottieComponent) {
			lottieData = (LottieComponent) component;
			if (component.isShown()) {
				if (imageData != null) {
					imageData.setShown(false);
				}
				if (widgetData != null) {
					widgetData.setShown(false);
				}
			}
		} else if (component instanceof WidgetComponent) {
			widgetData = (WidgetComponent) component;
			if (component.isShown()) {
				if (imageData != null) {
					imageData.setShown(false);
				}
				if (lottieData != null) {
					lottieData.setShown(false);
				}
			}
		}
		return this;
	}

	public Component getShownComponent() {
		// If several are shown, e.g. through the plain setters, the image wins over Lottie, and
		// Lottie over the widget.
		if (imageData != null && imageData.isShown()) {
			return imageData;
		}
		if (lottieData != null && lottieData.isShown()) {
			return lottieData;
		}
		if (widgetData != null && widgetData.isShown()) {
			return widgetData;
		}
		return null;
	}

	public ImageComponent getShownImage() {
		Component component = getShownComponent();
		if (component instanceof ImageComponent) {
			return (ImageComponent) component;
		}
		return null;
	}

	public WidgetComponent getWidgetData() {
		return widgetData;
	}

	public boolean refreshShown() {
		// With no component at all, the slot is hidden.
		if ((imageData == null) && (lottieData == null) && (widgetData == null)) {
			shown = false;
			return shown;
		}
		boolean isImageShow = imageData != null && imageData.isShown();
		boolean isLottieShow = lottieData != null && lottieData.isShown();
		boolean isWidgetShow = widgetData != null && widgetData.isShown();
		shown = isImageShow || isLottieShow || isWidgetShow;
		return shown;
	}

	/**
	 * Unlike setComponent, the plain setters do not hide the other components.
	 */
	public void setImageData(ImageComponent imageData) {
		this.imageData = imageData;
	}

	public void setLottieData(LottieComponent lottieData) {
		this.lottieData = lottieData;
	}

	public void setWidgetData(WidgetComponent widgetData) {
		this.widgetData = widgetData;
	}

	@Override
	public String toString() {
		return "PictureData{" +
				"bitmap=" + imageData +
				", lottieData=" + lottieData +
				", widgetData=" + widgetData +
				", isShown=" + shown +
				'}';
	}
}
