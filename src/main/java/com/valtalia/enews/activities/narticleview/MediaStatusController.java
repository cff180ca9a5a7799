package com.valtalia.enews.activities.narticleview;

/**
 * Told when the reader starts or stops working with media inside an article (a widget, the image
 * gallery), so scrolling containers leave those gestures to the media.
 */
public interface MediaStatusController {
    void setMediaInOperation(boolean inOperation);
}
