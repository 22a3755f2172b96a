/*
 * A ListView adapter for the goods of one order. Each row shows the name, prices, ordered quantity
 * and picture, an optional review button, and the return status when part of the row has been
 * returned. Settings for the whole order come from setOrderInfo and are read during getView, so
 * they affect rows bound after the call. The review button starts SendDiscussActivity with the row
 * itself, and tapping the return status opens the return detail screen for the row's order number.
 */
package com.ixtetia.international.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.bean.OrderItemSku;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.myenum.OrderReturnStatusEnum;
import com.ixtetia.international.ui.act.MyOrderReturnDetailActivity;
import com.ixtetia.international.ui.act.SendDiscussActivity;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.HashMap;
import java.util.List;

public class SubGoodsAdapter extends BaseAdapter {

    private Context context;
    private List<OrderItemSku> rows;
    private boolean needDiscuss = false; //是否需要评论
    private String orderNo; //订单号
    private int orderNum;

    public SubGoodsAdapter(Context context, List<OrderItemSku> rows) {
        this.context = context;
        this.rows = rows;
    }

    /**
     * 设置评论
     *
     * @param needDiscuss
     */
    public void setOrderInfo(boolean needDiscuss, String orderNo, int orderNum) {
        // Only needDiscuss is read by getView here; call this before the list is drawn or refresh
        // afterwards, since nothing in this method notifies the list.
        this.needDiscuss = needDiscuss;
        this.orderNo = orderNo;
        this.orderNum = orderNum;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView never asks for a row of a null list.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public OrderItemSku getItem(int i) {
        return rows == null ? null : rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        SubGoodsHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_good_sub, null);
            holder = new SubGoodsHolder();
            holder.goodNameText = (TextView) view.findViewById(R.id.tv_good_name);
            holder.priceText = (TextView) view.findViewById(R.id.tv_price);
            holder.oldPriceText = (TextView) view.findViewById(R.id.tv_old_price);
            holder.numText = (TextView) view.findViewById(R.id.tv_num);
            holder.returnStatusText = (TextView) view.findViewById(R.id.tv_return_status);
            holder.sendDiscussButton = (Button) view.findViewById(R.id.btn_send_discuss);
            holder.picView = (ImageView) view.findViewById(R.id.iv_pic);
            holder.bottomDividerView = view.findViewById(R.id.view_bottom);
            holder.bottomLayout = (LinearLayout) view.findViewById(R.id.lin_bottom);
            view.setTag(holder);
        } else {
            holder = (SubGoodsHolder) view.getTag();
        }

        final OrderItemSku row = getItem(i);


        holder.goodNameText.setText(row.getItemName());
        // The sell price is divided by 100.0, so 8800 becomes 88.0, and it gets no currency sign,
        // unlike the old price.
        holder.priceText.setText("" + FormatUtils.formatPrice(row.getSellPrice() / 100.0));
        holder.oldPriceText.setText("¥" + FormatUtils.formatPrice(row.getMarketPrice() / 100.0));

        holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //用一条横线贯穿中间
        // 显示分隔线
        holder.bottomDividerView.setVisibility(i == getCount() - 1 ? View.GONE : View.VISIBLE);
        holder.numText.setText("X" + row.getQuantity());
        ImageLoaderUtil.loadImageNoCircle(holder.picView, row.getPicUrl() );

        /// 显示底部布局
        boolean showSendDiscuss = needDiscuss;
        // The click listener is installed only while the button is shown; a recycled view keeps
        // its old listener, but the button is then gone.
        if (needDiscuss) {
            holder.sendDiscussButton.setVisibility(View.VISIBLE);
            holder.sendDiscussButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent commentIntent = new Intent(context, SendDiscussActivity.class);
                    // The whole row is passed as an extra, so OrderItemSku must be Serializable or
                    // Parcelable for this putExtra overload.
                    commentIntent.putExtra("orderitemsku", row);
                    context.startActivity(commentIntent);
                }
            });
        } else {
            holder.sendDiscussButton.setVisibility(View.GONE);
        }

        //显示退货信息
        boolean showReturnStatus = false;
        // The return status appears only when at least one unit was returned; its code is looked
        // up in a map built from OrderReturnStatusEnum, and a code missing from the enum yields
        // null.
        if (row.getReturnQuantity() > 0) {
            HashMap<Integer, String> returnGoodsStatusMap = new HashMap<>();
            for (OrderReturnStatusEnum orderReturnStatusEnum : OrderReturnStatusEnum.values()) {
                returnGoodsStatusMap.put(orderReturnStatusEnum.getStatus(), orderReturnStatusEnum.getClientName());
            }

            holder.returnStatusText.setVisibility(View.VISIBLE);
            holder.returnStatusText.setText(returnGoodsStatusMap.get(row.getOrderReturnStatus()));
            showReturnStatus = true;
        } else {
            holder.returnStatusText.setVisibility(View.GONE);
        }


        // The bottom strip is hidden only when neither part shows: needDiscuss false with a return
        // quantity of 0 hides it, and either one alone shows it.
        holder.bottomLayout.setVisibility(showSendDiscuss || showReturnStatus ? View.VISIBLE : View.GONE);

        //点击退货信息,查看退货详情
        holder.returnStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set on every bind, even while the status is hidden; the cast below requires the
                // context to be an Activity, which receives the result for request code 1.
                Intent orderDetailIntent = new Intent(context, MyOrderReturnDetailActivity.class);
                orderDetailIntent.putExtra(ExtraKeys.orderNoExtraKey, row.getOrderNo());
                ((Activity) context).startActivityForResult(orderDetailIntent, 1);
            }
        });
        return view;
    }

    static class SubGoodsHolder {
        TextView goodNameText;
        TextView priceText;
        TextView oldPriceText;
        TextView numText;
        TextView returnStatusText;
        ImageView picView;
        Button sendDiscussButton;
        View bottomDividerView;
        LinearLayout bottomLayout;
    }
}
