/*
 * Copies the card code's layout resource ids into constants of one holder. Each field holds
 * exactly the id of the R.layout entry it is set from.
 */
package app.card;

/** The card library's layouts, under the names its code uses. */
public final class LayoutRes {
    /**
     * Private and empty, so the class is never instantiated and only holds constants.
     */
    private LayoutRes() {
    }

    /**
     * The one-letter fields point at the layouts n, m, o, p and q, under the same letters.
     */
    public static final int N = R.layout.n;
    public static final int barrier_cross_fade = R.layout.barrier_cross_fade;
    /**
     * A camel case field reads the snake case resource, so capsuleButtonHorizontal holds
     * capsule_button_horizontal. Fields such as barrier_cross_fade keep the resource name
     * unchanged.
     */
    public static final int capsuleButtonHorizontal = R.layout.capsule_button_horizontal;
    public static final int capsuleButtonVertical = R.layout.capsule_button_vertical;
    public static final int capsuleLockscreen = R.layout.capsule_lockscreen;
    public static final int capsuleStatusBar = R.layout.capsule_status_bar;
    public static final int card_template_general = R.layout.card_template_general;
    public static final int constraint_switcher = R.layout.constraint_switcher;
    public static final int crossFadeCard = R.layout.cross_fade_card;
    public static final int cute_progress = R.layout.cute_progress;
    /**
     * divGroup and divGroupView are two separate layouts, as are fadeSwitcher and
     * fadeSwitcherCard, so their ids are not interchangeable.
     */
    public static final int divGroup = R.layout.div_group;
    public static final int divGroupView = R.layout.div_group_view;
    public static final int dot_line_view = R.layout.dot_line_view;
    public static final int fadeSwitcher = R.layout.fade_switcher;
    public static final int fadeSwitcherCard = R.layout.fade_switcher_card;
    public static final int fade_switch_trailing = R.layout.fade_switch_trailing;
    public static final int highlight = R.layout.highlight;
    public static final int layout_music = R.layout.layout_music;
    public static final int linear_switch = R.layout.linear_switch;
    public static final int m = R.layout.m;
    public static final int marqueeBanner = R.layout.marquee_banner;
    public static final int marquee_layout = R.layout.marquee_layout;
    public static final int modular = R.layout.modular;
    public static final int multi_params = R.layout.multi_params;
    public static final int music_item = R.layout.music_item;
    public static final int music_swiper_item = R.layout.music_swiper_item;
    public static final int music_template_view = R.layout.music_template_view;
    public static final int o = R.layout.o;
    public static final int p = R.layout.p;
    public static final int paramsItem = R.layout.params_item;
    public static final int q = R.layout.q;
    /**
     * The three secondaryScreenTemplate fields point at distinct resources that differ only by
     * suffix: none, _legacy and _q.
     */
    public static final int secondaryScreenTemplate = R.layout.secondary_screen_template;
    public static final int secondaryScreenTemplateLegacy = R.layout.secondary_screen_template_legacy;
    public static final int secondaryScreenTemplateQ = R.layout.secondary_screen_template_q;
    public static final int seekbarview = R.layout.seekbarview;
    /**
     * templatePhoneGeneral is camel case while template_phone_text and the template_view fields
     * keep snake case. All of them still read their own R.layout entry.
     */
    public static final int templatePhoneGeneral = R.layout.template_phone_general;
    public static final int template_car_travel = R.layout.template_car_travel;
    public static final int template_phone_text = R.layout.template_phone_text;
    public static final int template_view_1x4 = R.layout.template_view_1x4;
    public static final int template_view_phone_graphic = R.layout.template_view_phone_graphic;
    public static final int template_view_phone_travel = R.layout.template_view_phone_travel;
    public static final int trailing_buttons_layout = R.layout.trailing_buttons_layout;
    public static final int view_stub = R.layout.view_stub;
    public static final int waiting_layout = R.layout.waiting_layout;
}
