/*
 * Shows the user's return requests in a RecyclerView built on the refresh library's
 * BaseRecyclerAdapter, one card per OrderReturn with order number, amount, status, return type and
 * a nested list of returned goods. Creation and binding are routed through createItemViewHolder
 * and bindItemViewHolder. The bound position is stored as the card's tag so that this adapter,
 * acting as the card's click listener, can report it to an OnItemClickListener. Tapping a line of
 * the nested list instead opens the return detail screen from the hosting activity.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.OrderReturn;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.myenum.OrderReturnStatusEnum;
import com.ixtetia.international.ui.act.MyOrderReturnDetailActivity;
import com.ixtetia.international.ui.act.MyOrdersReturnActivity;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.view.MyListView;

import java.util.HashMap;
import java.util.List;

public class OrderReturnAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
    /**
     * Public and used directly as the data source; getAdapterItemCount reads its size, so it must
     * not be null.
     */
    public List<OrderReturn> orderReturns = null;
    private Context context;
    private OnItemClickListener itemClickListener = null;

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return createEmptyHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        return createItemViewHolder(viewGroup, viewType, isItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        bindItemViewHolder((OrderReturnHolder) holder, position, isItem);
    }

    public OrderReturnAdapter(Context context, List<OrderReturn> datas) {
        this.orderReturns = datas;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Ignores viewType and isItem and always builds a full card holder, with this adapter as the
     * card's click listener.
     */
    public OrderReturnHolder createItemViewHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_order_return, viewGroup, false);
        view.setOnClickListener(this);
        return new OrderReturnHolder(view, true);
    }

    public void bindItemViewHolder(OrderReturnHolder orderReturnHolder, int position, boolean isItem) {
        // This tag is the position that onClick hands to the item listener.
        orderReturnHolder.itemView.setTag(position);
        OrderReturn orderReturn = orderReturns.get(position);
        //订单号
        orderReturnHolder.orderNoText.setText(context.getString(R.string.order_number) + orderReturn.getOrderNo());
        //price
        orderReturnHolder.priceText.setText(FormatUtils.formatPrice(orderReturn.getItemPrice() / 100.0));
        //装载状态
        HashMap<Integer, String> orderReturnMap = new HashMap<>();
        // Maps each status code to its display name and is rebuilt on every bind; a status with no
        // matching enum value gets null from the lookup.
        for (OrderReturnStatusEnum status : OrderReturnStatusEnum.values()) {
            orderReturnMap.put(status.getStatus(), status.getClientName());
        }
        orderReturnHolder.statusText.setText(orderReturnMap.get(orderReturn.getReturnStatus()));
        //1 退货退款  2 仅退款
        if (orderReturn.getReturnType() == 1) {
            orderReturnHolder.returnTypeText.setText(context.getString(R.string.refund));
        } else {
            // Any type other than 1 is shown as refund only, not just type 2.
            orderReturnHolder.returnTypeText.setText(context.getString(R.string.refund_only));
        }
        //退货子订单列表

        ReturnGoodsAdapter returnGoodsAdapter = new ReturnGoodsAdapter(context, orderReturn.getOrderReturnDetailList());
        // A fresh ReturnGoodsAdapter is created on every bind, so the nested list always reflects
        // the OrderReturn now bound to this card.
        orderReturnHolder.goodsList.setAdapter(returnGoodsAdapter);

        orderReturnHolder.goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every line of the nested list opens the same detail screen, keyed by the order
                // number; the cast below requires the adapter's context to be a
                // MyOrdersReturnActivity, which receives the result for request code 1.
                Intent orderDetailIntent = new Intent(context, MyOrderReturnDetailActivity.class);
                orderDetailIntent.putExtra(ExtraKeys.orderNoExtraKey, orderReturn.getOrderNo());
                ((MyOrdersReturnActivity)context).startActivityForResult(orderDetailIntent, 1);

            }
        });

    }

    public OrderReturnHolder createEmptyHolder(View view) {
        return new OrderReturnHolder(view, false);
    }

    @Override
    public int getAdapterItemCount() {
        return this.orderReturns.size();
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The tag holds the position set at bind time; holders made by getViewHolder never get
            // this listener.
            itemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    public static class OrderReturnHolder extends RecyclerView.ViewHolder {

        TextView orderNoText;
        TextView statusText;
        TextView returnTypeText;
        MyListView goodsList;
        TextView priceText;


        /**
         * With isItem false every field stays null.
         */
        public OrderReturnHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                goodsList = (MyListView) view.findViewById(R.id.mylistview);
                orderNoText = (TextView) view.findViewById(R.id.tv_order_no);
                statusText = (TextView) view.findViewById(R.id.tv_status);
                returnTypeText = (TextView) view.findViewById(R.id.tv_return_type);
                priceText = (TextView) view.findViewById(R.id.tv_order_rmb);

            }
        }
    }
}
