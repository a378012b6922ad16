/*
 * Single-method callback interface; implementers supply the no-argument onDestoryView.
 */
package cn.alrarex.app.fragmentation.helper;

public interface OnFragmentDestoryViewListener {
    void onDestoryView();
}
