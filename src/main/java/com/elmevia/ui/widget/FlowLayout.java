package com.elmevia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elmevia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义流式布局
 */
public class FlowLayout extends ViewGroup {
    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private FlowRow currentRow = null;
    private List<FlowRow> rows = new ArrayList<>();


    /**
     * 是否把行内剩余的空间平均分配给各个视图
     */
    private boolean usesSurplusSpacing = true;
    /**
     * 行的最小视图个数
     * 最小个数；如果少于这个个数则按照默认从左到右的顺序显示
     */
    public int minUsesSurplusSpacingCount;

    public int getMinUsesSurplusSpacingCount() {
        return minUsesSurplusSpacingCount;
    }

    public void setMinUsesSurplusSpacingCount(int minUsesSurplusSpacingCount) {
        this.minUsesSurplusSpacingCount = minUsesSurplusSpacingCount;
    }

    public boolean getUsesSurplusSpacing() {
        return usesSurplusSpacing;
    }

    /**
     * 是否采用分散布局填充
     */
    public void setUsesSurplusSpacing(boolean usesSurplusSpacing) {
        this.usesSurplusSpacing = usesSurplusSpacing;
    }


    // Width already used in the current row
    private int currentRowWidth = 0;

    // The spacing for the views
    private int verticalSpacing = ToastUtil.dp2px(10);
    private int horizontalSpacing = ToastUtil.dp2px(10);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the available size of child view
        int childWidthSize = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();
        int childHeightSize = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();

        // MeasureSpec used by the child views
        // AT_MOST the full width/height; an unspecified height (in a scrolling parent) stays
        // unspecified
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.AT_MOST);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);

        // Start measuring with empty rows
        resetRows();


        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // Do not lay out gone child view
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            if (currentRow == null) {
                currentRow = new FlowRow();
            }
            int width = child.getMeasuredWidth();
            // A child wider than the row is counted as exactly one row wide, so it sits alone on
            // its row.
            if (width > childWidthSize) {
                width = childWidthSize;
            }
            // The width is added before the check; when the child does not fit it is added again
            // below after the row is reset.
            currentRowWidth += width;


            // If the current width is less than width, add view to current row
            if (currentRowWidth < childWidthSize) {
                currentRow.addChildView(child);
                currentRowWidth += horizontalSpacing;
                continue;
            }

            // If already had view(s) in row, this means the current view will
            // be the first child view in the new row
            if (currentRow.getViewCount() != 0) {
                finishCurrentRow();
            }

            // After finishCurrentRow this starts the new row's width at the child's width. If the
            // row was still empty, the width is counted twice.
            currentRowWidth += width;
            currentRow.addChildView(child);
            currentRowWidth += horizontalSpacing;
        }

        // Add the last row if it has views and was not added yet
        if (currentRow != null && currentRow.getViewCount() > 0
                && !rows.contains(currentRow)) {
            rows.add(currentRow);
        }

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = 0;

        if (rows.size() > 0) {
            for (int i = 0; i < rows.size(); i++) {
                measuredHeight += rows.get(i).rowHeight;
            }
            // Spacing goes only between rows, e.g. 3 rows of 40 px with 10 px spacing give 140 px
            // plus the padding.
            measuredHeight += (verticalSpacing * (rows.size() - 1))
                    + (getPaddingBottom() + getPaddingTop());
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Clear the rows before measuring
     */
    private void resetRows() {
        if (rows != null) {
            rows.clear();
            // A fresh row object is needed because the old one may already be referenced in rows.
            currentRow = new FlowRow();
            currentRowWidth = 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int layoutWidth = getPaddingLeft();
        int layoutHeight = getPaddingTop();
        int rowCount = rows.size();

        for (int i = 0; i < rowCount; i++) {
            FlowRow row = rows.get(i);
            row.layoutViews(layoutWidth, layoutHeight);
            layoutHeight += row.rowHeight + verticalSpacing;
        }
    }

    /**
     * Finish current row and start a new row
     */
    private void finishCurrentRow() {
        rows.add(currentRow);
        currentRow = new FlowRow();
        currentRowWidth = 0;
    }

    class FlowRow {
        private List<View> views;
        private int rowWidth;
        private int rowHeight;

        public FlowRow() {
            if (views == null) {
                views = new ArrayList<View>();
            }
        }

        /**
         * Do the layout of all child view inside the current row
         */
        public void layoutViews(int left, int top) {
            int viewCount = getViewCount();
            if (viewCount == 0) {
                return;
            }

            int spacingExtra = 0;
            int layoutWidth = FlowLayout.this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

            if(usesSurplusSpacing&&viewCount>=minUsesSurplusSpacingCount){
                // This is the free space at the row's end, which is spread across the children by
                // widening them.
                spacingExtra = layoutWidth - (rowWidth + horizontalSpacing * (viewCount - 1));
            }else{
                spacingExtra=0;
            }

            // Current position
            int currentX = left;
            int currentY = top;

            // If the space of the layout is enough
            if (spacingExtra >= 0) {
                // Integer division happens before the 0.5 is added, so the share is truncated,
                // e.g. 25 / 4 = 6.
                // The extra space of each child view
                int avgSpacingExtra = (int) (spacingExtra / viewCount+0.5f);

                for (int i = 0; i < viewCount; i++) {
                    View view = views.get(i);
                    int childWidth = view.getMeasuredWidth();
                    int childHeight = view.getMeasuredHeight();
                    int offsetY = (int) ((rowHeight - childHeight) / 2 + 0.5f);
                    if (offsetY < 0) {
                        offsetY = 0;
                    }

                    // If the father view can adjust the size of the child view
                    if (spacingExtra != 0) {
                        childWidth += avgSpacingExtra;
                        LayoutParams params = view.getLayoutParams();
                        // Writes the widened width into the child's LayoutParams, so the change
                        // persists into later measure passes.
                        params.width = childWidth;

                        // Adjust the size of the child view
                        if (avgSpacingExtra > 0) {
                            view.measure(MeasureSpec.makeMeasureSpec(childWidth,
                                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                                    childHeight, MeasureSpec.EXACTLY));
                        }
                    }

                    // Do layout
                    view.layout(currentX, currentY + offsetY,
                            currentX + view.getMeasuredWidth(),
                            currentY + view.getMeasuredHeight() + offsetY);
                    currentX += (childWidth + horizontalSpacing);
                }
            }else if(getViewCount()==1){
                View view = views.get(0);
                view.layout(currentX, currentY,currentX + view.getMeasuredWidth(),currentY + view.getMeasuredHeight());
            }
        }

        public int getViewCount() {
            return views.size();
        }

        public void addChildView(View view) {
            views.add(view);
            rowWidth += view.getMeasuredWidth();
            // The row height is the tallest child; shorter children are centred vertically in
            // layoutViews.
            rowHeight = (view.getMeasuredHeight() > rowHeight) ? view
                    .getMeasuredHeight() : rowHeight;
        }
    }
}
