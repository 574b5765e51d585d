package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for the discrete-scrollview library's scale transformer (the library is not served):
 * a card is full size in the centre and shrinks to the minimum scale one card's width away.
 */
public class ScaleTransformer {

    private float minScale = 0.8f;

    /**
     * position is the card's distance from the centre, in card widths.
     */
    public void transformItem(View item, float position) {
        float scale = 1f - (1f - minScale) * Math.min(1f, Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {

        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
