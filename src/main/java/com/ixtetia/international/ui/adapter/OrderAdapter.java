/*
 * Renders the user's orders as item_order cards in a RecyclerView and sends each card's actions
 * back to MyOrdersActivity and OrdersFragment. onBindViewHolder counts the goods, formats the pay
 * price and picks a status label from the return status and order status. It also nests an
 * OrderGoodAdapter that lists the order's sub-orders. Pay, delete and cancel call queryPayInfo,
 * deleteOrder and cancelOrder on the activity, passing the fragment along. Cancel goes through one
 * shared CancelOrderDialog whose callback reads pendingOrder, so the order must be recorded before
 * the dialog is shown.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Order;
import com.ixtetia.international.bean.OrderDO;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.myenum.OrderReturnStatusEnum;
import com.ixtetia.international.ui.act.MyOrderDetailActivity;
import com.ixtetia.international.ui.act.MyOrdersActivity;
import com.ixtetia.international.ui.fragment.OrdersFragment;
import com.ixtetia.international.ui.widget.listener.CancelOrderListener;
import com.ixtetia.international.ui.widget.dialog.CancelOrderDialog;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.view.MyListView;

import java.util.HashMap;
import java.util.List;

public class OrderAdapter extends BaseRecyclerAdapter<OrderAdapter.OrderViewHolder>
        implements View.OnClickListener {

    public List<Order> orderList = null;
    private OnItemClickListener listener = null;
    private MyOrdersActivity activity;
    private OrdersFragment fragment;

    /**
     * Created on the first cancel tap and then reused for every row.
     */
    private CancelOrderDialog cancelDialog;
    /**
     * Order picked by the latest tap on a cancel label; CancelOrderCallback reads it when the
     * dialog calls cancelOrder.
     */
    private Order pendingOrder;


    public OrderAdapter(MyOrdersActivity context,
                        OrdersFragment fragment,
                        List<Order> datas) {
        orderList = datas;
        activity = context;
        this.fragment = fragment;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_order, viewGroup, false);
        mView.setOnClickListener(this);
        return new OrderViewHolder(mView, true);
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder viewHolder, int position, boolean isItem) {
        viewHolder.itemView.setTag(position);
        final Order item = orderList.get(position);
        viewHolder.orderNoView.setText(activity.getString(R.string.toast_77) + item.getOrderNo());

        // Counts SKU entries, not quantities: two sub-orders holding 2 and 3 SKU rows show a total
        // of 5, and a null sub-order list shows 0.
        int num = 0;
        if (item.getSubOrderList() != null)
            for (OrderDO od : item.getSubOrderList()) {
                num += od.getSubOrderDO().getOrderItemSkuList().size();
            }
        viewHolder.totalNumView.setText(activity.getString(R.string.total)
                + num
                + activity.getString(R.string.piece_goods));
        // The pay price is divided by 100.0 before formatting, so a value of 12345 reaches
        // formatPrice as 123.45.
        viewHolder.totalPriceView.setText("" + FormatUtils.formatPrice(item.getPayPrice() / 100.0));

        // Holders are recycled, so the optional buttons, delete icon and status style are reset
        // here first, and the branches below turn on only what this order needs.
        viewHolder.payButton.setVisibility(View.GONE);
        viewHolder.serviceButton.setVisibility(View.GONE);
        viewHolder.deleteView.setVisibility(View.GONE);
        viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.text_tip_red));
        viewHolder.statusView.setBackgroundDrawable(null);

        // Orders with no return in progress are labelled by their order status; any other return
        // status is labelled from OrderReturnStatusEnum in the else branch.
        if (item.getOrderReturnStatus() == OrderReturnStatusEnum.NO_OR_CANCEL.getStatus()) {
//            0为订单取消 1为待付款 3待发货 7已发货 15交易成功
            if (    item.getOrderStatus() == 0) {
                viewHolder.statusView.setText(activity.getString(R.string.canceled));
                viewHolder.deleteView.setVisibility(View.VISIBLE);
            } else if (item.getOrderStatus() == 1) {
                // Status 1 shows the cancel-order text in place of a status, styled as a grey
                // bordered button, together with the pay and service buttons; the statusView click
                // handler below matches this exact text to open the cancel dialog.
                viewHolder.statusView.setText(activity.getString(R.string.cancel_order));
                viewHolder.payButton.setVisibility(View.VISIBLE);
                viewHolder.serviceButton.setVisibility(View.VISIBLE);
                viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.grey_10));
                viewHolder.statusView.setBackgroundResource(R.drawable.shape_corner_05);
            } else if (item.getOrderStatus() == 3) {
                // An order waiting for shipment counts as partly shipped as soon as any sub-order
                // has status 7; the loop stops at the first match.
                boolean partlyShipped = false;
                //判断是否有部分发货
                if (item.getSubOrderList() != null)
                    for (OrderDO orderDO : item.getSubOrderList()) {
                        if (orderDO.getSubOrderDO().getOrderStatus() == 7) {
                            partlyShipped = true;
                            break;
                        }
                    }
                if (partlyShipped) {
                    viewHolder.statusView.setText(activity.getString(R.string.partial_shipment));//部分发货
                } else {
                    viewHolder.statusView.setText(activity.getString(R.string.awaiting_delivery));
                }
            } else if (item.getOrderStatus() == 7) {
                viewHolder.statusView.setText(activity.getString(R.string.shipped));
            } else if (item.getOrderStatus() == 15) {
                viewHolder.statusView.setText(activity.getString(R.string.successful_trade));
            } else if (item.getOrderStatus() == 31) {
                viewHolder.statusView.setText(activity.getString(R.string.successful_trade));//交易成功

            }
        } else {
            // Maps each enum status code to its client name, rebuilt on every bind; a code missing
            // from the enum looks up as null.
            final HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
            for (OrderReturnStatusEnum orderReturnStatusEnum : OrderReturnStatusEnum.values()) {
                hashMap.put(orderReturnStatusEnum.getStatus(), orderReturnStatusEnum.getClientName());
            }
            // A refused return on an order whose status is 15 still reads as a successful trade
            // instead of showing the refusal name.
            if ((item.getOrderReturnStatus() == OrderReturnStatusEnum.REFUSEd.getStatus())//拒绝
                    && item.getOrderStatus() == 15) {
                viewHolder.statusView.setText(activity.getString(R.string.successful_trade));
            } else {
                viewHolder.statusView.setText(hashMap.get(item.getOrderReturnStatus()));
            }
        }

        // Each listener captures this bind's item and is replaced on the next bind, so a recycled
        // card always acts on the order it currently shows.
        viewHolder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.queryPayInfo(item.getOrderNo(), fragment);
            }
        });

        viewHolder.serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = activity.getString(R.string.back);
                // Opens the Unicorn customer-service screen with a ConsultSource titled by the
                // customer-service string.
                ConsultSource source = new ConsultSource("", activity.getString(R.string.hbg_customer_service), "");
                Unicorn.openServiceActivity(activity, title, source);
            }
        });

        viewHolder.statusView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the cancel label opens the dialog, and other status texts ignore
                        // the tap. The order is stored and the listener set again before show, so
                        // the shared dialog acts on the last tapped order.
                        if (viewHolder.statusView.getText().equals(activity.getString(R.string.cancel_order))) {
                            pendingOrder = item;
                            if (cancelDialog == null) {
                                cancelDialog = new CancelOrderDialog(activity);
                            }
                            cancelDialog.setCancelOrderListener(new CancelOrderCallback());
                            cancelDialog.show();
                        }
                    }
                });

        viewHolder.deleteView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.deleteOrder(item, fragment);
                    }
                });

        // A fresh OrderGoodAdapter is built on each bind; with no sub-orders the list is hidden,
        // so a recycled card shows no goods from another order.
        List<OrderDO> orderDOs = item.getSubOrderList();
        if (orderDOs != null && orderDOs.size() > 0) {
            viewHolder.goodsList.setVisibility(View.VISIBLE);
            OrderGoodAdapter adapter = new OrderGoodAdapter(activity, fragment, orderDOs);
            viewHolder.goodsList.setAdapter(adapter);

            viewHolder.goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(activity, MyOrderDetailActivity.class);
                    intent.putExtra(ExtraKeys.orderNoExtraKey, item.getOrderNo());
                    // Started from the fragment with request code 2, so the result is delivered to
                    // OrdersFragment's onActivityResult and not to the activity.
                    fragment.startActivityForResult(intent, 2);
                }
            });

        } else {
            viewHolder.goodsList.setVisibility(View.GONE);
        }
    }

    @Override
    public OrderViewHolder getViewHolder(View v) {
        // Holders built here pass isItem false, so every view field stays null.
        return new OrderViewHolder(v, false);
    }

    @Override
    public int getAdapterItemCount() {
        return orderList.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView orderNoView, statusView, totalNumView, totalPriceView;
        Button payButton, serviceButton;
        MyListView goodsList;
        ImageView deleteView;

        public OrderViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                orderNoView = (TextView) view.findViewById(R.id.tv_order_no);
                statusView = (TextView) view.findViewById(R.id.tv_order_status);
                totalNumView = (TextView) view.findViewById(R.id.tv_total_num);
                totalPriceView = (TextView) view.findViewById(R.id.tv_total_price);
                payButton = (Button) view.findViewById(R.id.btn_pay);
                serviceButton = (Button) view.findViewById(R.id.btn_kf);
                goodsList = (MyListView) view.findViewById(R.id.mylistview);
                deleteView = (ImageView) view.findViewById(R.id.iv_delete);
            }
        }
    }

    /**
     * Runs when the cancel dialog calls its listener: it cancels pendingOrder through the
     * activity, and does nothing if no cancel label has been tapped yet.
     */
    public class CancelOrderCallback implements CancelOrderListener {

        @Override
        public void cancelOrder() {
            if (pendingOrder != null) {
                activity.cancelOrder(pendingOrder, fragment);
            }
        }
    }
}
