/*
 * Holds integer arrays of attribute ids for custom views, together with int constants that give
 * each attribute's position within the array of the same prefix. A view that reads styled
 * attributes with one of these arrays gets values back in array order, so it looks each one up by
 * its index constant. Each constant must therefore match its attribute's position in the array.
 * Within every group, the constants follow the attribute names in character order.
 */
package com.oplus.ule.lite;

public final class R$styleable {
    /**
     * Five ids; the AudioVisualizeView_ constants number them 0 to 4 in this order.
     */
    public static final int[] AudioVisualizeView = {-2147220089, -2147220088, -2147220087, -2147220086, -2147220085};
    public static final int AudioVisualizeView_visualize_color = 0;
    public static final int AudioVisualizeView_visualize_count = 1;
    public static final int AudioVisualizeView_visualize_item_margin = 2;
    public static final int AudioVisualizeView_visualize_orientation = 3;
    public static final int AudioVisualizeView_visualize_ratio = 4;
    /**
     * Six ids read at indices 0 to 5; icon_Height and icon_Width come before the four
     * text_padding_ entries because of name order.
     */
    public static final int[] ButtonView = {-2147220692, -2147220691, -2147220171, -2147220170, -2147220169, -2147220168};
    public static final int ButtonView_icon_Height = 0;
    public static final int ButtonView_icon_Width = 1;
    public static final int ButtonView_text_padding_bottom = 2;
    public static final int ButtonView_text_padding_end = 3;
    public static final int ButtonView_text_padding_start = 4;
    public static final int ButtonView_text_padding_top = 5;
    public static final int[] Card3DImageView = {-2147221405, -2147221403, -2147220355, -2147220341};
    public static final int Card3DImageView_bitmapHeight = 0;
    public static final int Card3DImageView_bitmapWidth = 1;
    public static final int Card3DImageView_radius = 2;
    public static final int Card3DImageView_roundColor = 3;
    /**
     * Each one-entry array, such as this one, has a single constant equal to 0.
     */
    public static final int[] CustomMarqueeView = {-2147220410};
    public static final int CustomMarqueeView_orientation = 0;
    public static final int[] CustomView = {-2147221407, -2147221406, -2147221404, -2147220868, -2147220865, -2147220864, -2147220863, -2147220860};
    public static final int CustomView_bitmap = 0;
    public static final int CustomView_bitmapDotDistance = 1;
    public static final int CustomView_bitmapSize = 2;
    public static final int CustomView_dotBitmapRadius = 3;
    public static final int CustomView_dotColor1 = 4;
    public static final int CustomView_dotColor2 = 5;
    public static final int CustomView_dotColor3 = 6;
    public static final int CustomView_dotDistance = 7;
    public static final int[] DotLineView = {-2147221208};
    public static final int DotLineView_control_height = 0;
    /**
     * Character order puts dotCount, dotRadius and dotSpacing first, then dot_one_color,
     * dot_three_color and dot_two_color at 3, 4 and 5, so dot_two_color is last.
     */
    public static final int[] DotView = {-2147220861, -2147220858, -2147220854, -2147220852, -2147220851, -2147220850};
    public static final int DotView_dotCount = 0;
    public static final int DotView_dotRadius = 1;
    public static final int DotView_dotSpacing = 2;
    public static final int DotView_dot_one_color = 3;
    public static final int DotView_dot_three_color = 4;
    public static final int DotView_dot_two_color = 5;
    public static final int[] KeepCenterChildMinWidthLayout = {-2147221352};
    public static final int KeepCenterChildMinWidthLayout_centerMinWidth = 0;
    public static final int[] LiteWidgetTemplateView = {-2147221336, -2147221335};
    public static final int LiteWidgetTemplateView_child_Height = 0;
    public static final int LiteWidgetTemplateView_child_Width = 1;
    public static final int[] MarqueeEffectTextView = {-2147220275};
    public static final int MarqueeEffectTextView_style = 0;
    public static final int[] TemplateViewSwitcher = {-2147220515};
    public static final int TemplateViewSwitcher_mType = 0;
    /**
     * The circleProgress index constants are declared before their array; declaration order has no
     * effect on their values, which run 0 to 10 against the eleven ids below.
     */
    public static final int circleProgress_circle_center_color = 0;
    public static final int circleProgress_circle_color = 1;
    public static final int circleProgress_circle_img = 2;
    public static final int circleProgress_circle_isAnimation = 3;
    public static final int circleProgress_circle_max = 4;
    public static final int circleProgress_circle_progress = 5;
    public static final int circleProgress_circle_progress_color = 6;
    public static final int circleProgress_circle_text_color = 7;
    public static final int circleProgress_circle_text_isBold = 8;
    public static final int circleProgress_circle_text_size = 9;
    public static final int circleProgress_circle_width = 10;
    public static final int[] circleProgress = {-2147221311, -2147221310, -2147221309, -2147221308, -2147221307, -2147221306, -2147221305, -2147221304, -2147221303, -2147221302, -2147221301};

    /**
     * The private constructor blocks instances; the class has only static constants.
     */
    private R$styleable() {}
}
