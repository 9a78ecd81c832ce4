package com.fensavio.app.presentation.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

/**
 * LinearLayoutManager that can wrap its content. When at least one dimension is not EXACTLY, it
 * measures items one by one and sizes the RecyclerView to them.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    // Measured size (width, height) of the last measured list item.  Items that are not
    // measured are assumed to have this size.
    private final int[] measuredChildSize = new int[2];

    // When true, children are not measured and the previously stored size is reused.
    private boolean skipChildMeasure;

    // Item size along the layout axis assumed before any child has been measured.
    private int defaultCrossSize = 100;

    // Used to set the overscroll mode on the recycler view.
    private final RecyclerView recyclerView;
    /**
     * Only the RecyclerView constructors read the real mode. The overscroll adjustment in
     * onMeasure runs only when that mode is OVER_SCROLL_IF_CONTENT_SCROLLS.
     */
    private int overScrollMode = View.OVER_SCROLL_ALWAYS;

    // Temporary rect to pass to calculateItemDecorationsForChild().
    private final Rect decorInsets = new Rect();

    // RecyclerView.LayoutParams.mInsetsDirty is not accessible, so it is set through reflection.
    private static boolean reflectionAvailable = true;
    private static Field insetsDirtyField = null;

    public CustomLinearLayoutManager(Context context) {
        super(context);
        // With no RecyclerView, onMeasure never changes any overscroll mode.
        recyclerView = null;
    }

    public CustomLinearLayoutManager(Context context, int orientation,
                                            boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        recyclerView = null;
    }

    public CustomLinearLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
        overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
    }

    public CustomLinearLayoutManager(RecyclerView recyclerView, int orientation,
                              boolean reverseLayout) {
        super(recyclerView.getContext(), orientation, reverseLayout);
        this.recyclerView = recyclerView;
        overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
    }

    private static int unspecifiedMeasureSpec() {
        // No limit along the layout axis, so each item reports its full natural size.
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void onMeasure(final RecyclerView.Recycler recycler, final RecyclerView.State state,
                          final int widthSpec,
                          final int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        final boolean hasWidthBound = widthMode != View.MeasureSpec.UNSPECIFIED;
        final boolean hasHeightBound = heightMode != View.MeasureSpec.UNSPECIFIED;
        final boolean hasFixedWidth = widthMode == View.MeasureSpec.EXACTLY;
        final boolean hasFixedHeight = heightMode == View.MeasureSpec.EXACTLY;
        final boolean childResizePermitted =
                !hasFixedWidth || !hasFixedHeight;

        final int unspecifiedSpec = unspecifiedMeasureSpec();

        // Only wrap the content when at least one dimension is not fixed; otherwise the
        // superclass measures as usual.
        if (childResizePermitted) {
            final boolean verticalLayout = getOrientation() == LinearLayoutManager.VERTICAL;

            initMeasuredSizes(widthSize, heightSize, verticalLayout);

            // Sum of the item sizes along the layout axis, and the first item's size across it.
            int measuredSum = 0;
            int firstChildMeasuredOppositeAxisSize = 0;

            // Empties the recycler's cache before items are taken from it for measuring.
            recycler.clear();

            final int realItemCount = state.getItemCount();
            // Positions at or beyond the state's item count are not measured and reuse the last
            // stored size.
            final int layoutItemCount = getItemCount();

            // Example: vertical, height AT_MOST 500, items 120 tall. The running sum goes 120,
            // 240, 360, 480, 600, so the loop stops after the fifth item. The height is then
            // min(padding + 600, 500) = 500.
            for (int i = 0; i < layoutItemCount; ++i) {
                if (verticalLayout) {
                    if (!skipChildMeasure) {
                        if (i < realItemCount) {
                            measureChild(recycler, i, widthSize,
                                    unspecifiedSpec, measuredChildSize);
                        } else {
                            onPlaceholderItem(i);
                        }
                    }
                    // If the item was skipped, this adds the previous item's size again.
                    measuredSum += measuredChildSize[1];
                    if (i == 0) {
                        firstChildMeasuredOppositeAxisSize = measuredChildSize[0];
                    }
                    // Stop once the bounded height is used up.
                    if (hasHeightBound && measuredSum >= heightSize) {
                        break;
                    }
                } else {  // !verticalLayout
                    if (!skipChildMeasure) {
                        if (i < realItemCount) {
                            measureChild(recycler, i, unspecifiedSpec, heightSize,
                                    measuredChildSize);
                        } else {
                            onPlaceholderItem(i);
                        }
                    }
                    measuredSum += measuredChildSize[0];
                    if (i == 0) {
                        firstChildMeasuredOppositeAxisSize = measuredChildSize[1];
                    }
                    // Stop once the bounded width is used up.
                    if (hasWidthBound && measuredSum >= widthSize) {
                        break;
                    }
                }
            }

            // Fixed dimensions keep their size; the others wrap the measured items,
            // limited by the available size when bounded.
            int ourWidth;
            if (hasFixedWidth) {
                ourWidth = widthSize;
            } else {
                // Only the first item's cross-axis size counts, so a wider later item does not
                // widen the view.
                ourWidth = getPaddingLeft() + getPaddingRight() + (verticalLayout ?
                        firstChildMeasuredOppositeAxisSize : measuredSum);
                if (hasWidthBound) {
                    ourWidth = Math.min(ourWidth, widthSize);
                }
            }
            int ourHeight;
            if (hasFixedHeight) {
                ourHeight = heightSize;
            } else {
                ourHeight = getPaddingTop() + getPaddingBottom() + (verticalLayout ?
                        measuredSum : firstChildMeasuredOppositeAxisSize);
                if (hasHeightBound) {
                    ourHeight = Math.min(ourHeight, heightSize);
                }
            }

            setMeasuredDimension(ourWidth, ourHeight);

            if (recyclerView != null && overScrollMode ==
                    View.OVER_SCROLL_IF_CONTENT_SCROLLS) {
                // Content that is unbounded or smaller than the available space does not scroll.
                boolean fitsWithinBounds = (verticalLayout &&
                        (!hasHeightBound || ourHeight < heightSize)) ||
                        (!verticalLayout && (!hasWidthBound || ourWidth < widthSize));

                if (fitsWithinBounds) {
                    ViewCompat.setOverScrollMode(recyclerView,
                            View.OVER_SCROLL_NEVER);
                } else {
                    ViewCompat.setOverScrollMode(recyclerView,
                            View.OVER_SCROLL_ALWAYS);
                }
            }
            return;
        }
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    /**
     * Called for layout positions beyond the adapter's item count.  Does nothing.
     */
    private void onPlaceholderItem(int layoutPosition) {
    }

    private void initMeasuredSizes(int widthSize, int heightSize,
            boolean verticalLayout) {
        // Seeds sizes only while nothing has been measured. Example: vertical, 1080 wide gives
        // {1080, 100}.
        if (measuredChildSize[0] == 0 && measuredChildSize[1] == 0) {
            if (verticalLayout) {
                measuredChildSize[0] = widthSize;
                measuredChildSize[1] = defaultCrossSize;
            } else {
                measuredChildSize[0] = defaultCrossSize;
                measuredChildSize[1] = heightSize;
            }
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // The array is still null when the superclass constructor sets the orientation.
        if (measuredChildSize != null && getOrientation() != orientation) {
            // Cleared so sizes measured along the old axis are not reused along the new one.
            measuredChildSize[0] = 0;
            measuredChildSize[1] = 0;
        }
        super.setOrientation(orientation);
    }

    /**
     * Gets the child at the given position and measures it within the available size.
     * The results are placed in outMeasured[0] and outMeasured[1] as the width and height.
     */
    private void measureChild(RecyclerView.Recycler recycler, int index, int widthSpec,
            int heightSpec, int[] outMeasured) {
        View view;
        try {
            view = recycler.getViewForPosition(index);
        } catch (IndexOutOfBoundsException e) {
            // The recycler can be out of sync with the data source; skip this item.
            return;
        }

        // Margins are subtracted from the space offered to the child and added back to its
        // reported size.
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

        int horizontalInset = getPaddingLeft() + getPaddingRight();
        int verticalInset = getPaddingTop() + getPaddingBottom();
        int horizontalMargin = p.leftMargin + p.rightMargin;
        int verticalMargin = p.topMargin + p.bottomMargin;

        // Force the item decorations to be recalculated for this child.
        markInsetsDirty(p);

        calculateItemDecorationsForChild(view, decorInsets);
        horizontalMargin += this.getRightDecorationWidth(view) + this.getLeftDecorationWidth(view);
        verticalMargin += this.getTopDecorationHeight(view) +
                this.getBottomDecorationHeight(view);

        int wSpec = getChildMeasureSpec(widthSpec, horizontalInset + horizontalMargin,
                p.width, canScrollHorizontally());
        int hSpec = getChildMeasureSpec(heightSpec, verticalInset + verticalMargin,
                p.height, canScrollVertically());
        view.measure(wSpec, hSpec);
        // Sizes include decorations and margins, so the summed total matches the space the items
        // take in layout.
        outMeasured[0] = this.getDecoratedMeasuredWidth(view) + p.leftMargin + p.rightMargin;
        outMeasured[1] = this.getDecoratedMeasuredHeight(view) + p.bottomMargin + p.topMargin;

        // Marked dirty again so the layout pass recomputes decorations instead of keeping the ones
        // computed here.
        markInsetsDirty(p);
        // The measured view is returned to the recycler, not kept attached.
        recycler.recycleView(view);
    }

    /**
     * The field is looked up once and cached. If it is missing or inaccessible, reflection is
     * switched off for every instance and later calls do nothing.
     */
    private static void markInsetsDirty(RecyclerView.LayoutParams p) {
        if (reflectionAvailable) {
            try {
                if (insetsDirtyField == null) {
                    insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField(
                            "mInsetsDirty");
                    insetsDirtyField.setAccessible(true);
                }
                insetsDirtyField.set(p, true);
            } catch (NoSuchFieldException e) {
                disableReflection();
            } catch (IllegalAccessException e) {
                disableReflection();
            }
        }
    }

    private static void disableReflection() {
        reflectionAvailable = false;
    }
}
