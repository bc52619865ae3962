/*
 * Lets RecyclerView's DiffUtil match calendar events between an old and a new list and decide
 * which rows to redraw. DiffUtil first calls areItemsTheSame, which pairs rows by uniqueId(). For
 * matched pairs it then calls areContentsTheSame, which walks a fixed list of displayed fields and
 * reports a change at the first one that differs. getChangePayload always returns null, so every
 * content change rebinds the whole row. Each debug message is built only after
 * AppLogger.logcatPrinter.shouldPrint approves the DEBUG level for this tag.
 */
package com.garsatia.teltavel.calendarui.adapter

import android.util.Log
import androidx.recyclerview.widget.DiffUtil
import app.log.AppLogger
import calendar.CalendarTask
import calendar.CalendarEvent

/**
 * 日历日程的 DiffUtil 回调实现。
 * 用于在 [oldList] 与 [newList] 之间进行差异计算，帮助 RecyclerView 执行局部刷新动画。
 *
 * @param oldList 旧数据列表（用于比对）。
 * @param newList 新数据列表（用于比对）。
 */
class CalendarDiffCallback(
    internal val oldList: List<CalendarEvent>, internal val newList: List<CalendarEvent>
) : DiffUtil.Callback() {

    /**
     * Both sizes come straight from the constructor lists, which are held by reference, so those
     * lists must not be modified while DiffUtil is computing.
     */
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * Returning null makes DiffUtil report a change without a payload, so onBindViewHolder redraws
     * the full row instead of patching part of it.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        //目前没有实现 payload 的局部刷新（所有变更按 areItemsTheSame 与 areContentsTheSame 决定整项刷新）
        return null
    }

    /**
     * 判断“是否为同一条目”，用于识别同一项的插入/删除/移动。
     * 通过 `uniqueId` 判断。
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        // Identity rests only on uniqueId(). Two events with the same id at old position 3 and new
        // position 5 count as one item moved, while an event whose id changes counts as a removal
        // plus an insertion.
        val isSame = oldItem.uniqueId() == newItem.uniqueId()

        // The string template, with its extra uniqueId() calls, is evaluated only when shouldPrint
        // returns true, so the check keeps the message from being built on every comparison.
        if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(
                TAG,
                "areItemsTheSame: oldPos=$oldItemPosition, newPos=$newItemPosition, oldId=${oldItem.uniqueId()}, newId=${newItem.uniqueId()}, isSame=$isSame",
                false, "", false, 1, false, null
            )
        }

        // 判断是否为同一项，通过比较实体的唯一ID
        return isSame
    }

    /**
     * 判断“同一条目内容是否未变化”。
     * 当未返回 true 时，RecyclerView 会对该项进行重绘。
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]


        // The branches are tested top to bottom and the first differing field decides. If both
        // title and begin changed, only the title branch runs, so only the title change is logged.
        val isEntityChanged = when {
            oldItem.uniqueId() != newItem.uniqueId() -> {
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG,
                        "isEntityChanged: uniqueId mismatch (old=${oldItem.uniqueId()}, new=${newItem.uniqueId()})",
                        false, "", false, 1, false, null
                    )
                }
                true
            }

            oldItem.title != newItem.title -> {
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG, "isEntityChanged: title changed (old=${oldItem.title}, new=${newItem.title})",
                        false, "", false, 1, false, null
                    )
                }
                true
            }

            // begin and end are compared with !=, which calls equals, so a change in either time
            // bound redraws the row.
            oldItem.begin != newItem.begin -> {
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG, "isEntityChanged: begin changed (old=${oldItem.begin}, new=${newItem.begin})",
                        false, "", false, 1, false, null
                    )
                }
                true
            }

            oldItem.end != newItem.end -> {
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG, "isEntityChanged: end changed (old=${oldItem.end}, new=${newItem.end})",
                        false, "", false, 1, false, null
                    )
                }
                true
            }

            // Both color and bgColor are checked, so a change to either one alone marks the row as
            // changed.
            oldItem.color != newItem.color -> {
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG, "isEntityChanged: color changed (old=${oldItem.color}, new=${newItem.color})",
                        false, "", false, 1, false, null
                    )
                }
                true
            }

            oldItem.bgColor != newItem.bgColor -> {
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG, "isEntityChanged: bgColor changed (old=${oldItem.bgColor}, new=${newItem.bgColor})",
                        false, "", false, 1, false, null
                    )
                }
                true
            }

            oldItem.isAllDay != newItem.isAllDay -> {
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG, "isEntityChanged: isAllDay changed (old=${oldItem.isAllDay}, new=${newItem.isAllDay})",
                        false, "", false, 1, false, null
                    )
                }
                true
            }

            oldItem.isDoing != newItem.isDoing -> {
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG, "isEntityChanged: isDoing changed (old=${oldItem.isDoing}, new=${newItem.isDoing})",
                        false, "", false, 1, false, null
                    )
                }
                true
            }

            oldItem.description != newItem.description -> {
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG,
                        "isEntityChanged: description changed (old=${oldItem.description}, new=${newItem.description})",
                        false, "", false, 1, false, null
                    )
                }
                true
            }

            (oldItem is CalendarTask) && (newItem is CalendarTask) && oldItem.isExpired != newItem.isExpired -> {
                // isExpired is compared only when both items are CalendarTask. If either item is
                // another type, this check is skipped.
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG,
                        "isEntityChanged: isExpired changed for todo (old=${oldItem.isExpired}, new=${newItem.isExpired})",
                        false, "", false, 1, false, null
                    )
                }
                true
            }

            else -> {
                // Only the fields listed above are compared. A property shown in the row but
                // missing here would change without a redraw, so a newly displayed field needs its
                // own branch.
                false
            }
        }


        // Logged only when every compared field matched. Each comparison therefore emits either
        // this line, or one change line plus the summary line below.
        if (!isEntityChanged) {
            if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(
                    TAG, "isEntityChanged: no change detected for entity uniqueId=${oldItem.uniqueId()}",
                    false, "", false, 1, false, null
                )
            }
        }
        // Inverted because DiffUtil expects true when contents are equal; true means no change
        // notification is sent for this row.
        val isSame = !isEntityChanged
        if (!isSame) {
            if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(
                    TAG,
                    "areContentsTheSame: content changed at oldPos=$oldItemPosition, newPos=$newItemPosition, id=${oldItem.uniqueId()}",
                    false, "", false, 1, false, null
                )
            }
        }
        return isSame
    }


    /**
     * The tag is used by every log call in this class and is also the key passed to shouldPrint.
     */
    private companion object {
        private const val TAG = "CalendarDiffCallback"
    }
}
