// Stand-in for the kerchin GridViewPager library's GridItemLongClickListener (not served on Maven Central):
// called on a long click with the item's position in the whole list, its icon and its model.
package com.kerchin.widget;

public interface GridItemLongClickListener {
    void click(int position, int icon, Model model);
}
