package cn.alrarex.app.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based wheel adapter. getItem and getEmptyItem may return the given convertView instead of a
 * new view, and may return null. Each registered DataSetObserver should be unregistered later with
 * the same instance.
 */
public interface WheelViewAdapter
{
    /**
     * 获取数据项的数量
     * 
     * @return 数据项的数量
     */
    int getItemsCount();

    /**
     * 返回一个视图项目对象
     * 
     * @param index the item index
     * @param convertView the old view item to be used for item view (it can be
     *            reusable) or null to create a new one
     * @param parent 父视图，用于为未来的视图创建适当的布局参数
     * @return item view or null
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 返回一个空的视图项目对象
     * 
     * @param convertView the old view item to be returned (if it can be reused)
     * @param parent the parent view
     * @return empty item view or null
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 数据集观察者在adapter上注册
     * 
     * @param observer the data set observer to register
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 在adapter上注销数据集观察者
     * 
     * @param observer the data set observer to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);

}
