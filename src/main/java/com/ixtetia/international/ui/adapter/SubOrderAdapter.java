/*
 * Shows each sub-order of an order as a row with its warehouse name, freight, tax, item count and
 * subtotal, plus a nested list of its SKUs. Every bind builds a fresh OrderItemSkuAdapter over
 * that sub-order's SKU list and sets it on the row's nested list view, so a recycled row never
 * keeps another sub-order's SKUs.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.bean.SubOrder;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.view.MyListView;

import java.util.List;

/**
 * 子订单列表
 */
public class SubOrderAdapter extends BaseAdapter {
    private Context context;
    private List<SubOrder> subOrders;

    @Override
    public Object getItem(int position) {
        return getSubOrder(position);
    }

    public SubOrderAdapter(Context context, List<SubOrder> subOrders) {
        this.context = context;
        this.subOrders = subOrders;
    }

    @Override
    public int getCount() {
        return subOrders.size();
    }

    public SubOrder getSubOrder(int position) {
        return subOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubOrderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_buy_good, null);
            holder = new SubOrderViewHolder();
            holder.warehouseView = (TextView) convertView.findViewById(R.id.tv_sendarea);
            holder.freightView = (TextView) convertView.findViewById(R.id.tv_freightprice);
            holder.taxView = (TextView) convertView.findViewById(R.id.tv_taxprice);
            holder.quantityView = (TextView) convertView.findViewById(R.id.tv_subnum);
            holder.totalView = (TextView) convertView.findViewById(R.id.tv_submoney);
            holder.skuListView = (MyListView) convertView.findViewById(R.id.mylistview);
            convertView.setTag(holder);
        } else {
            holder = (SubOrderViewHolder) convertView.getTag();
        }

        SubOrder row = getSubOrder(position);
        // Precondition: getWarehouseDO and getSubOrderDO must return non-null values, since both
        // are dereferenced directly.
        holder.warehouseView.setText(row.getWarehouseDO().getName());
        // Freight and tax are in hundredths and are shown with a currency sign, so 1000 reaches
        // formatPrice as 10.0.
        holder.freightView.setText("￥" + FormatUtils.formatPrice(row.getSubOrderDO().getFreightPrice() / 100.0));
        holder.taxView.setText("￥" + FormatUtils.formatPrice(row.getSubOrderDO().getTaxPrice() / 100.0));
        // This label ends in the subtotal caption, and the amount itself goes into the separate
        // total view.
        holder.quantityView.setText("共计" + row.getSubOrderDO().getOrderNum() + "件商品   小计：");
        // The subtotal is item price plus freight plus tax, summed before dividing by 100: 9900 +
        // 1000 + 500 = 11400, which becomes 114.0.
        holder.totalView.setText(FormatUtils.formatPrice((row.getSubOrderDO().getItemPrice()
                + row.getSubOrderDO().getFreightPrice()
                + row.getSubOrderDO().getTaxPrice()) / 100.0) + "");

        // Each bind allocates a new adapter, which reads the sub-order's own SKU list directly.
        OrderItemSkuAdapter adapter = new OrderItemSkuAdapter(context, row.getSubOrderDO().getOrderItemSkuList());
        holder.skuListView.setAdapter(adapter);

        return convertView;
    }

    static class SubOrderViewHolder {
        TextView warehouseView;
        TextView freightView;
        TextView taxView;
        TextView quantityView;
        TextView totalView;
        MyListView skuListView;
    }
}
