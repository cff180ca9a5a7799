/*
 * The panel's position lives in slideOffset: panelTopFor and offsetForTop convert it to and from a
 * pixel top, onLayout places the panel from it, and moveTo shifts the laid-out panel and reports
 * each step to the listener. onInterceptTouchEvent and onTouchEvent both record the down point.
 * Once a move passes the touch slop, startDrag begins a drag, and on release the nearest resting
 * state goes to slideTo. slideTo animates with panelState at DRAGGING, and only an animation that
 * ends uncancelled sets its target state and calls dispatchStateReached. setPanelState and
 * startDrag first cancel any running slide.
 */
package com.valtalia.enews.activities.pageview.thirdparty.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.valtalia.lib.enews.R;

/**
 * A layout with two children: the main content (first child) and a panel (second child) that
 * slides up over it from the bottom edge. Collapsed, only the top strip of the panel
 * (slidingPanelHeight) shows; anchored, the panel is open by slidingAnchorPoint of its travel;
 * expanded, it is fully open; hidden, it is out of sight. Setting a state slides the panel there
 * and then tells the PanelSlideListener; a vertical drag on the panel moves it and lets it settle
 * at the nearest of collapsed, anchored and expanded.
 * <p>
 * Slide offsets run from 0 (collapsed) to 1 (expanded), and -1 when hidden; the anchor point is
 * on that scale.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * DRAGGING covers both a finger drag and a running slide animation. The other four are the
     * resting states that setPanelState accepts and that the listener hears of.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    /**
     * onPanelSlide is called on every move of the panel, animation frames included. The other
     * callbacks come once a resting state is reached, through dispatchStateReached.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private static final int SLIDE_DURATION_MS = 300;

    /**
     * Height in pixels of the strip shown when collapsed. It is also how far a hidden panel sits
     * below the collapsed position.
     */
    private final int panelHeight;
    private final float anchorPoint;
    private final int touchSlop;

    /**
     * The panel starts collapsed at offset 0, so the first layout shows only the strip.
     */
    private PanelState panelState = PanelState.COLLAPSED;
    private float slideOffset = 0f;
    private PanelSlideListener panelSlideListener;
    private boolean dragViewTouchEvents = false;
    /**
     * Non-null only while a slide runs; it is cleared when the slide ends and by cancelSlide.
     */
    private ValueAnimator slideAnimator;

    /**
     * Per-gesture state, reset on each ACTION_DOWN. lastY is the y of the previous drag step, so
     * each move shifts the panel by the finger's movement since then.
     */
    private boolean touchOnPanel;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout, defStyleAttr, 0);
        try {
            panelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_slidingPanelHeight,
                    getResources().getDimensionPixelSize(R.dimen.sliding_panel_default_height));
            // Clamped to [0, 1]. The default of 1 puts ANCHORED at the same place as EXPANDED.
            anchorPoint = Math.max(0f, Math.min(1f, a.getFloat(R.styleable.SlidingUpPanelLayout_slidingAnchorPoint, 1f)));
        } finally {
            a.recycle();
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PanelState getPanelState() {
        return panelState;
    }

    /**
     * Slides the panel to the state, then calls the listener's matching callback. DRAGGING can't
     * be set, and setting the current state changes nothing. Before the first layout the panel is
     * placed at once.
     */
    public void setPanelState(PanelState state) {
        // A running slide leaves panelState at DRAGGING, so a request for another state mid-slide
        // is accepted and replaces that slide.
        if (state == null || state == PanelState.DRAGGING || state == panelState) {
            return;
        }
        cancelSlide();
        View panel = getPanel();
        // Before the first layout there are no positions to animate between. The state and offset
        // are set directly, onLayout places the panel, and the listener is told at once.
        if (panel == null || !isLaidOut()) {
            panelState = state;
            slideOffset = offsetFor(state);
            requestLayout();
            dispatchStateReached();
            return;
        }
        slideTo(state);
    }

    public float getAnchorPoint() {
        return anchorPoint;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /**
     * When enabled, the panel's children get the touches on the panel (its buttons stay
     * clickable) and the panel takes a gesture only once it turns into a vertical drag. When
     * disabled, the panel takes every gesture that starts on it.
     */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    private View getMainView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getContentHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Distance from collapsed to expanded. For example, an 800 px panel with a 100 px strip has a
     * range of 700. A panel no taller than the strip gives 0, and every offset from 0 to 1 then
     * means the same top.
     */
    private int getSlideRange() {
        View panel = getPanel();
        return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - panelHeight);
    }

    /**
     * The default branch covers COLLAPSED and DRAGGING.
     */
    private float offsetFor(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return anchorPoint;
            case HIDDEN:
                return -1f;
            default:
                return 0f;
        }
    }

    /**
     * Top of the panel for a slide offset. Offsets below 0 lower the collapsed strip: -1 (hidden)
     * puts the panel just below the bottom edge.
     */
    private int panelTopFor(float offset) {
        // Example: content height 1000, no padding and a 100 px strip give collapsedTop 900. With
        // range 700, offset 0.5 gives 550 and offset 1 gives 200, which puts an 800 px panel's
        // bottom on the content bottom. Offset -1 gives 1000.
        int collapsedTop = getPaddingTop() + getContentHeight() - panelHeight;
        if (offset < 0) {
            return collapsedTop + Math.round(-offset * panelHeight);
        }
        return collapsedTop - Math.round(offset * getSlideRange());
    }

    /**
     * The inverse of panelTopFor for tops at or above the collapsed top: top 550 gives (900 − 550)
     * / 700 = 0.5. A range of 0 returns 0 instead of dividing by zero.
     */
    private float offsetForTop(int top) {
        int range = getSlideRange();
        if (range == 0) {
            return 0f;
        }
        int collapsedTop = getPaddingTop() + getContentHeight() - panelHeight;
        return (float) (collapsedTop - top) / range;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size from both specs whatever their mode, so the layout fills what its parent
        // offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();

        View main = getMainView();
        if (main != null && main.getVisibility() != GONE) {
            // The main view stops where the collapsed strip begins, so the strip never covers it.
            // A strip taller than the content leaves the main view 0 high.
            int mainHeight = Math.max(0, contentHeight - panelHeight);
            main.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mainHeight, MeasureSpec.EXACTLY));
        }
        View panel = getPanel();
        if (panel != null && panel.getVisibility() != GONE) {
            // The panel's height follows its layout params but never exceeds the content height.
            // MATCH_PARENT fills it, WRAP_CONTENT is capped by it, and a fixed height is cut to
            // it.
            LayoutParams lp = panel.getLayoutParams();
            int panelSpec;
            if (lp.height == LayoutParams.MATCH_PARENT) {
                panelSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) {
                panelSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST);
            } else {
                panelSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.height, contentHeight), MeasureSpec.EXACTLY);
            }
            panel.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), panelSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        View main = getMainView();
        if (main != null && main.getVisibility() != GONE) {
            main.layout(left, getPaddingTop(), left + main.getMeasuredWidth(), getPaddingTop() + main.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null && panel.getVisibility() != GONE) {
            // Placing the panel from slideOffset on every layout keeps it where moveTo put it,
            // even after a drag or slide.
            int top = panelTopFor(slideOffset);
            panel.layout(left, top, left + panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    private void moveTo(float offset) {
        slideOffset = offset;
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        // Shifts the laid-out panel by the difference to its new top instead of asking for a
        // layout, so each drag step or animation frame moves it without measuring again.
        panel.offsetTopAndBottom(panelTopFor(offset) - panel.getTop());
        invalidate();
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(panel, offset);
        }
    }

    private void slideTo(final PanelState target) {
        final float targetOffset = offsetFor(target);
        // While the animation runs the state reads DRAGGING. The target state is set only at the
        // end.
        panelState = PanelState.DRAGGING;
        // Starts from the current offset, so a slide that follows a drag or a cancelled slide
        // carries on from where the panel is.
        slideAnimator = ValueAnimator.ofFloat(slideOffset, targetOffset);
        slideAnimator.setDuration(SLIDE_DURATION_MS);
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.addUpdateListener(animation -> moveTo((Float) animation.getAnimatedValue()));
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel() also ends the animator and so calls onAnimationEnd. This flag makes a
            // cancelled slide stop without taking its target state or calling the listener.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                slideAnimator = null;
                panelState = target;
                // Moving once more to the exact target offset sends onPanelSlide with the final
                // value before the state callback.
                moveTo(targetOffset);
                dispatchStateReached();
            }
        });
        slideAnimator.start();
    }

    private void cancelSlide() {
        if (slideAnimator != null) {
            // The field is cleared before cancel() runs the animator's listeners. panelState stays
            // DRAGGING, and slideOffset stays where the slide stopped.
            ValueAnimator running = slideAnimator;
            slideAnimator = null;
            running.cancel();
        }
    }

    private void dispatchStateReached() {
        View panel = getPanel();
        if (panelSlideListener == null || panel == null) {
            return;
        }
        switch (panelState) {
            case EXPANDED:
                panelSlideListener.onPanelExpanded(panel);
                break;
            case COLLAPSED:
                panelSlideListener.onPanelCollapsed(panel);
                break;
            case ANCHORED:
                panelSlideListener.onPanelAnchored(panel);
                break;
            case HIDDEN:
                panelSlideListener.onPanelHidden(panel);
                break;
            // DRAGGING has no callback.
            default:
                break;
        }
    }

    private boolean isOnPanel(float x, float y) {
        View panel = getPanel();
        // A hidden panel takes no touches. x and y are in this layout's coordinates, the same
        // space as the panel's bounds.
        return panel != null && panelState != PanelState.HIDDEN
                && x >= panel.getLeft() && x < panel.getRight() && y >= panel.getTop() && y < panel.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disabled, or with no panel, the layout intercepts nothing, so children get every touch.
        if (!isEnabled() || getPanel() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                touchOnPanel = isOnPanel(downX, downY);
                // With drag-view touch events off, a down on the panel is intercepted at once and
                // the panel's children never see the gesture. Otherwise the children get it until
                // it turns into a drag.
                return touchOnPanel && !dragViewTouchEvents;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Only a move that started on the panel, passes the slop and is more vertical than
                // horizontal becomes a drag. Intercepting then sends the children a cancel and the
                // rest of the gesture to onTouchEvent.
                if (touchOnPanel && dy > touchSlop && dy > dx) {
                    startDrag(ev.getY());
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getPanel() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                touchOnPanel = isOnPanel(downX, downY);
                // Returning false for a down off the panel gives up the rest of that gesture, so
                // touches on the main view are left alone.
                return touchOnPanel;
            case MotionEvent.ACTION_MOVE:
                if (!touchOnPanel) {
                    return false;
                }
                // Only the vertical distance is checked here, since the gesture already belongs to
                // this layout.
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    // startDrag sets lastY to this y, so the slop distance itself doesn't move the
                    // panel.
                    startDrag(ev.getY());
                }
                if (dragging) {
                    View panel = getPanel();
                    // The new top is clamped between the expanded top (the smaller number) and the
                    // collapsed top, so a drag never hides the panel or lifts it past expanded.
                    // With the numbers at panelTopFor, top 550 and a finger 50 px higher give top
                    // 500, which is offset (900 − 500) / 700 ≈ 0.571.
                    int top = panel.getTop() + Math.round(ev.getY() - lastY);
                    int highest = panelTopFor(1f);
                    int lowest = panelTopFor(0f);
                    top = Math.max(highest, Math.min(lowest, top));
                    moveTo(offsetForTop(top));
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A released or cancelled drag settles at the nearest resting state. A tap without
                // a drag changes nothing.
                if (dragging) {
                    dragging = false;
                    slideTo(nearestRestingState());
                }
                touchOnPanel = false;
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while the gesture began
                // on the panel.
                return touchOnPanel;
        }
    }

    private void startDrag(float y) {
        cancelSlide();
        dragging = true;
        lastY = y;
        panelState = PanelState.DRAGGING;
        // The request passes up through the ancestors, so a scrolling container around this layout
        // can't take the gesture mid-drag.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Compares the offset's distance to 0, the anchor point and 1. On a tie the lower state wins,
     * since only a strictly smaller distance replaces it. With anchor 0.6, offset 0.35 is 0.35,
     * 0.25 and 0.65 away, so ANCHORED. With the default anchor of 1, ANCHORED and EXPANDED tie,
     * and ANCHORED wins. HIDDEN is never chosen.
     */
    private PanelState nearestRestingState() {
        PanelState nearest = PanelState.COLLAPSED;
        float distance = Math.abs(slideOffset);
        if (Math.abs(slideOffset - anchorPoint) < distance) {
            nearest = PanelState.ANCHORED;
            distance = Math.abs(slideOffset - anchorPoint);
        }
        if (Math.abs(slideOffset - 1f) < distance) {
            nearest = PanelState.EXPANDED;
        }
        return nearest;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running slide so it no longer moves the panel or calls the listener once the
        // view has left the window.
        cancelSlide();
        super.onDetachedFromWindow();
    }
}
