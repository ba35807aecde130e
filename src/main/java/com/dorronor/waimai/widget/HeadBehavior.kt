/*
 * Slides a content view that sits under the head view inside a CoordinatorLayout. onMeasureChild
 * sizes it to the parent height minus a fixed 180dp first floor, and onLayoutChild places it just
 * below card_headview. onMeasureChild must run first, because it stores the context and child that
 * the later layout, scroll and animation code read. Touch scrolls pass through isNeedOffset, which
 * checks currentState and the scroll direction; offsetChild then clamps translationY to
 * [minOffset, maxOffset] and reports progress, and changeState recomputes the state. When a nested
 * scroll stops, a single ValueAnimator may carry the child on, and the public animate methods use
 * the same path.
 */
package com.dorronor.waimai.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.waimai.R

class HeadBehavior : CoordinatorLayout.Behavior<View> {
    constructor() : super()
    /**
     * CoordinatorLayout calls this two-argument constructor when the behavior is named in XML
     * through layout_behavior.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Set on every onMeasureChild call; the lazy pixel sizes read it, so they must not be touched
     * before the first measure pass.
     */
    private lateinit var mContext: Context

    //第一层固定高度
    private val firsFloor by lazy { 180.dp2px(mContext).toInt() }
    private val bottomMargin by lazy { 12.dp2px(mContext).toInt() }
    //第二层距离顶部的距离
    private var secondFloor = 0
    /**
     * Stored in onMeasureChild. animateToExpand, animateToMiddle, switchToCloseState and the
     * animator callbacks move this view, so calling them before the first measure throws because
     * it is lateinit.
     */
    private lateinit var mChild: View
    private val tempRect1 = Rect()
    /**
     * Reused by onLayoutChild on each layout pass instead of allocating a new Rect.
     */
    private val tempRect2 = Rect()
    //最小偏移量
    private var minOffset = 0
    //最大偏移量
    private var maxOffset = 0

    /**
     * Holds at most one finishing animation; doAnimator cancels a running one before replacing it.
     */
    private var finishAnimator: ValueAnimator? = null
    var onStateChangeListener: ((state: Int) -> Unit)? = null
    // 当前状态
    private var currentState = STATE_MIDDLE


    //收缩时长
    private val shortDuration = 300
    //展开时长
    private val longDuration = 500

    /**
     * Both default to no-op lambdas; callers may replace them or set them to null, and
     * notifyOffsetChange invokes them through safe calls.
     */
    var firstProgressListener: ((progress: Float, max: Float) -> Unit)? = { _, _ -> }
    var secondProgressListener: ((progress: Float, max: Float) -> Unit)? = { _, _ -> }
    val TAG = HeadBehavior::class.java.canonicalName


    /**
     * Distinct codes for currentState; isNeedOffset and obtainAnimate branch on them and
     * changeState assigns them.
     */
    companion object {
        /**
         * 展开状态
         */
        private const val STATE_EXPANDE = 0x12

        /**
         * 收起状态
         */
        private const val STATE_CLOSE = 0x13

        /**
         * 中间状态
         */
        private const val STATE_MIDDLE = 0x14
    }


