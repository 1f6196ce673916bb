// Stand-in for the kerchin GridViewPager library's grid (not served on Maven Central): shows the
// models' icons and titles, four to a row and pageSize to a page, with the page numbers below when
// there is more than one page; a click or long click on an item calls the listener with
// (position in the whole list, icon, model). Views are built in code.
package com.kerchin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the models passed to init one page at a time (pageSize items, 12 unless set), in rows of
 * four equal-width items with the icon above the title. Numbered page buttons appear below only
 * when there is more than one page. Tapping a number rebuilds the grid for that page and disables
 * that page's number. A click or long click passes the item's index in the whole list, its icon
 * and its model to the listener set beforehand.
 */
public class GridViewPager extends LinearLayout {
    private static final int COLUMNS = 4;

    private int pageSize = 12;
    private GridItemClickListener clickListener;
    private GridItemLongClickListener longClickListener;
    private List<Model> list;
    private final LinearLayout grid;
    private final LinearLayout pages;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        pages = new LinearLayout(context);
        pages.setGravity(Gravity.CENTER);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public GridViewPager setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public GridViewPager setGridItemClickListener(GridItemClickListener listener) {
        clickListener = listener;
        return this;
    }

    public GridViewPager setGridItemLongClickListener(GridItemLongClickListener listener) {
        longClickListener = listener;
        return this;
    }

    public void init(List<Model> models) {
        list = models;
        showPage(0);
    }

    private void showPage(int page) {
        grid.removeAllViews();
        int start = page * pageSize;
        int end = Math.min(list.size(), start + pageSize);
        LinearLayout row = null;
        for (int i = start; i < end; i++) {
            if ((i - start) % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(COLUMNS);
                grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(itemView(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        pages.removeAllViews();
        int pageCount = (list.size() + pageSize - 1) / pageSize;
        for (int p = 0; pageCount > 1 && p < pageCount; p++) {
            final int target = p;
            TextView number = new TextView(getContext());
            number.setText(String.valueOf(p + 1));
            number.setPadding(16, 8, 16, 8);
            number.setEnabled(p != page);
            number.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(target);
                }
            });
            pages.addView(number);
        }
    }

    private View itemView(final int position) {
        final Model model = list.get(position);
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(0, 8, 0, 8);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(model.icon);
        TextView title = new TextView(getContext());
        title.setText(model.title);
        title.setGravity(Gravity.CENTER);
        item.addView(icon);
        item.addView(title);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.click(position, model.icon, model);
            }
        });
        item.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.click(position, model.icon, model);
                return true;
            }
        });
        return item;
    }
}
