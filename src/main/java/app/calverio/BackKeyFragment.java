/*
 * Fragment base that can take the back key. Once its view is built, it registers itself, tagged
 * with fragmenttype, with a host activity that implements BackKeyInterface.
 */
package app.calverio;

import android.os.Bundle;
import android.view.View;

import com.zaldevel.baseclass.BaseFragment;

/**
 * 可处理返回键的Fragment，子类在onCreateView中设置fragmenttype
 */
public abstract class BackKeyFragment extends BaseFragment {

    // 标签页名称，与MainActivity的标签tag一致
    protected String fragmenttype;

    // 返回true表示已经处理返回键
    public abstract boolean onBackPressed();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registration comes after this call, so subclasses must set fragmenttype in onCreateView,
        // before this runs.
        super.onViewCreated(view, savedInstanceState);
        // 视图建立后向所在界面登记自己
        if (getActivity() instanceof BackKeyInterface) {
            ((BackKeyInterface) getActivity()).setSelectedFragment(this, fragmenttype);
        }
    }
}
