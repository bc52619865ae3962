/*
 * Makes a view behave as a tap-only button inside a scrollable parent. On press it stops the
 * parent from intercepting. Once the finger drifts past a small slop, it hands the gesture back
 * and suppresses the click. The start point and the move flag are locals captured by the listener,
 * so each call keeps its own state.
 */
@file:JvmName("MusicButtonBinder")

package app.widget.card

import android.view.MotionEvent
import android.view.View
import app.card.Logger2
import app.ui.base.pxToDp
import kotlin.math.abs

fun View.attachTouchListener() {
    var mStartX = 0f
    var mStartY = 0f
    var isMove = false
    val touchSlop = pxToDp(3, context)
    setOnTouchListener(object : View.OnTouchListener {
        override fun onTouch(v: View?, e: MotionEvent?): Boolean {
            when (e?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Claiming the gesture on press keeps a scrolling parent from stealing the
                    // first moves.
                    parent.requestDisallowInterceptTouchEvent(true)
                    mStartX = e.x
                    mStartY = e.y
                    isMove = false
                    v?.isPressed = true
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    val distanceX: Float = abs(mStartX - e.x)
                    val distanceY: Float = abs(mStartY - e.y)
                    // Either axis alone is enough: with a slop of 3, a drift of 4 in x and 0 in y
                    // counts as a move.
                    if (distanceX > touchSlop || distanceY > touchSlop) {
                        Logger2.trace("MusicButton") { "isMove" }
                        // Returning control lets the parent scroll. If it then intercepts, this
                        // view gets ACTION_CANCEL, which the else branch handles.
                        parent.requestDisallowInterceptTouchEvent(false)
                        isMove = true
                        return false
                    }
                    return true
                }

                MotionEvent.ACTION_UP -> {
                    Logger2.trace("MusicButton") { "action_up, isMove:$isMove" }
                    parent.requestDisallowInterceptTouchEvent(true)
                    // A release after any move is treated as a drag, so no click fires.
                    if (!isMove) {
                        v?.performClick()
                    }
                    v?.isPressed = false
                    return true
                }

                else -> {
                    // This covers ACTION_CANCEL and other actions: the pressed state is cleared
                    // and no click is sent.
                    parent.requestDisallowInterceptTouchEvent(true)
                    v?.isPressed = false
                    return true
                }
            }
        }

    })
}
