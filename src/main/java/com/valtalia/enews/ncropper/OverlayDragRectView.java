package com.valtalia.enews.ncropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.artifex.mupdf.util.InverseRectangles;

import java.util.ArrayList;
import java.util.List;

/**
 * Empty redrawable view to receive user drag and draw the selected rect
 */
public class OverlayDragRectView extends View {
    // DRAG RECT VIEW THRESHOLDS
    private static final int MIN_SIZE_RECT = 200;
    /**
     * Three lines per axis split the selection into a 4 x 4 grid of cells.
     */
    private static final int NUMBER_OF_GRID_LINES = 3;
    /**
     * Half the side of each corner handle square. Every corner handle is 100 x 100 px centred on
     * its corner, so it reaches 50 px inside and 50 px outside the selection edge.
     */
    private static final int RESIZE_HANDLE_THICKNESS = 50;
    /**
     * A drag step is applied only when at least one axis changes by more than this.
     */
    private static final int MOVEMENT_THRESHOLD = 5; // pixels
    static final float DEFAULT_INITIAL_SELECTION_RECT_MARGIN_PERCENT = 0.1f;

    // DEFAULT CONFIG
    public static final int DEFAULT_SELECTION_STROKE_COLOR = Color.WHITE;
    /**
     * An alpha of 0x66 is 102 of 255, which is about 40% opaque black.
     */
    public static final int DEFAULT_SELECTION_OUTER_COLOR = Color.parseColor("#66000000");
    public static final int DEFAULT_SELECTION_STROKE_WIDTH = 10;
    /**
     * The setter replaces any width above this, or any width of zero or less, with the default
     * instead of clamping it.
     */
    private static final int MAX_SELECTION_STROKE_WIDTH = 30;

    // VIEW STATE

    private int mStartX = 0;
    private int mStartY = 0;
    private int mEndX = 0;
    private int mEndY = 0;

    /**
     * In move mode this is the distance from the touch point to the rect's left/top edge. In
     * resize mode it holds the raw touch-down point instead.
     */
    private int touchOffsetX = 0; // distance between touch point and rect corner
    private int touchOffsetY = 0;

    /**
     * Once drawScaledRect sets this, onDraw draws only that outline and skips the mask, selection
     * and handles.
     */
    private boolean mDrawRect = false;
    private TextPaint mTextPaint = null;
    private OnInteractionCallback mCallback = null;
    private boolean touchEnabled = true;

    // Rects state
    private boolean isDebug = false;
    private Rect currentSelectionRect = null;

    // Resize handle rects
    private Rect leftTopHandleRect = null;
    private Rect rightTopHandleRect = null;
    private Rect leftBottomHandleRect = null;
    private Rect rightBottomHandleRect = null;
    private Rect leftHandleRect = null;
    private Rect rightHandleRect = null;
    private Rect topHandleRect = null;
    private Rect bottomHandleRect = null;
    /**
     * These are the parts of parentViewRect outside the selection, filled with selectionOuterColor
     * to dim them.
     */
    private List<com.artifex.mupdf.fitz.Rect> currentOuterRectList = null;

    /**
     * This is also used as a drag bound. While it is empty the outer mask is not rebuilt.
     */
    protected Rect parentViewRect = new Rect();
    protected float scaleFactor = 1;
    private boolean isReachedRightEdge = false;
    private boolean contentViewCanScrollWithSelectorDrag = false;
    private float initialSelectionMarginPercent = DEFAULT_INITIAL_SELECTION_RECT_MARGIN_PERCENT;
    private boolean readyToDrawSelectionGridLines = false;
    private boolean shouldDrawSelectionGridLines = true;
    private boolean shouldDrawCornerResizingArrows = false;
    private DragMode dragMode = DragMode.NONE;
    private HandleType activeHandle = HandleType.NONE;
    private boolean selectorRectCanMove;
    private int selectionStrokeColor = DEFAULT_SELECTION_STROKE_COLOR;
    private int selectionOuterColor = DEFAULT_SELECTION_OUTER_COLOR;
    private int selectionStrokeWidth = DEFAULT_SELECTION_STROKE_WIDTH;
    private Rect initialSelectionRect;
    private Paint mRectPaint;

