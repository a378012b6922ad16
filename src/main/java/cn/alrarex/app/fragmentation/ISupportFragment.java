/*
 * Extends ISupport with operations on child fragments: replacing, finding by class, reading the
 * previous and top child, starting with a shared-element transition, and popping the child stack.
 */
package cn.alrarex.app.fragmentation;

import android.view.View;

/**
 * Support Fragment Interface
 */

public interface ISupportFragment extends ISupport{

    void replaceFragment(SupportFragment fragment, boolean addToBack);

    <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass);

    SupportFragment getPreFragment();

    SupportFragment getTopChildFragment();

    void startWithSharedElement(SupportFragment fragment, View sharedElement, String sharedName);

    void startForResultWithSharedElement(SupportFragment fragment, int requestCode, View sharedElement, String sharedName);

    void popChild();

    void popToChild(Class<?> fragmentClass, boolean includeSelf);

    /**
     * Same as the two-argument popToChild, plus a Runnable passed along with the pop.
     */
    void popToChild(Class<?> fragmentClass, boolean includeSelf, Runnable afterPopTransactionRunnable);
}
