/*
 * Shows a list of messages in a RecyclerView, or one placeholder row when there are none, and
 * handles taps and long presses on each row. Rows come from mData, which the constructor fills and
 * notifyData replaces. A tap queues MessageBiz.msgDetail for the message. It then either opens a
 * screen chosen by the message type or, when the delete flag is set, toggles the message in
 * mDataSelected and reports the selection to the listener. Outside delete mode, a long press
 * offers a one-item bottom menu whose choice sends MessageBiz.removeMsg and, on success, drops the
 * row. Binding reads mDataSelected to colour each row, and notifySelectedData can replace it.
 */
package cn.alrarex.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.activity.CarDetailActivity;
import cn.alrarex.app.activity.LogisticsTrackActivity;
import cn.alrarex.app.activity.MessageActivity;
import cn.alrarex.app.activity.MsgDetailActivity;
import cn.alrarex.app.bean.MessageListBean.MessageBean;
import cn.alrarex.app.biz.MessageBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.BottomDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for a message row; EMPTY_ITEM is the type of the single placeholder row shown
     * while mData holds no messages.
     */
    private final int NORMAL_ITEM = 0;
    private final int EMPTY_ITEM = 1;
    /**
     * Messages in display order; binding and removal index into it by adapter position.
     */
    private    ArrayList<MessageBean> mData;
    private final Context mContext;

    /**
     * The entries of data are copied into the adapter's own list, so later changes to the caller's
     * list do not alter the rows; a null data leaves the list empty and the placeholder shows. The
     * selection list is created here because its field has no initializer and binding reads it.
     */
    public MessageAdapter(Context context, ArrayList<MessageBean> data) { //构造方法
        this.mContext = context;
        this.mDataSelected = new ArrayList<>();
        if (null == mData) {
            mData = new ArrayList<MessageBean>();
        }else{
            mData.clear();
        }
        if(null != data)
            this.mData.addAll(data);
    }

    /**
     * When true, taps toggle selection instead of navigating, and long presses are consumed
     * without a menu.
     */
    private boolean isDeleteFlag = false;

    /**
     * Only changes how later taps and long presses behave; it neither clears mDataSelected nor
     * redraws rows.
     */
    public void setRemoveFlag(boolean flag){
        this.isDeleteFlag = flag;
    }

    /**
     * A null data is ignored and the current rows stay. The rows are replaced and the change
     * notice sent together, posted to the main thread through UIUtils.post.
     */
    public void notifyData(final ArrayList<MessageBean> data) {
        if(null != data) {
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (null == mData) {
                        mData = new ArrayList<MessageBean>();
                    }else{
                        mData.clear();
                    }
                    mData.addAll(data);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        //创建itemView
        if(EMPTY_ITEM == viewType){
            View itemView = View.inflate(mContext, R.layout.item_empty, null);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            // The placeholder text is replaced only when the host is MessageActivity; other hosts
            // keep the layout's own text.
            if(mContext instanceof MessageActivity){
                TextView tvMessage = (TextView)itemView.findViewById(R.id.tv_message);
                tvMessage.setText("您没有相关消息");
            }
            // RecyclerView.ViewHolder is abstract, so the placeholder gets an empty anonymous
            // subclass.
            viewHolder = new RecyclerView.ViewHolder(itemView){};
        }else{
            View itemView = View.inflate(mContext, R.layout.item_message, null);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder =  new MessageViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder has nothing to bind, and skipping it keeps mData.get(0) from
        // running on an empty list.
        if(holder instanceof MessageViewHolder)
            ((MessageViewHolder) holder).setData(mData.get(position),position);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, never on the position, so every row
        // is a message row or the sole row is the placeholder.
        return mData.size() == 0 ? EMPTY_ITEM : NORMAL_ITEM;
    }

    @Override
    public int getItemCount() {
        // Example: 0 messages gives 1 row (the placeholder), 3 messages give 3 rows.
        return mData.size() == 0 ? 1 : mData.size();
    }

    private class MessageViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_msg_title)
        TextView tvMsgTitle;
        @ViewInject(R.id.tv_msg_content)
        TextView tvMsgContent;
        @ViewInject(R.id.tv_msg_time)
        TextView tvMsgTime;

        MessageViewHolder(final View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from itemView; setData relies on them being set.
            ViewUtils.inject(this,itemView);
        }

        /**
         * Typeface, background and both listeners are set again on every bind because a reused
         * holder may still carry another message's state.
         */
        public void setData(final MessageBean messageBean,final int position) {
            tvMsgTitle.setText(messageBean.title);
            tvMsgContent.setText(messageBean.content);
            // Status 0 shows title and content in bold, and any other status in normal weight.
            if(messageBean.status == 0){
                Typeface boldTf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
                tvMsgTitle.setTypeface(boldTf);
                tvMsgContent.setTypeface(boldTf);
            }else{
                Typeface normalTf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
                tvMsgTitle.setTypeface(normalTf);
                tvMsgContent.setTypeface(normalTf);
            }
            // Selected messages get the selected colour; membership is tested with contains, so it
            // follows MessageBean's equals.
            itemView.setBackgroundColor(UIUtils.getColor(mDataSelected.contains(messageBean) ? R.color.bg_msg_selected:R.color.bg_white_default));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //已读
                    RequestExecutor.addTask(new Runnable() {
                        @Override
                        public void run() {
                            MessageBiz.msgDetail(messageBean.id);
                        }
                    });

                    if(isDeleteFlag){
                        // The colour is chosen from the state before the toggle below, so it shows
                        // the new state: an unselected message turns to the selected colour as it
                        // is added.
                        itemView.setBackgroundColor(UIUtils.getColor(mDataSelected.contains(messageBean) ? R.color.bg_white_default:R.color.bg_msg_selected));
                        if(mDataSelected.contains(messageBean)){
                            mDataSelected.remove(messageBean);
                        }else{
                            mDataSelected.add(messageBean);
                        }
                        if(null != mOnItemSelectedListener){
                            // The listener receives the adapter's own selection list, not a copy.
                            mOnItemSelectedListener.onItemSelect(mDataSelected);
                        }
                    }else {
                        // For these two types messageBean.data is passed on, as the car id or the
                        // order id respectively.
                        if("CAR_INFO".equals(messageBean.type)){
                            //跳转到车详情
                            Bundle bundle = new Bundle();
                            bundle.putString(UIUtils.getString(R.string.intent_car_id),messageBean.data);
                            IntentUtil.gotoActivity(mContext, CarDetailActivity.class,bundle);
                        }else if("LOGISTICS_INFO".equals(messageBean.type)){
                            //跳转到订单物流
                            Bundle bundle = new Bundle();
                            bundle.putString(UIUtils.getString(R.string.intent_order_id),messageBean.data);
                            IntentUtil.gotoActivity(mContext, LogisticsTrackActivity.class,bundle);
                        }else{
                            // Any other type, including a null one, opens the generic detail
                            // screen with the message's content and title.
                            Bundle bundle = new Bundle();
                            bundle.putString(UIUtils.getString(R.string.intent_msg_content), messageBean.content);
                            bundle.putString(UIUtils.getString(R.string.intent_title), messageBean.title);
                            IntentUtil.gotoActivity(mContext, MsgDetailActivity.class, bundle);
                        }
                    }

                }
            });
            //设置长按，长按的时候需要要显示一项菜单供用户选择(删除)
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so in delete mode no menu opens and
                    // the click listener does not fire for it.
                    if(isDeleteFlag){
                        return true;
                    }
                    final BottomDialog dialog = new BottomDialog(mContext);
                    ArrayList<String> strings = new ArrayList<>();
                    strings.add("删除");
                    dialog.setFunctionData(strings);
                    dialog.show();
                    dialog.setOnDialogItemClickListener(new BottomDialog.DialogItemClickListener() {
                        @Override
                        public void onItemClick(int position, View v) {
                            // The menu has one entry, so position 0 is the only case handled.
                            switch (position) {
                                case 0://删除
                                    // The loading dialog below is read from mContext cast to
                                    // MessageActivity, so this menu needs the adapter to sit in
                                    // that activity; the dialog is dismissed on both success and
                                    // failure.
                                    dialog.dismiss();
                                    ((MessageActivity) mContext).loadingDialog.show();
                                    RequestExecutor.addTask(new RequestTask() {
                                        @Override
                                        public ResponseBean sendRequest() {
                                            return MessageBiz.removeMsg(messageBean.id);
                                        }

                                        @Override
                                        public void onSuccess(ResponseBean responseBean) {
                                            UIUtils.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((MessageActivity) mContext).loadingDialog.dismiss();
                                                    //按消息查找当前位置并移出列表
                                                    int index = mData.indexOf(messageBean);
                                                    // The row is found again by the message rather than
                                                    // by the bound position, because rows may have
                                                    // shifted or been replaced while the request ran. If
                                                    // the message is gone, nothing is removed. The last
                                                    // message's row stays, as the placeholder.
                                                    if (index >= 0) {
                                                        mData.remove(index);
                                                        // Example: with one message left, index is 0; once
                                                        // it is removed the count stays 1 (the placeholder),
                                                        // so position 0 is reported as changed and rebinds
                                                        // as the placeholder.
                                                        if (mData.isEmpty()) {
                                                            notifyItemChanged(index);
                                                        } else {
                                                            // Example: with 3 messages, removing index 1 leaves
                                                            // 2 rows and shifts the old third row up to position
                                                            // 1.
                                                            notifyItemRemoved(index);
                                                        }
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(ResponseBean responseBean) {
                                            // The toast shows the message carried by the failed
                                            // response.
                                            ToastUtil.showToast(mContext, responseBean.getMsg());
                                            UIUtils.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((MessageActivity) mContext).loadingDialog.dismiss();
                                                }
                                            });

                                        }
                                    });
                                    break;
                            }

                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * Called with the current selection after each tap in delete mode and after
     * notifySelectedData.
     */
    public interface OnItemSelectedListener {
        public void onItemSelect(ArrayList<MessageBean> selectedData) ;
    }

    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Messages chosen in delete mode; shared by binding, tap handling and notifySelectedData.
     */
    private ArrayList<MessageBean> mDataSelected;

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener){
        this.mOnItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Acts as a toggle: if every row is selected (for example 5 of 5), any call clears the
     * selection; otherwise the selection becomes a copy of messageBeans, or empty when that is
     * null. All rows are then redrawn and the listener is told.
     */
    public void notifySelectedData(ArrayList<MessageBean> messageBeans) {
        if(null == mDataSelected){
            mDataSelected = new ArrayList<>();
        }else if(mDataSelected.size() == mData.size()){
            mDataSelected.clear();
        }else{
            mDataSelected.clear();
            if(null != messageBeans){
                mDataSelected.addAll(messageBeans);
            }
        }
        notifyDataSetChanged();
        if(null != mOnItemSelectedListener){
            mOnItemSelectedListener.onItemSelect(mDataSelected);
        }
    }
}
