/*
 * Lets rows of a recycler view slide left to reveal buttons that the subclass supplies for each
 * position. While a row is dragged, onChildDraw builds that row's buttons once, caches them by
 * position, scales the drag to their total width and draws them in the gap. onSwiped makes that
 * row the open one, keeps its buttons for taps and clears the cache. The touch listener sends taps
 * inside the open row to its buttons; a touch outside queues the row for a redraw, which closes
 * it. buttonWidth must be set, or the rows do not move.
 */
package swipe

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedList

/**
 * Swiping a row to the left keeps it open over the buttons that instantiateUnderlayButton adds; a
 * tap on a button hands it the row's position, a touch on another row closes the open one. The
 * helper attaches itself to the recycler view.
 */
@SuppressLint("ClickableViewAccessibility")
abstract class SwipeHelper(context: Context, private val recyclerView: RecyclerView) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * A button under a swiped row: [color] fills it, with corners of [cornerRadius] px, and the
     * drawable sits in its middle.
     */
    class UnderlayButton(
        context: Context,
        imageResId: Int,
        private val color: Int,
        private val cornerRadius: Int = 0,
        private val clickListener: (Int) -> Unit
    ) {
        /**
         * imageResId must name a drawable that exists, or construction throws.
         */
        private val icon = ContextCompat.getDrawable(context, imageResId)!!
        /**
         * Refreshed on each draw, so a button answers taps only once it has been drawn, and only
         * where it was drawn last.
         */
        private var clickRegion: RectF? = null
        private var position = -1

        fun draw(canvas: Canvas, rect: RectF, position: Int) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = color }
            canvas.drawRoundRect(rect, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
            val left = (rect.centerX() - icon.intrinsicWidth / 2f).toInt()
            val top = (rect.centerY() - icon.intrinsicHeight / 2f).toInt()
            icon.setBounds(left, top, left + icon.intrinsicWidth, top + icon.intrinsicHeight)
            icon.draw(canvas)
            clickRegion = rect
            this.position = position
        }

        /**
         * Returns true only when the tap is inside the button, after calling the listener with the
         * row position saved at draw time.
         */
        fun onClick(x: Float, y: Float): Boolean {
            if (clickRegion?.contains(x, y) != true) return false
            clickListener(position)
            return true
        }
    }

    /**
     * The buttons of the row that is open now; only these receive taps.
     */
    private var buttons: MutableList<UnderlayButton> = mutableListOf()
    /**
     * Buttons per adapter position, made while a drag is being drawn and emptied by each onSwiped.
     */
    private val buttonsBuffer = mutableMapOf<Int, MutableList<UnderlayButton>>()
    /**
     * Positions whose rows must be redrawn to close; -1 entries are skipped.
     */
    private val recoverQueue = LinkedList<Int>()
    /**
     * -1 means no row is open.
     */
    private var swipedPos = -1
    /**
     * Starts at 0.5. onSwiped sets it to half the total button width: two buttons of 150 px give
     * 150.
     */
    private var swipeThreshold = 0.5f
    private var swipeEnabled = true

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // Stops at the first button whose region holds the tap.
            buttons.firstOrNull { it.onClick(e.x, e.y) }
            return true
        }
    })

    /**
     * Always returns false, so the recycler view still handles every touch itself.
     */
    private val onTouchListener = View.OnTouchListener { _, e ->
        if (swipedPos < 0) return@OnTouchListener false
        val swipedItem = recyclerView.findViewHolderForAdapterPosition(swipedPos)?.itemView
            ?: return@OnTouchListener false
        val rect = Rect()
        swipedItem.getGlobalVisibleRect(rect)
        if (e.action == MotionEvent.ACTION_DOWN || e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_MOVE) {
            // rawY and the global visible rect are both in screen coordinates, so this tests
            // whether the touch lies within the open row's height.
            if (rect.top < e.rawY && rect.bottom > e.rawY) {
                gestureDetector.onTouchEvent(e)
            } else {
                recoverQueue.add(swipedPos)
                swipedPos = -1
                recoverSwipedItem()
            }
        }
        false
    }

    init {
        recyclerView.setOnTouchListener(onTouchListener)
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
    }

    abstract fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder?, underlayButtons: MutableList<UnderlayButton>?)

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    override fun isItemViewSwipeEnabled() = swipeEnabled

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    /**
     * The row that was open before is queued for a redraw so it closes; the newly swiped row is
     * not redrawn here.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val pos = viewHolder.adapterPosition
        if (swipedPos != pos) recoverQueue.add(swipedPos)
        swipedPos = pos
        buttons = buttonsBuffer[swipedPos] ?: mutableListOf()
        buttonsBuffer.clear()
        swipeThreshold = 0.5f * buttons.size * buttonWidth
        recoverSwipedItem()
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder) = swipeThreshold

    override fun getSwipeEscapeVelocity(defaultValue: Float) = 0.1f * defaultValue

    override fun getSwipeVelocityThreshold(defaultValue: Float) = 5.0f * defaultValue

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val pos = viewHolder.adapterPosition
        var translationX = dX
        val itemView = viewHolder.itemView
        // Buttons are drawn only for a leftward swipe of a row that has an adapter position.
        if (pos >= 0 && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            // The row moves at most the width of its buttons.
            val rowButtons = buttonsBuffer.getOrPut(pos) {
                // The subclass is asked once per position until the next onSwiped clears the
                // cache.
                mutableListOf<UnderlayButton>().also { instantiateUnderlayButton(viewHolder, it) }
            }
            // Scales the drag so a full-width swipe shows exactly the buttons. With a 1080 px row,
            // 2 buttons and buttonWidth 200, a dX of -540 gives -200 and a dX of -1080 gives -400.
            translationX = dX * rowButtons.size * buttonWidth / itemView.width
            var right = itemView.right.toFloat()
            // The revealed gap is split evenly, and the buttons are laid out from the right edge,
            // so the first button in the list is the rightmost.
            val width = -translationX / rowButtons.size
            for (button in rowButtons) {
                val left = right - width
                button.draw(c, RectF(left, itemView.top.toFloat(), right, itemView.bottom.toFloat()), pos)
                right = left
            }
        }
        // Passes the scaled translation, not the raw dX, so the row stops where the buttons end.
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive)
    }

    @Synchronized
    private fun recoverSwipedItem() {
        while (!recoverQueue.isEmpty()) {
            val pos = recoverQueue.poll()!!
            // notifyItemChanged makes the adapter rebind the row, which redraws it closed.
            if (pos > -1) recyclerView.adapter?.notifyItemChanged(pos)
        }
    }

    companion object {
        /** The width of one underlay button in px, set before a helper is made. */
        var buttonWidth = 0
    }
}
