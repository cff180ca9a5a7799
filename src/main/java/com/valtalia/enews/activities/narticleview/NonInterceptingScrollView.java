/*
 * Decides when this vertical ScrollView may take touch events from its children. It records where
 * a touch starts and classifies each move. A mostly sideways move, or one within the threshold, is
 * left to the child while the page component container reports an interaction in progress. While
 * media is fullscreen it never intercepts.
 */
package com.valtalia.enews.activities.narticleview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.valtalia.enews.activities.narticleview.mediafullscreen.MediaFullScreenController;
import com.valtalia.enews.activities.pageview.digital.workarounds.widgetbox.PageComponentContainer;

public class NonInterceptingScrollView extends ScrollView {
    PageComponentContainer pageComponentContainer;
    MediaStatusController mediaStatusController;
    public Integer articleIndex;
    /**
     * Start and current touch positions and their deltas, reset to zero on up or cancel.
     */
    private float x1, x2, y1, y2, dx, dy;
    /**
     * Pixel distance. For example, a move from (0,0) to (10,60) gives dy 60, above dx 10 and above
     * 50, so it counts as vertical; a move to (40,30) does not.
     */
    private float SCROLL_THRESHOLD = 50;
    public NonInterceptingScrollView(Context context, int index){
        super(context);
        articleIndex = index;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean verticalScrolling = false;

        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN: x1 = ev.getX();
                y1 = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: x1 = x2 = y1 = y2 = dx = dy = 0;
                break;
            case MotionEvent.ACTION_MOVE: x2 = ev.getX();
                y2 = ev.getY();
                dx = x2 - x1;
                dy = y2 - y1;
                // Use dx and dy to determine the direction
                // of the move
                if((Math.abs(dy)> Math.abs(dx)) && (Math.abs(dy)> SCROLL_THRESHOLD)){
                    verticalScrolling = true;
                }
                break;
        }
        if (ev.getAction() ==  MotionEvent.ACTION_MOVE
                && verticalScrolling == false) {
            if(pageComponentContainer != null) {
                if (pageComponentContainer.isPageInteractionOnGoing()) {
                    return false;
                }
            }
        }
        // Outside fullscreen, the decision falls back to ScrollView's own interception logic.
        if(!MediaFullScreenController.INSTANCE.isMediaFullScreenNow()) return super.onInterceptTouchEvent(ev);
        else return false;
    }

    public void setPageComponentContainer(PageComponentContainer pageComponentContainer){
        this.pageComponentContainer = pageComponentContainer;
    }
    public void setMediStatusController(MediaStatusController mediaStatusController){
        this.mediaStatusController = mediaStatusController;
    }
}
