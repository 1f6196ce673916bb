// Stand-in for the kerchin GridViewPager library's GridItemClickListener (not served on Maven Central):
// called on a click with the item's position in the whole list, its icon and its model.
package com.kerchin.widget;

public interface GridItemClickListener {
    void click(int position, int icon, Model model);
}
