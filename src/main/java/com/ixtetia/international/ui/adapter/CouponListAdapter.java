/*
 * Lists coupons on the goods detail screen, one row per Coupon, showing its price, name, end date
 * and a receive button. onBindViewHolder reads the coupon at the bound position and uses
 * getCanReceiveNum to choose one of two looks. Zero or less greys the price and shows the finished
 * text with no click handler, while a positive count shows red and an active receive button.
 * Tapping that button calls getCoupon on the hosting GoodDetailActivity with the coupon's id, so
 * the adapter must be built with that activity as its context.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Coupon;
import com.ixtetia.international.pay.DateUtil;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 优惠券list adapter
 */
public class CouponListAdapter extends BaseRecyclerAdapter<CouponListAdapter.CouponListViewHolder> {


    private Context context;
    private List<Coupon> coupons;

    /**
     * 构造函数
     * @param context
     * @param list
     */
    public CouponListAdapter(Context context, List<Coupon> list) {
        this.context = context;
        this.coupons = list;
    }


    @Override
    public CouponListViewHolder getViewHolder(View view) {
        return new CouponListViewHolder(view, false);
    }

    @Override
    public CouponListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_coupon_list, viewGroup, false);
        return new CouponListViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(CouponListViewHolder holder, int position, boolean isItem) {

        holder.itemView.setTag(position);
        // The price is in hundredths; dividing by 100d turns 500 into 5.0 before formatting.
        holder.price.setText(
                FormatUtils.formatPrice(coupons.get(position)
                        .getPrice() / 100d));
        holder.name.setText(coupons.get(position).getName());
        // The end date is formatted with a year-month-day pattern and placed between a full-width
        // opening bracket and the toast_74 string.
        holder.endTime.setText("（" + DateUtil.formatTimeWith(coupons.get(position).getEndDate(), new SimpleDateFormat("yyyy年MM月dd日")) + context.getString(R.string.toast_74));

        // A count of zero or below, for example 0 or -1, selects grey and the shape_corner_09
        // background; any positive count selects red and shape_corner_08.
        int color = context.getResources().getColor(coupons.get(position).getCanReceiveNum() <= 0 ? R.color.grey_26 : R.color.red_03);
        holder.rmb.setTextColor(color);
        holder.price.setTextColor(color);
        holder.receive.setBackgroundResource(coupons.get(position).getCanReceiveNum() <= 0 ? R.drawable.shape_corner_09 : R.drawable.shape_corner_08);

        //判断是否领取完
        if (coupons.get(position).getCanReceiveNum() <= 0){
            holder.receive.setText(context.getString(R.string.have_been_completed));
            // Holders are recycled, so clearing the listener stops a row that once showed a
            // receivable coupon from still calling getCoupon.
            holder.receive.setOnClickListener(null);
        }else{
            holder.receive.setText(context.getString(R.string.receive_immediately));
            // The cast needs context to be a GoodDetailActivity; any other Context throws
            // ClassCastException when the button is tapped.
            holder.receive.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ((GoodDetailActivity)context).getCoupon(coupons.get(position).getId());
                }
            });

        }
    }


    @Override
    public int getAdapterItemCount() {
        // A null list counts as empty instead of failing.
        return coupons != null ? coupons.size(): 0;
    }


    public static class CouponListViewHolder extends RecyclerView.ViewHolder {

        TextView rmb;
        TextView price;
        TextView name;
        TextView receive;
        TextView endTime;

        public CouponListViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                rmb = (TextView) view.findViewById(R.id.tv_rmb);
                price = (TextView) view.findViewById(R.id.tv_price);
                name = (TextView) view.findViewById(R.id.tv_name);
                receive = (TextView) view.findViewById(R.id.tv_receive);
                endTime = (TextView) view.findViewById(R.id.tv_end_time);
            }
        }
    }
}