    private enum HandleType {
        NONE, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM, LEFT, RIGHT, TOP, BOTTOM
    }

    private enum DragMode {
        NONE, DRAG_TO_MOVE, DRAG_TO_RESIZE
    }

    public interface OnInteractionCallback {
        void onRectFinished(Rect rectFinished);
        void onPushedOutOfBounds(int overlapX, int overlapY);
    }

    public void enableTouch(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnUpCallback(OnInteractionCallback callback) {
        mCallback = callback;
    }

    public OverlayDragRectView(Context context) {
        super(context);
        init();
    }

    public OverlayDragRectView(Context context, Rect parentViewRect, Rect initialSelectionRect) {
        super(context);
        this.parentViewRect.set(parentViewRect);
        this.initialSelectionRect = initialSelectionRect;
        this.currentSelectionRect = initialSelectionRect;
        init();
    }

    public OverlayDragRectView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public OverlayDragRectView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        setTag("viewO");
        bringToFront();

        // Initialize rect paints
        mRectPaint = new Paint();
        mRectPaint.setColor(selectionStrokeColor);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(selectionStrokeWidth);

        if (isDebug) {
            mTextPaint = new TextPaint();
            mTextPaint.setColor(Color.GREEN);
            mTextPaint.setTextSize(30);
        }

        // Initialize rects and handles
        setupRectsToDraw();
    }

    /**
     * Rebuilds the handle rects and the outer mask from currentSelectionRect. Call it after every
     * change to that rect, or hit-testing and the mask go stale. It does nothing while the
     * selection is null.
     */
    protected void setupRectsToDraw() {
        if (currentSelectionRect != null) {
            ArrayList<com.artifex.mupdf.fitz.Rect> selectionRectList = new ArrayList<>();
            selectionRectList.add(new com.artifex.mupdf.fitz.Rect(
                    currentSelectionRect.left,
                    currentSelectionRect.top,
                    currentSelectionRect.right,
                    currentSelectionRect.bottom));


            setupResizeHandleRects();
            // With an empty parent rect the previous outer list (or null) is kept.
            if (!parentViewRect.isEmpty()) {
                // Outer rects cover the parent area left outside the selection
                currentOuterRectList = InverseRectangles.getOuterRectangles(
                        new com.artifex.mupdf.fitz.Rect(
                                parentViewRect.left,
                                parentViewRect.top,
                                parentViewRect.right,
                                parentViewRect.bottom),
                        selectionRectList);
            }
        }
    }

