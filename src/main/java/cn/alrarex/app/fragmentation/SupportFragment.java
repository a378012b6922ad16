package cn.alrarex.app.fragmentation;

import android.support.v4.app.Fragment;

/**
 * 主界面各个页签 Fragment 的基类（support 库的 Fragment），由 BaseActivity 的
 * loadMultipleRootFragment / findFragment / showHideFragment 管理
 */
public class SupportFragment extends Fragment {
}
