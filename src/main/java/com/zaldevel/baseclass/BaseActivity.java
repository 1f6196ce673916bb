package com.zaldevel.baseclass;

import androidx.fragment.app.FragmentActivity;

/**
 * 页面基类（页面自带标题栏，打开的页面由 BaseApplication 记录）
 */
public class BaseActivity extends FragmentActivity {
}
