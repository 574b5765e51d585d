package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the discrete-scrollview library (the library is not served): a RecyclerView that
 * lays its cards in a row, settles the nearest card in the centre after a drag or fling, scales
 * cards by their distance from the centre and tells its listeners which card is centred, once
 * the first layout has centred one and again each time scrolling settles on one.
 */
public class DiscreteScrollView extends RecyclerView {

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final List<OnItemChangedListener<ViewHolder>> onItemChangedListeners = new ArrayList<>();
    private ScaleTransformer itemTransformer;
    private int currentItem = NO_POSITION;
    private int pendingPosition = 0;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setOrientation(DSVOrientation.HORIZONTAL);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                transformItems();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                View centred = snapHelper.findSnapView(getLayoutManager());
                if (newState == SCROLL_STATE_IDLE && centred != null
                        && snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), centred)[0] == 0) {
                    notifyItemChanged(centred);
                }
            }
        });
    }

    public void setOrientation(DSVOrientation orientation) {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        itemTransformer = transformer;
    }

    public void addOnItemChangedListener(OnItemChangedListener<ViewHolder> listener) {
        onItemChangedListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void scrollToPosition(int position) {
        currentItem = position;
        pendingPosition = position;
        super.scrollToPosition(position);
    }

    /**
     * Pads both sides by half the space a card leaves, so that the first and the last card can
     * reach the centre too, then centres the card that scrollToPosition named.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() == 0) {
            return;
        }
        int edge = (getWidth() - getChildAt(0).getWidth()) / 2;
        if (edge != getPaddingLeft()) {
            setPadding(edge, getPaddingTop(), edge, getPaddingBottom());
        }
        final View target = getLayoutManager().findViewByPosition(pendingPosition);
        if (pendingPosition != NO_POSITION && target != null) {
            pendingPosition = NO_POSITION;
            scrollBy(target.getLeft() + target.getWidth() / 2 - getWidth() / 2, 0);
            // Told after this layout pass, so that the listeners may change the adapter.
            post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(target);
                }
            });
        }
        transformItems();
    }

    private void notifyItemChanged(View centred) {
        currentItem = getChildAdapterPosition(centred);
        for (OnItemChangedListener<ViewHolder> listener : onItemChangedListeners) {
            listener.onCurrentItemChanged(getChildViewHolder(centred), currentItem);
        }
    }

    private void transformItems() {
        for (int i = 0; itemTransformer != null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            float centre = child.getLeft() + child.getWidth() / 2f;
            itemTransformer.transformItem(child, (centre - getWidth() / 2f) / child.getWidth());
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }
}
