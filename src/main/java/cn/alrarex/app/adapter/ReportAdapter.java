/*
 * Shows statement totals grouped by year, using sticky headers. Each item of the base adapter is
 * one year: its header shows the year and its body row holds a nested list with one line per
 * month. Both the header and the body read the same item through getItem(position).
 */
package cn.alrarex.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseRecyclerAdapter;
import cn.alrarex.app.bean.ReportBean;
import cn.alrarex.app.view.AutoSizeListView;
import cn.alrarex.app.view.StickyRecyclerHeaders.StickyRecyclerHeadersAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 对账管理
 *
 */
public class ReportAdapter extends BaseRecyclerAdapter<ReportBean.ReportInfo, ReportAdapter.SettlementViewHolder> implements StickyRecyclerHeadersAdapter<ReportAdapter.ReportHeaderViewHolder> {

    /**
     * Body rows are full-width and wrap their content height, the same as the header.
     */
    @Override
    public SettlementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = View.inflate(parent.getContext(), R.layout.item_settlement, null);
        inflate.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SettlementViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(SettlementViewHolder holder, int position) {
        // The month list may be null; the nested adapter then shows no lines.
        holder.setData(getItem(position).monthList);
    }

    @Override
    public long getHeaderId(int position) {
        // Each position gets its own id, so every year row has its own header; position 0 gives id
        // 1.
        return position + 1;
    }

    @Override
    public ReportHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View inflate = View.inflate(parent.getContext(), R.layout.item_settlement_header, null);
        inflate.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ReportHeaderViewHolder(inflate);
    }

    @Override
    public void onBindHeaderViewHolder(ReportHeaderViewHolder holder, int position) {
        holder.setData(getItem(position).year);
    }

    class SettlementViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.aslv_settlement)
        private AutoSizeListView aslvSettlement;

        SettlementViewHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }

        /**
         * A new nested adapter is installed on every bind, so a reused holder shows only the
         * current year's months.
         */
        public void setData(final ArrayList<ReportBean.MonthDetailBean> data) {
            aslvSettlement.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // A null list counts as empty, so getView is never called with it.
                    return data == null ? 0:data.size();
                }

                @Override
                public Object getItem(int position) {
                    return data.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A fresh view is inflated for every line, and convertView is not reused.
                    View view = View.inflate(parent.getContext(), R.layout.item_settlement_item, null);
                    TextView tvMonth = (TextView)view.findViewById(R.id.tv_month);
                    TextView tvTotalNum = (TextView)view.findViewById(R.id.tv_total_num);
                    TextView tvTotalMoney = (TextView)view.findViewById(R.id.tv_total_money);
                    ReportBean.MonthDetailBean monthDetailBean = data.get(position);
                    tvMonth.setText(monthDetailBean.month + "月");
                    // carSum is compared as a string: "0" shows the none label, and any other
                    // value, such as "3", shows as "3" followed by the unit.
                    tvTotalNum.setText("0".equals(monthDetailBean.carSum)?"无":monthDetailBean.carSum
                            + "台");
                    // A moneySum of exactly 0 shows the none label; otherwise, for example, 3.456
                    // shows as "3.46" followed by the unit.
                    tvTotalMoney.setText(monthDetailBean.moneySum == 0?"无":String.format("%.2f",monthDetailBean.moneySum) + "万");
                    return view;
                }
            });
        }
    }

    class ReportHeaderViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_year)
        TextView tvYear;

        ReportHeaderViewHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }

        public void setData(String year) {
            tvYear.setText(year);
        }
    }
}
