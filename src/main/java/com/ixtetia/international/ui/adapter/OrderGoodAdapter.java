/*
 * Lists an order's sub-orders inside an OrderAdapter card, one item_order_good row per OrderDO.
 * Each row shows the warehouse name, the sub-order item price, a logistics button and a nested
 * SubGoodsAdapter of its SKUs. getView reuses recycled rows through a tag holder and sets every
 * field and listener again on each call. Tapping a SKU opens the goods detail screen for that
 * SKU's item id.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.bean.OrderDO;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.LogisticalActivity;
import com.ixtetia.international.ui.fragment.OrdersFragment;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.view.MyListView;

import java.util.List;

public class OrderGoodAdapter extends BaseAdapter {

    private Context context;
    private boolean hideLastDivider;
    private List<OrderDO> rows;
    private OrdersFragment fragment;


    public OrderGoodAdapter(Context context, OrdersFragment fragment, List<OrderDO> rows) {
        this.context = context;
        this.fragment = fragment;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter shows nothing instead of failing.
        return rows != null ? rows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    /**
     * Returns null when no list was given; otherwise an out-of-range position throws from
     * List.get.
     */
    public OrderDO getRow(int position) {
        return rows != null ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrderGoodViewHolder holder;
        // A row is inflated only when no recycled view is offered; later reuse reads the five
        // views back from the holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_good, null);
            holder = new OrderGoodViewHolder();
            holder.warehouseView = (TextView) convertView.findViewById(R.id.tv_sendarea);
            holder.totalPriceView = (TextView) convertView.findViewById(R.id.tv_total_price);
            holder.seeExpressButton = (Button) convertView.findViewById(R.id.btn_see_express);
            holder.goodsList = (MyListView) convertView.findViewById(R.id.mylistview);
            holder.dividerView = convertView.findViewById(R.id.view_dotted_line);
            convertView.setTag(holder);
        } else {
            holder = (OrderGoodViewHolder) convertView.getTag();
        }

        final OrderDO row = getRow(position);
        holder.warehouseView.setText(row.getWarehouseDO().getName());
        // The item price is divided by 100.00 before formatting, so 2599 reaches formatPrice as
        // 25.99.
        holder.totalPriceView.setText(FormatUtils.formatPrice(row.getSubOrderDO().getItemPrice() / 100.00));
        // The logistics button shows only for status 3 and 7 and sends the whole OrderDO as the
        // order extra, so OrderDO must be Serializable or Parcelable.
        if (row.getSubOrderDO().getOrderStatus() == 3 || row.getSubOrderDO().getOrderStatus() == 7) {
            holder.seeExpressButton.setVisibility(View.VISIBLE);
            holder.seeExpressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LogisticalActivity.class);
                    intent.putExtra("order", row);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.seeExpressButton.setVisibility(View.GONE);
        }

        // A new SKU adapter is built on every getView call and gets the sub-order's number and
        // count, with false as the first argument.
        SubGoodsAdapter adapter = new SubGoodsAdapter(context, row.getSubOrderDO().getOrderItemSkuList());
        if (row.getSubOrderDO().getOrderStatus() == 15)
            adapter.setOrderInfo(false, row.getSubOrderDO().getOrderNo(), row.getSubOrderDO().getOrderNum());
        else
            adapter.setOrderInfo(false, row.getSubOrderDO().getOrderNo(), row.getSubOrderDO().getOrderNum());
        holder.goodsList.setAdapter(adapter);
        // The listener's position is the index of the tapped SKU in the nested list; it selects
        // the item id sent as the goodid extra.
        holder.goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodDetailActivity.class);
                intent.putExtra("goodid", row.getSubOrderDO().getOrderItemSkuList().get(position).getItemId());
                context.startActivity(intent);
            }
        });
        // The divider is hidden only on the last row and only when hideLastDivider is true; every
        // other row sets it visible again, since recycled views may carry the hidden state.
        if (position == getCount() - 1 && hideLastDivider) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class OrderGoodViewHolder {
        TextView warehouseView;
        TextView totalPriceView;
        Button seeExpressButton;
        MyListView goodsList;
        View dividerView;

    }

}
