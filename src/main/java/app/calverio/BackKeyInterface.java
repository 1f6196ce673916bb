/*
 * Host activities implement this so fragments can register themselves under a tab tag.
 */
package app.calverio;

/**
 * 主界面实现此接口，记录各标签页的Fragment，用于分发返回键
 */
public interface BackKeyInterface {
    void setSelectedFragment(BackKeyFragment backKeyFragment, String entry);
}
