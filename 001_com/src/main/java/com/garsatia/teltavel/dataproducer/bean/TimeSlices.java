/*
 * Shared TimeSlice constants that cover the day up to hour 24 in three-hour steps from DAWN
 * onward, plus NONE, marked -1, for when no slice matches.
 */
package com.garsatia.teltavel.dataproducer.bean;

import org.jetbrains.annotations.NotNull;

public final class TimeSlices {

    @NotNull
    public static final TimeSlice NONE = new TimeSlice("-1", -1, "NONE", "默认值，表示没有匹配的时间段");

    /**
     * Each second argument equals the end hour named in its description; for example, DAWN spans 4
     * to 6 and passes 6. LATE_NIGHT and LATE_AFTERNOON carry empty descriptions.
     */
    @NotNull
    public static final TimeSlice LATE_NIGHT = new TimeSlice("1", 4, "late_night", "");

    @NotNull
    public static final TimeSlice DAWN = new TimeSlice("2", 6, "dawn", "4 点至 6 点，天刚亮");

    @NotNull
    public static final TimeSlice EARLY_MORNING = new TimeSlice("3", 9, "early_morning", "6 点至 9点，清晨活动时间");

    @NotNull
    public static final TimeSlice LATE_MORNING = new TimeSlice("4", 12, "late_morning", "9 点至 12 点，上班上学时段");

    @NotNull
    public static final TimeSlice EARLY_AFTERNOON = new TimeSlice("5", 15, "early_afternoon", "12 点至 15 点，午后时段");

    @NotNull
    public static final TimeSlice LATE_AFTERNOON = new TimeSlice("6", 18, "late_afternoon", "");

    @NotNull
    public static final TimeSlice EVENING = new TimeSlice("7", 21, "evening", "18 点至 21 点，下班回家时间");

    @NotNull
    public static final TimeSlice NIGHT = new TimeSlice("8", 24, "night", "21 点至 24 点，睡前时段");
}