    /**
     * Converts a dp count to pixels using the display density, e.g. 180 at density 3.0 gives 540f;
     * the result is a Float that callers truncate.
     */
    fun Int.dp2px(context: Context) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(),
        context.resources.displayMetrics
    )

    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        // Only a view with id R.id.head counts as a dependency, so getDependencies(child) yields
        // the head view used in measure and layout.
        return dependency.id == R.id.head
    }

    private fun findFirstDependency(dependencies: MutableList<View>?): View? {
        // Returns the first dependency, or null only when the list itself is null.
        return dependencies?.get(0)
    }

    /**
     * 对child进行测量
     * return true表示child的测量工作需要自己完成，需要Behavior来实现measureChild()的方法。
     */
    override fun onMeasureChild(
        parent: CoordinatorLayout,
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int
    ): Boolean {
        Log.d("jyw","onMeasureChild")
        mContext = parent.context
        mChild = child
        val childLayoutParams = child.layoutParams
        val childHeightMeasureSpec: Int
        val height = childLayoutParams.height
        // Only WRAP_CONTENT and MATCH_PARENT heights are sized here; a fixed height returns false
        // so CoordinatorLayout measures the child itself.
        if (height == ViewGroup.LayoutParams.WRAP_CONTENT || height == ViewGroup.LayoutParams.MATCH_PARENT) {
            val dependencies = parent.getDependencies(child)
            // Without a dependency the behavior declines and default measuring applies.
            val dependency = findFirstDependency(dependencies) ?: return false

            //dependency设置了FitsSystemWindows而child没有时，给child也设置上并重新布局
            if (ViewCompat.getFitsSystemWindows(dependency) && !ViewCompat.getFitsSystemWindows(child)) {
                ViewCompat.setFitsSystemWindows(child, true)
                if (ViewCompat.getFitsSystemWindows(child)) {
                    // The child is not measured in this pass; returning true stops the parent from
                    // measuring it, and the requested layout measures it again with insets
                    // applied.
                    child.requestLayout()
                    return true
                }
            }
            var availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec)
            // A measure spec of size 0 falls back to the parent's current height.
            if (availableHeight == 0) {
                availableHeight = parent.height
            }
            // The child gets the height below the first floor, e.g. 2000px available minus 540px
            // (180dp at density 3) gives 1460px.
            val height1 = availableHeight - firsFloor
            // MATCH_PARENT takes exactly that height, while WRAP_CONTENT takes at most that
            // height.
            val heightMeasureSpec = if (height == ViewGroup.LayoutParams.MATCH_PARENT) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST
            childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height1, heightMeasureSpec)
        } else {
            return false
        }
        parent.onMeasureChild(
            child, parentWidthMeasureSpec, widthUsed, childHeightMeasureSpec,
            heightUsed
        )
        // True tells CoordinatorLayout that the child has been measured here.
        return true
    }


    /**
     * layout的时候将child放在card_headview底部下方dp_12的位置，
     * 并据此计算最小和最大偏移量。
     */
    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        Log.d("jyw","onLayoutChild")
        //获取child所依赖的View
        val dependency = findFirstDependency(parent.getDependencies(child))
        // With no head view the default layout runs, and minOffset and maxOffset keep their
        // earlier values (both 0 before any layout).
        if (dependency == null) {
            super.onLayoutChild(parent, child, layoutDirection)
        } else {
            val tv_hint = dependency.findViewById<View>(R.id.cl_activities)
            val card_headview = dependency.findViewById<View>(R.id.card_headview)
            dependency.findViewById<View>(R.id.iv_shop_logo)

            // tv_hint is read only for this log line; visibility 0 is View.VISIBLE.
            Log.e("HeadBehavior", "onLayoutChild:"+(if (tv_hint.visibility==0)  "visiable"   else "GONE"))
            // bottom is relative to card_headview's own parent, so this is the card's lower edge
            // in that parent's coordinates.
            secondFloor = card_headview.bottom
            val rect = tempRect2
            rect.set(0, 0, child.measuredWidth, child.measuredHeight)
            //计算第二层的布局位置
            rect.offset(0, secondFloor+parent.context.resources.getDimensionPixelSize(R.dimen.dp_12))
            child.layout(rect.left, rect.top, rect.right, rect.bottom)

            // The child may slide up by the gap between the card's bottom and the first floor,
            // e.g. secondFloor 600 and firsFloor 540 give minOffset -60; with maxOffset 0 it
            // cannot move below its laid-out position.
            minOffset = -(secondFloor - firsFloor)
            maxOffset = 0
        }
        // Returning true in both branches tells the parent not to lay out the child again.
        return true
    }



    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {

        // Every nested scroll is accepted whatever its axis or type, so all later nested callbacks
        // reach this behavior.
        return true
    }

    override fun onNestedScrollAccepted(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ) {
        Log.d("jyw","onNestedScrollAccepted")
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes, type)
        Log.e(TAG, "onNestedScrollAccepted:" + target.javaClass.canonicalName)
    }



    /**
     * @param type 滑动类型的不同，0表示手指触摸引起的滚动，1表示不是手指引起的其他滚动，例如惯性滑动
     *
     */
    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        Log.d("jyw","onNestedPreScroll")
        Log.e(TAG, "dyUnconsumed:" + target)
        if (isNeedOffset(child, target, dy, type)) {
            // Only touch scrolls move the child here; fling steps pass through and are left to the
            // target.
            if (type == ViewCompat.TYPE_TOUCH) {
                offsetChild(child, dy)
                // The whole dy is then reported consumed, even when clamping in offsetChild moved
                // the child by less, so the target does not scroll during this step.
                changeState(child)

                // 因为在onNestedPreScroll()中滚动了HeadView，所以需要consumed掉RecyclerView的dy说明RecyclerView不用再滚动了。
                consumed[1] = dy
            }
        }
    }

    /**
     * @param dxUnconsumed      未消耗的x轴滚动距离
     * @param dyUnconsumed      未消耗的y轴滚动距离
     */
    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        Log.d("jyw","onNestedScroll")

        // Receives only what the target could not scroll itself, so this moves the child after the
        // target hits an end; like onNestedPreScroll it ignores non-touch types.
        if (isNeedOffset(child, target, dyUnconsumed, type)) {
            //如果是手指触摸滑动，则对child进行位移
            if (type == ViewCompat.TYPE_TOUCH) {
                offsetChild(child, dyUnconsumed)
                changeState(child)
            }
        }

    }

    /**
     *  根据当前状态和滑动方向，确定是否处理滑动事件
     *
     */
    private fun isNeedOffset(
        child: View,
        target: View,
        dy: Int,
        type: Int
    ): Boolean {
        Log.d("jyw","判断是否需要位移 == $dy")

        val translationY = child.translationY
        Log.d("jyw","isNeedOffset translationY== $translationY  ---secondFloor == $secondFloor")

        // In the closed state the child only moves back down once canScrollDown reports the target
        // at its top, so the list returns to its start before the head area reopens.
        when (currentState) {
            STATE_EXPANDE ->                 //展开状态，dy为正值时处理
               return dy > 0
            STATE_CLOSE ->  //收起状态，dy为负值且target不能再向下滚动时处理
                return dy < 0 && !canScrollDown(target)
            STATE_MIDDLE ->
                return translationY <= 0 //中间状态
        }
        // Reached only if currentState holds a value other than the three constants.
        return false
    }


    override fun onNestedPreFling(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // Defers to the base Behavior, so flings are not intercepted here.
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
    }

    private fun canScrollUp(target: View): Boolean {
        Log.d("jyw","canScrollUp")

        return true
    }

    /**
     *  1.处理RecyclerView 嵌套RecyclerView 或者 RecyclerView嵌套NestedScrollView 的情况
     *  2.返回true表示target还能继续向下滚动
     *
     */

    private fun canScrollDown(target: View): Boolean {
        Log.d("jyw","canScrollDown")

        if(target is RecyclerView){
           // A layout manager that is not a LinearLayoutManager, or one that is horizontal, makes
           // canScrollVertically null or false, so the result is false.
           val layoutManager = (target as RecyclerView).layoutManager as? LinearLayoutManager
            val canScrollVertically = layoutManager?.canScrollVertically()
            // -1 (no item fully visible) defers to the view's own check; any other first fully
            // visible position other than 0 counts as able to scroll down.
            val position = layoutManager?.findFirstCompletelyVisibleItemPosition()?:-1
            // E.g. a first fully visible position of 3 gives true, while position 0 gives false.
            return if(canScrollVertically == true && (if (position == -1) target.canScrollVertically(-1) else position != 0)){
                true
            }else{
                false
            }
        }else {
            //NestedScrollView 嵌套的情况
            Log.d("jyw","secondFloor == $secondFloor -- target ScrollY ==${target.scrollY}")

            // Any other target counts as able to scroll toward its top while its scrollY is above
            // 0.
            if(target.scrollY>0){
                return  true
            }
        return false
        }

    }


    /**
     *  1.根据dy的值 对child 的Y轴进行位移
     *  2.位移值限制在最小和最大偏移量之间
     *  3.回调偏移变化
     *
     */
    private fun offsetChild(child: View, dy: Int) {
        Log.d("jyw","offsetChild")
        // Truncates to Int, so any fractional translation is dropped before clamping.
        val ty = (child.translationY - dy).toInt()

        //计算偏移量
        var offset = if (ty < 0) Math.max(minOffset, ty) else Math.min(maxOffset, ty)
        // Negative values were clamped at minOffset and others at maxOffset: translationY -20 with
        // dy 50 gives -70, which becomes -60 when minOffset is -60, and translationY 0 with dy -30
        // gives 30, which becomes 0.
        child.translationY = offset.toFloat()
        //偏移量回调
        notifyOffsetChange(child)
    }

    //嵌套滑动结束时，对中间状态做回弹动画。
    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, type: Int) {
      Log.d("jyw","onStopNestedScroll")
        // Runs for every scroll type that stops; when obtainAnimate yields null, doAnimator still
        // cancels any running finishing animation.
        onScrollFinish(child)
        Log.e(TAG, "onStopNestedScroll:" + target.javaClass.canonicalName)
    }

    /**
     * 偏移变化回调
     */
    private fun notifyOffsetChange(child: View) {
        Log.d("jyw","notifyOffsetChange")
        val translationY = child.translationY

        //第一层
        if (translationY < 0) {
            // Reports progress as positive distances, e.g. translationY -30 with minOffset -60
            // reports (30, 60).
            firstProgressListener?.invoke(Math.abs(translationY), Math.abs(minOffset).toFloat())
        } else {
            //第二层
            secondProgressListener?.invoke(translationY, maxOffset.toFloat())
        }
    }


    private fun changeState(child: View) {
       Log.d("jyw","changeState")
        val translationY = child.translationY.toInt()
        // minOffset is tested first, so if it equals maxOffset (both 0) the state becomes
        // STATE_CLOSE; the value is truncated, so only whole-pixel matches count as end states.
        when (translationY) {
            minOffset ->  //收缩状态
                currentState = STATE_CLOSE
            maxOffset -> //展开状态
                currentState = STATE_EXPANDE
            else //中间状态
                -> currentState = STATE_MIDDLE
        }
    }


    //Animate .将视图回弹到一个最近的终态。
    private fun onScrollFinish(child: View) {
        Log.d("jyw","onScrollFinish")
        val animator = obtainAnimate(child)
        doAnimator(animator)
    }

    //展开
    fun animateToExpand() {
        Log.d("jyw","animateToExpand底部")
        // Animates from the current translation to maxOffset, with a duration proportional to the
        // distance left.
        doAnimator(obtainAnimateMiddleToExpand(mChild))
    }

    //回到中间
    fun animateToMiddle() {
        Log.d("jyw","animateToMiddle中间")
        // Animates back to translation 0, scaling shortDuration or longDuration by the distance to
        // cover.
        doAnimator(obtainAnimateMiddleSpringback(mChild))
    }

    //收缩
    fun switchToCloseState(){
       Log.d("jyw","switchToCloseState上部")
        // Jumps to minOffset without animation and reports progress; currentState stays as it was
        // until changeState next runs.
        mChild.translationY = minOffset.toFloat()
            notifyOffsetChange(mChild)
    }


    private fun doAnimator(animator: ValueAnimator?) {
        Log.d("jyw","doAnimator")
        if (finishAnimator?.isRunning == true) {
            finishAnimator?.cancel()
        }
        finishAnimator = animator
        finishAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                animation?.let {
                    // animatedValue is a Float because every animator built here comes from
                    // ofFloat.
                    mChild.translationY = it.animatedValue as Float

                    notifyOffsetChange(mChild)
                }
            }

        })
        finishAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
                Log.e(TAG, "onAnimationRepeat")
            }

            override fun onAnimationEnd(animation: Animator?) {
                Log.e(TAG, "onAnimationEnd")
                // ValueAnimator also calls onAnimationEnd after a cancel, so the state is
                // recomputed from wherever the child stopped.
                changeState(mChild)
            }

            override fun onAnimationCancel(animation: Animator?) {
                Log.e(TAG, "onAnimationCancel")
            }

            override fun onAnimationStart(animation: Animator?) {
                Log.e(TAG, "onAnimationStart")
            }

        })

        finishAnimator?.start()

    }

    private fun obtainAnimate(child: View): ValueAnimator? {
        Log.d("jyw","obtainAnimate")
        // Only the middle state with a positive translation picks an animation: at or below half
        // of maxOffset it springs back to 0, above that it goes to maxOffset, and every other case
        // returns null.
        if (currentState == STATE_MIDDLE) {
            val pY = child.translationY.toInt()
            if (pY > 0) {
                return if (pY <= maxOffset / 2) {
                    //往上回弹
                    obtainAnimateMiddleSpringback(child)
                } else {
                    //展开
                    obtainAnimateMiddleToExpand(child)
                }
            } else {
                return null
            }
        }
        return null
    }

    private fun obtainAnimateMiddleToClose(child: View): ValueAnimator {
        Log.d("jyw","obtainAnimateMiddleToClose")
        val animator = ValueAnimator.ofFloat(child.translationY, minOffset.toFloat())
        val duration =
            (Math.abs(child.translationY - minOffset) * (shortDuration / Math.abs(
                minOffset.toFloat()
            ))).toLong()
        animator.duration = duration
        return animator
    }

    private fun obtainAnimateMiddleToExpand(child: View): ValueAnimator {
        Log.d("jyw","obtainAnimateMiddleToExpand")
        val animator = ValueAnimator.ofFloat(child.translationY, maxOffset.toFloat())
        // Duration is proportional to the remaining distance to maxOffset, giving longDuration for
        // a full trip from minOffset.
        val duration = ((maxOffset - child.translationY) * (longDuration.toFloat() / (maxOffset - minOffset))).toLong()
        // E.g. minOffset -60, maxOffset 0 and translationY -30 give 30 * 500 / 60 = 250 ms.
        animator.duration = duration
        return animator
    }

    private fun obtainAnimateMiddleSpringback(child: View): ValueAnimator {
        Log.d("jyw","obtainAnimateMiddleSpringback")
        val translationY = child.translationY
        val animator = ValueAnimator.ofFloat(translationY, 0.0f)
        // Moving up from a negative translation scales shortDuration by the fraction of minOffset
        // still to cover, e.g. -30 with minOffset -60 gives 150 ms; a positive translation scales
        // longDuration by its share of maxOffset.
        if(translationY<0){
            // Dividing the Int shortDuration by a Float gives float division, so the per-pixel
            // rate keeps its fraction.
            val duration = (Math.abs(translationY) * (shortDuration / Math.abs(
                minOffset.toFloat()
            ))).toLong()
            animator.duration = duration
        }else{
            val duration = (translationY * (longDuration.toFloat() / maxOffset)).toLong()
            animator.duration = duration
        }
        return animator
    }

}