    /**
     * Example: a selection of (100,100,500,400) gives leftTop (50,50,150,150) and rightBottom
     * (450,350,550,450).
     */
    private void setupResizeHandleRects() {
        leftTopHandleRect = new Rect(currentSelectionRect.left - RESIZE_HANDLE_THICKNESS, currentSelectionRect.top - RESIZE_HANDLE_THICKNESS, currentSelectionRect.left + RESIZE_HANDLE_THICKNESS, currentSelectionRect.top + RESIZE_HANDLE_THICKNESS);
        rightTopHandleRect = new Rect(currentSelectionRect.right - RESIZE_HANDLE_THICKNESS, currentSelectionRect.top - RESIZE_HANDLE_THICKNESS, currentSelectionRect.right + RESIZE_HANDLE_THICKNESS, currentSelectionRect.top + RESIZE_HANDLE_THICKNESS);
        leftBottomHandleRect = new Rect(currentSelectionRect.left - RESIZE_HANDLE_THICKNESS, currentSelectionRect.bottom - RESIZE_HANDLE_THICKNESS, currentSelectionRect.left + RESIZE_HANDLE_THICKNESS, currentSelectionRect.bottom + RESIZE_HANDLE_THICKNESS);
        rightBottomHandleRect = new Rect(currentSelectionRect.right - RESIZE_HANDLE_THICKNESS, currentSelectionRect.bottom - RESIZE_HANDLE_THICKNESS, currentSelectionRect.right + RESIZE_HANDLE_THICKNESS, currentSelectionRect.bottom + RESIZE_HANDLE_THICKNESS);
        // The side handles fill the gap between two corner squares. With the example above,
        // leftHandle is (50,150,150,350) and topHandle is (150,50,450,150).
        leftHandleRect = new Rect(leftTopHandleRect.left, leftTopHandleRect.bottom, leftBottomHandleRect.right, leftBottomHandleRect.top);
        rightHandleRect = new Rect(rightTopHandleRect.left, rightTopHandleRect.bottom, rightBottomHandleRect.right, rightBottomHandleRect.top);
        topHandleRect = new Rect(leftTopHandleRect.right, leftTopHandleRect.top, rightTopHandleRect.left, rightTopHandleRect.bottom);
        bottomHandleRect = new Rect(leftBottomHandleRect.right, leftBottomHandleRect.top, rightBottomHandleRect.left, rightBottomHandleRect.bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass to views underneath.
        if (!touchEnabled)
            return false;

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the interior, so a touch within 50 px inside an edge
                // resizes rather than moves.
                activeHandle = getTouchedHandle(x, y);
                if (activeHandle != HandleType.NONE) {
                    dragMode = DragMode.DRAG_TO_RESIZE;
                    // Initialize start values
                    mStartX = currentSelectionRect.left;
                    mEndX = currentSelectionRect.right;
                    mStartY = currentSelectionRect.top;
                    mEndY = currentSelectionRect.bottom;
                    // This stores the raw down point, so on each move (x - touchOffsetX) is the
                    // total displacement since touch-down.
                    touchOffsetX = (int) x;
                    touchOffsetY = (int) y;
                    readyToDrawSelectionGridLines = true;
                    invalidate();
                    // Returning true claims the gesture so the following MOVE and UP events arrive
                    // here.
                    return true;
                } else if (currentSelectionRect != null && currentSelectionRect.contains((int)x, (int)y)) {
                    dragMode = DragMode.DRAG_TO_MOVE;
                    // Initialize start values
                    mStartX = currentSelectionRect.left;
                    mEndX = currentSelectionRect.right;
                    mStartY = currentSelectionRect.top;
                    mEndY = currentSelectionRect.bottom;
                    // This keeps the grabbed point under the finger. Example: rect left 100, touch
                    // at 130 gives an offset of 30, so a finger at 400 puts left at 370.
                    touchOffsetX = (int) x - mStartX;
                    touchOffsetY = (int) y - mStartY;
                    selectorRectCanMove = true;
                    readyToDrawSelectionGridLines = true;
                    invalidate();
                    return true;
                } else {
                    // A touch outside the selection and its handles starts no drag. It falls
                    // through to super.
                    dragMode = DragMode.NONE;
                    selectorRectCanMove = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Grid lines show only between a down on the selection and the next up.
                readyToDrawSelectionGridLines = false;
                // Redraw after 100ms to hide the grid lines
                postInvalidateDelayed(100L);
                // Clearing these makes later MOVE events without a new DOWN do nothing.
                dragMode = DragMode.NONE;
                activeHandle = HandleType.NONE;
                selectorRectCanMove = false;
                break;
            case MotionEvent.ACTION_MOVE:

                if (currentSelectionRect == null) {
                    break;
                }

                // Check if current drag mode for the selector is to move the existing selection rect
                if (dragMode == DragMode.DRAG_TO_MOVE && selectorRectCanMove) {
                    // This is an absolute target, compared against the rect's current position.
                    // Moves below the threshold therefore accumulate until the gap exceeds 5 px,
                    // and are not lost.
                    int newLeft = (int) x - touchOffsetX;
                    int newTop = (int) y - touchOffsetY;
                    int rectWidth = currentSelectionRect.width();
                    int rectHeight = currentSelectionRect.height();

                    // Get bounding box of container view
                    int minAllowedX = Math.max(parentViewRect.left, getLeft());
                    // getLeft()/getTop() are in the parent's coordinates. The allowed area is the
                    // intersection of parentViewRect and this view's frame.
                    int minAllowedY = Math.max(parentViewRect.top, getTop());
                    int maxAllowedX = Math.min(parentViewRect.right, getRight());
                    int maxAllowedY = Math.min(parentViewRect.bottom, getBottom());

                    // Clamp the new position to stay within bounds
                    int clampedLeft = Math.max(minAllowedX, Math.min(newLeft, maxAllowedX - rectWidth));
                    // Example for the left edge above: with bounds 0..1000 and width 300, left
                    // stays within 0..700. If the rect is larger than the span, the outer max wins
                    // and the edge pins to the minimum.
                    int clampedTop = Math.max(minAllowedY, Math.min(newTop, maxAllowedY - rectHeight));

                    // Calculate overlap difference for callback result
                    int overlapX = clampedLeft - currentSelectionRect.left;
                    // These are the deltas actually applied. An axis held at a bound contributes
                    // 0.
                    int overlapY = clampedTop - currentSelectionRect.top;


                    // --- Apply if change interval is big enough to be significant ---
                    if (Math.abs(overlapX) > MOVEMENT_THRESHOLD || Math.abs(overlapY) > MOVEMENT_THRESHOLD) {
                        // Adjust the current rectangle to the new clamped position
                        currentSelectionRect.offset(overlapX, overlapY);

                        // Update logical coordinates
                        mStartX = currentSelectionRect.left;
                        // This keeps mStart/mEnd equal to the rect so a later resize starts from
                        // the moved position.
                        mEndX = currentSelectionRect.right;
                        mStartY = currentSelectionRect.top;
                        mEndY = currentSelectionRect.bottom;

                        // Recalculate outer mask to match current selector position (currentSelectionRect)
                        setupRectsToDraw();

                        // The mask and handles were rebuilt above, before this redraw.
                        invalidate();

                        boolean isNotPushedOutOfBounds = overlapX != (int) x - touchOffsetX || overlapY != (int) y - touchOffsetY;

                        if (contentViewCanScrollWithSelectorDrag && isNotPushedOutOfBounds && mCallback != null && (Math.abs(overlapX) > MOVEMENT_THRESHOLD || Math.abs(overlapY) > MOVEMENT_THRESHOLD)) {
                            mCallback.onPushedOutOfBounds(overlapX, overlapY);
                        }
                    }

                } else if (dragMode == DragMode.DRAG_TO_RESIZE && activeHandle != HandleType.NONE) {
                    // Each move recomputes the dragged edges from the edges recorded at touch-down
                    // (mStart/mEnd), not from the previous move, so rounding does not accumulate.
                    int newLeft = currentSelectionRect.left;
                    int newRight = currentSelectionRect.right;
                    int newTop = currentSelectionRect.top;
                    int newBottom = currentSelectionRect.bottom;
                    // This is the displacement from the touch-down point, since touchOffsetX/Y
                    // hold that point in resize mode.
                    int deltaX = (int) x - touchOffsetX;
                    int deltaY = (int) y - touchOffsetY;

                    int minAllowedX = Math.max(parentViewRect.left, getLeft());
                    int minAllowedY = Math.max(parentViewRect.top, getTop());
                    int maxAllowedX = Math.min(parentViewRect.right, getRight());
                    int maxAllowedY = Math.min(parentViewRect.bottom, getBottom());

                    switch (activeHandle) {
                        case LEFT_TOP:
                            // The outer min applies last, so the 200 px minimum size wins over the
                            // bounds. Example: with mEndX 500, dragging the left edge past 300
                            // stops it at 300.
                            newLeft = Math.min(mEndX - MIN_SIZE_RECT, Math.max(minAllowedX, mStartX + deltaX));
                            newTop = Math.min(mEndY - MIN_SIZE_RECT,  Math.max(minAllowedY, mStartY + deltaY));
                            currentSelectionRect.left = newLeft;
                            currentSelectionRect.top = newTop;
                            break;
                        case RIGHT_TOP:
                            // This mirrors the left edge: the right edge stays at least 200 px
                            // right of the down-time left edge, then is limited by maxAllowedX.
                            newRight = Math.max(mStartX + MIN_SIZE_RECT, Math.min(maxAllowedX, mEndX + deltaX));
                            newTop = Math.min(mEndY - MIN_SIZE_RECT,  Math.max(minAllowedY, mStartY + deltaY));
                            currentSelectionRect.right = newRight;
                            currentSelectionRect.top = newTop;
                            break;
                        case LEFT_BOTTOM:
                            newLeft = Math.min(mEndX - MIN_SIZE_RECT,  Math.max(minAllowedX, mStartX + deltaX));
                            newBottom = Math.max(mStartY + MIN_SIZE_RECT, Math.min(maxAllowedY, mEndY + deltaY));
                            currentSelectionRect.left = newLeft;
                            currentSelectionRect.bottom = newBottom;
                            break;
                        case RIGHT_BOTTOM:
                            newRight = Math.max(mStartX + MIN_SIZE_RECT, Math.min(maxAllowedX, mEndX + deltaX));
                            newBottom = Math.max(mStartY + MIN_SIZE_RECT, Math.min(maxAllowedY, mEndY + deltaY));
                            currentSelectionRect.right = newRight;
                            currentSelectionRect.bottom = newBottom;
                            break;
                        case LEFT:
                            newLeft = Math.min(mEndX - MIN_SIZE_RECT,  Math.max(minAllowedX, mStartX + deltaX));
                            currentSelectionRect.left = newLeft;
                            break;
                        case RIGHT:
                            newRight = Math.max(mStartX + MIN_SIZE_RECT, Math.min(maxAllowedX, mEndX + deltaX));
                            currentSelectionRect.right = newRight;
                            break;
                        case TOP:
                            newTop = Math.min(mEndY - MIN_SIZE_RECT,  Math.max(minAllowedY, mStartY + deltaY));
                            currentSelectionRect.top = newTop;
                            break;
                        case BOTTOM:
                            newBottom = Math.max(mStartY + MIN_SIZE_RECT, Math.min(maxAllowedY, mEndY + deltaY));
                            currentSelectionRect.bottom = newBottom;
                            break;
                        default:
                            break;
                    }

                    // Handles move with the edges, so the next touch-down hit-tests the resized
                    // rect.
                    setupRectsToDraw();
                    invalidate();
                }
        }

        // MOVE and UP are also passed to the default View handling.
        return super.onTouchEvent(event); // handle event
    }

    /**
     * Order matters where squares overlap: corners win over sides. A corner square also extends 50
     * px outside the selection.
     */
    private HandleType getTouchedHandle(float x, float y) {
        if (leftTopHandleRect != null && leftTopHandleRect.contains((int)x, (int)y)) {
            return HandleType.LEFT_TOP;
        } else if (rightTopHandleRect != null && rightTopHandleRect.contains((int)x, (int)y)) {
            return HandleType.RIGHT_TOP;
        } else if (leftBottomHandleRect != null && leftBottomHandleRect.contains((int)x, (int)y)) {
            return HandleType.LEFT_BOTTOM;
        } else if (rightBottomHandleRect != null && rightBottomHandleRect.contains((int)x, (int)y)) {
            return HandleType.RIGHT_BOTTOM;
        } else if (leftHandleRect != null && leftHandleRect.contains((int)x, (int)y)) {
            return HandleType.LEFT;
        } else if (rightHandleRect != null && rightHandleRect.contains((int)x, (int)y)) {
            return HandleType.RIGHT;
        } else if (topHandleRect != null && topHandleRect.contains((int)x, (int)y)) {
            return HandleType.TOP;
        } else if (bottomHandleRect != null && bottomHandleRect.contains((int)x, (int)y)) {
            return HandleType.BOTTOM;
        } else {
            return HandleType.NONE;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // If drawing new rect, note final rect dimensions on the debug view to check for problems
        if (mDrawRect) {
            // min/max let a rect given with swapped corners still draw.
            canvas.drawRect(
                    Math.min(mStartX, mEndX),
                    Math.min(mStartY, mEndY),
                    Math.max(mEndX, mStartX),
                    Math.max(mEndY, mStartY),
                    mRectPaint);

            if (isDebug) {
                canvas.drawText(
                        " (" + Math.min(mStartX, mEndX) + ", " + Math.min(mStartY, mEndY)
                                + ") - (" + Math.max(mEndX, mStartX) + ", " + Math.max(mEndY, mStartY) + ")",
                        Math.min(mStartX, mEndX) -20,
                        Math.min(mStartY, mEndY) -20,
                        mTextPaint);
            }

        } else {
            // mRectPaint is shared by every draw step. Each step sets the style and colour it
            // needs before drawing.
            mRectPaint.setStyle(Paint.Style.FILL);
            mRectPaint.setColor(selectionOuterColor);

            // The fitz rects carry floats. They are truncated to ints for drawing.
            if (currentOuterRectList != null) {
                for (com.artifex.mupdf.fitz.Rect outerRect : currentOuterRectList)
                    canvas.drawRect(
                            new Rect(
                                    (int) outerRect.x0,
                                    (int) outerRect.y0,
                                    (int) outerRect.x1,
                                    (int) outerRect.y1),
                            mRectPaint);
            }

            // Then draw the selection rect if available
            if (currentSelectionRect != null) {
                mRectPaint.setStyle(Paint.Style.STROKE);
                mRectPaint.setColor(selectionStrokeColor);

                // The outline is drawn after the mask so it stays on top of the dimmed area.
                canvas.drawRect(
                        currentSelectionRect,
                        mRectPaint);

                // Draw corner resizing arrows if needed
                if (shouldDrawCornerResizingArrows) {
                    drawCornerResizingArrows(canvas);
                }

                // If ready to draw grid lines and the selection rect is large enough
                if (shouldDrawSelectionGridLines && readyToDrawSelectionGridLines && currentSelectionRect.width() > MIN_SIZE_RECT/2 && currentSelectionRect.height() > MIN_SIZE_RECT/2) {
                    // This is reached only during a drag, and only while both sides exceed 100 px.
                    drawGridLines(canvas, NUMBER_OF_GRID_LINES);
                }
            }

            if (isDebug) {
                drawResizeHandles(canvas);
            }
        }
    }

    /**
     * Draws corner resizing arrows at the four corners of the selection rectangle.
     * These visual indicators show users where they can drag to resize the selection.
     */
    private void drawCornerResizingArrows(Canvas canvas) {
        // Each corner is an L with 50 px legs, drawn with 1.5 times the outline stroke (15 px by
        // default).
        if (currentSelectionRect == null) return;

        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(selectionStrokeColor);
        mRectPaint.setStrokeWidth(selectionStrokeWidth * 1.5f); // Slightly thicker than the outline

        int cornerSize = RESIZE_HANDLE_THICKNESS;
        Path path = new Path();

        // Top-left corner arrow
        path.moveTo(currentSelectionRect.left, currentSelectionRect.top + cornerSize);
        path.lineTo(currentSelectionRect.left, currentSelectionRect.top);
        path.lineTo(currentSelectionRect.left + cornerSize, currentSelectionRect.top);
        canvas.drawPath(path, mRectPaint);

        // Top-right corner arrow
        path.reset();
        path.moveTo(currentSelectionRect.right - cornerSize, currentSelectionRect.top);
        path.lineTo(currentSelectionRect.right, currentSelectionRect.top);
        path.lineTo(currentSelectionRect.right, currentSelectionRect.top + cornerSize);
        canvas.drawPath(path, mRectPaint);

        // Bottom-left corner arrow
        path.reset();
        path.moveTo(currentSelectionRect.left, currentSelectionRect.bottom - cornerSize);
        path.lineTo(currentSelectionRect.left, currentSelectionRect.bottom);
        path.lineTo(currentSelectionRect.left + cornerSize, currentSelectionRect.bottom);
        canvas.drawPath(path, mRectPaint);

        // Bottom-right corner arrow
        path.reset();
        path.moveTo(currentSelectionRect.right - cornerSize, currentSelectionRect.bottom);
        path.lineTo(currentSelectionRect.right, currentSelectionRect.bottom);
        path.lineTo(currentSelectionRect.right, currentSelectionRect.bottom - cornerSize);
        canvas.drawPath(path, mRectPaint);

        // Restoring the width here keeps the next outline drawn with selectionStrokeWidth.
        mRectPaint.setStrokeWidth(selectionStrokeWidth); // Reset to original width
    }

    /**
     * Draws grid lines inside the selection rectangle.
     * @param canvas The canvas to draw on
     * @param numberOfLines Number of horizontal and vertical lines to draw
     */
    private void drawGridLines(Canvas canvas, int numberOfLines) {
        // With fewer than one line there is nothing to divide, so nothing is drawn.
        if (currentSelectionRect == null || numberOfLines < 1) return;

        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(selectionStrokeColor);
        mRectPaint.setStrokeWidth(2f); // Thinner for grid lines

        float left = currentSelectionRect.left;
        float right = currentSelectionRect.right;
        float top = currentSelectionRect.top;
        float bottom = currentSelectionRect.bottom;
        float width = right - left;
        float height = bottom - top;

        // Draw vertical lines
        for (int i = 1; i <= numberOfLines; i++) {
            // With 3 lines and a width of 400, lines fall at left + 100, 200 and 300.
            float x = left + i * (width / (numberOfLines + 1));
            canvas.drawLine(x, top, x, bottom, mRectPaint);
        }

        // Draw horizontal lines
        for (int i = 1; i <= numberOfLines; i++) {
            float y = top + i * (height / (numberOfLines + 1));
            canvas.drawLine(left, y, right, y, mRectPaint);
        }

        mRectPaint.setStrokeWidth(selectionStrokeWidth); // Reset to original width
    }

    /**
     * Draws resize handles for the current selection rectangle.
     * @param canvas The canvas to draw on
     */
    private void drawResizeHandles(Canvas canvas) {
        // Draw corner handles
        mRectPaint.setStyle(Paint.Style.FILL);

        if (leftTopHandleRect != null) {
            canvas.drawRect(leftTopHandleRect, mRectPaint);
        }

        if (rightTopHandleRect != null) {
            canvas.drawRect(rightTopHandleRect, mRectPaint);
        }

        if (leftBottomHandleRect != null) {
            canvas.drawRect(leftBottomHandleRect, mRectPaint);
        }

        if (rightBottomHandleRect != null) {
            canvas.drawRect(rightBottomHandleRect, mRectPaint);
        }

        // Draw side handles (left, right, top, bottom) in light gray
        mRectPaint.setColor(Color.LTGRAY);

        if (leftHandleRect != null) {
            canvas.drawRect(leftHandleRect, mRectPaint);
        }

        if (rightHandleRect != null) {
            canvas.drawRect(rightHandleRect, mRectPaint);
        }

        if (topHandleRect != null) {
            canvas.drawRect(topHandleRect, mRectPaint);
        }

        if (bottomHandleRect != null) {
            canvas.drawRect(bottomHandleRect, mRectPaint);
        }
    }

    /**
     * Draws a rectangle on the view to highlight the desired region with the specified coordinates
     * @param rectFinalCoordinates final rectangle to be drawn
     */
    public void drawScaledRect(RectF rectFinalCoordinates) {
        // A null argument leaves the current mode and coordinates unchanged.
        if (rectFinalCoordinates == null) {
            return;
        }

        // Float coordinates are truncated toward zero.
        mStartX = (int) rectFinalCoordinates.left;
        mStartY = (int) rectFinalCoordinates.top;

        mEndX = (int) rectFinalCoordinates.right;
        mEndY = (int) rectFinalCoordinates.bottom;
        // This switches onDraw into outline-only mode.
        mDrawRect = true;

        invalidate();
    }


    /**
     * Returns the current selection rectangle.
     *
     * @return The current selection rectangle.
     */
    public Rect getCurrentSelectionRect() {
        return currentSelectionRect;
    }

    public void setCurrentSelectionRect(Rect selectedRect) {
        // The caller's Rect object is kept, not copied. Touch handling then mutates it in place
        // through offset() and edge assignment.
        this.currentSelectionRect = selectedRect;
        setupRectsToDraw();
    }

    /**
     * Sets the margin percent for the initial draggable selection rectangle.
     * @param marginPercent Percentage (0.0-0.45) of margin from each edge. Default is 0.1 (10%)
     */
    public void setInitialSelectionMarginPercent(float marginPercent) {
        // The negated form also rejects NaN, since every comparison with NaN is false. Rejected
        // values leave the margin unchanged.
        if (!(marginPercent >= 0 && marginPercent <= 0.45f)) {
            return;
        }
        this.initialSelectionMarginPercent = marginPercent;
    }

    /**
     * Gets the current initial selection rect margin percent.
     *
     * @return The margin percent (0.0-0.45)
     */
    public float getInitialSelectionMarginPercent() {
        return initialSelectionMarginPercent;
    }

    /**
     * Sets the color of the selection rectangle outline.
     *
     * @param color The color to use for the selection rectangle outline
     */
    public void setSelectionStrokeColor(int color) {
        selectionStrokeColor = color;

        // Invalidate to redraw with new color
        invalidate();
    }

    /**
     * Gets the current selection rectangle outline color.
     *
     * @return The color used for the selection rectangle outline
     */
    public int getSelectionStrokeColor() {
        return selectionStrokeColor;
    }

    /**
     * Sets the width of the selection rectangle outline stroke.
     *
     * @param width The width in pixels (range: 1-30). Default is 10.
     */
    public void setSelectionStrokeWidth(int width) {
        // Out-of-range widths fall back to 10, not to the nearest limit.
        if (width <= 0 || width > MAX_SELECTION_STROKE_WIDTH) {
            width = DEFAULT_SELECTION_STROKE_WIDTH;
        }

        selectionStrokeWidth = width;
        mRectPaint.setStrokeWidth(selectionStrokeWidth);

        invalidate();
    }

    /**
     * Gets the current selection rectangle outline stroke width.
     *
     * @return The width in pixels used for the selection rectangle outline
     */
    public int getSelectionStrokeWidth() {
        return selectionStrokeWidth;
    }

    /**
     * Gets the current color used for the area outside the selection rectangle.
     *
     * @return The color used for the outer area (including alpha)
     */
    public int getSelectionOuterColor() {
        return selectionOuterColor;
    }

    /**
     * Sets the color for the area outside the selection rectangle.
     * Default is semi-transparent black (#66000000).
     *
     * @param color The color to use with alpha (e.g. Color.argb(192,0,0,0) for black 75%)
     */
    public void setSelectionOuterColor(int color) {
        selectionOuterColor = color;

        // Note: Changing this doesn't require re-initialization as
        // it's applied during onDraw()
    }


    /**
     * Controls whether the selection rectangle displays grid lines when being manipulated.
     *
     * @return True if grid lines will be shown, false otherwise
     */
    public boolean getShouldDrawSelectionGridLines() {
        return shouldDrawSelectionGridLines;
    }

    /**
     * Sets whether to display grid lines inside the selection rectangle.
     * Default is set to true.
     *
     * @param shouldDraw True to show grid lines, false to hide them
     */
    public void setShouldDrawSelectionGridLines(boolean shouldDraw) {
        this.shouldDrawSelectionGridLines = shouldDraw;
    }

    /**
     * Controls whether the selection rectangle displays corner resizing arrows.
     *
     * @return True if corner resizing arrows will be shown, false otherwise
     */
    public boolean getShouldDrawCornerResizingArrows() {
        return shouldDrawCornerResizingArrows;
    }

    /**
     * Sets whether to display corner resizing arrows on the selection rectangle.
     * Default is set to false.
     *
     * @param shouldDraw True to show corner resizing arrows, false to hide them
     */
    public void setShouldDrawCornerResizingArrows(boolean shouldDraw) {
        this.shouldDrawCornerResizingArrows = shouldDraw;
    }
}
