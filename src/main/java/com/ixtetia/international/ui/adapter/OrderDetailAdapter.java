/*
 * Lists the sub-orders of one order as item_order_detail rows, using BaseAdapter's convertView
 * reuse with a holder kept in the view's tag. Each row shows the warehouse name, a logistics
 * button for sub-orders at status 3 or 7, and a nested SubGoodsAdapter of that sub-order's SKUs.
 * Where a SKU tap leads depends on the fragment passed in. With a fragment it opens the order
 * detail for the sub-order and returns the result to that fragment. Without one it opens the goods
 * detail for the tapped SKU.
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
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.LogisticalActivity;
import com.ixtetia.international.ui.act.MyOrderDetailActivity;
import com.ixtetia.international.ui.fragment.OrdersFragment;
import com.taldetor.basezkkj.view.MyListView;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {

    private Context context;
    private List<OrderDO> rows;
    private boolean hideLastDivider;
    private OrdersFragment fragment;


    public OrderDetailAdapter(Context context, OrdersFragment fragment, List<OrderDO> rows) {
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
        final OrderDetailViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder stored in the tag
        // saves the four lookups when that view is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_detail, null);
            holder = new OrderDetailViewHolder();
            holder.warehouseView = (TextView) convertView.findViewById(R.id.tv_sendarea);
            holder.seeExpressButton = (Button) convertView.findViewById(R.id.btn_see_express);
            holder.goodsList = (MyListView) convertView.findViewById(R.id.mylistview);
            holder.dividerView = convertView.findViewById(R.id.view_dotted_line);
            convertView.setTag(holder);
        } else {
            holder = (OrderDetailViewHolder) convertView.getTag();
        }

        final OrderDO row = getRow(position);
        holder.warehouseView.setText(row.getWarehouseDO().getName());
        // The logistics button shows only for status 3 and 7 and passes the whole OrderDO as the
        // order extra, which requires OrderDO to be Serializable or Parcelable.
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

        // The SKU adapter is rebuilt on every getView call and gets the sub-order's number and
        // count, with false as the first argument.
        SubGoodsAdapter adapter = new SubGoodsAdapter(context, row.getSubOrderDO().getOrderItemSkuList());
        if (row.getSubOrderDO().getOrderStatus() == 15)
            adapter.setOrderInfo(false, row.getSubOrderDO().getOrderNo(), row.getSubOrderDO().getOrderNum());
        else
            adapter.setOrderInfo(false, row.getSubOrderDO().getOrderNo(), row.getSubOrderDO().getOrderNum());
        holder.goodsList.setAdapter(adapter);
        // The listener's position argument is the index of the tapped SKU in the nested list, not
        // this row's position; it is used only in the fragment-less branch to pick the item id.
        if(fragment!=null) {
            holder.goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, MyOrderDetailActivity.class);
                    intent.putExtra(ExtraKeys.orderNoExtraKey, row.getSubOrderDO().getOrderNo());
                    // Request code 2 with the fragment as caller sends the result to
                    // OrdersFragment.
                    fragment.startActivityForResult(intent, 2);
                }
            });
        }else{
            holder.goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, GoodDetailActivity.class);
                    intent.putExtra("goodid", row.getSubOrderDO().getOrderItemSkuList().get(position).getItemId());
                    context.startActivity(intent);
                }
            });
        }
        // The dotted divider is hidden only on the last row and only when hideLastDivider is true;
        // every other row sets it visible again because views are recycled.
        if (position == getCount() - 1 && hideLastDivider) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class OrderDetailViewHolder {
        TextView warehouseView;
        Button seeExpressButton;
        MyListView goodsList;
        View dividerView;
    }

}
