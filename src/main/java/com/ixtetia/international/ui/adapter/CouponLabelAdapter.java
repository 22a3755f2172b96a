/*
 * Shows coupon names in a RecyclerView built on the refresh-view library's BaseRecyclerAdapter.
 * onCreateViewHolder inflates a row and makes the adapter its click listener. onBindViewHolder
 * writes the coupon name and tags the row with its position, and onClick hands that position to
 * the ItemClickCallback set through setOnItemClickListener. The coupons list is read on every bind
 * and count, so it must match what the adapter last reported.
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
import com.ixtetia.international.ui.widget.listener.ItemClickCallback;

import java.util.List;

/**
 * 优惠券adapter
 */
public class CouponLabelAdapter extends BaseRecyclerAdapter<CouponLabelAdapter.CouponViewHolder> implements OnClickListener {


    private Context context;
    /**
     * Held by reference, not copied, so the caller's later changes show once the adapter is
     * notified.
     */
    private List<Coupon> coupons;

    private ItemClickCallback clickListener;



    /**
     * CouponLabelAdapter 构造函数
     * @param context
     * @param list
     */
    public CouponLabelAdapter(Context context, List<Coupon> list) {
        this.context = context;
        this.coupons = list;
    }

    /**
     * Passing null turns click reporting off, since onClick checks for it.
     */
    public void setOnItemClickListener(ItemClickCallback onItemClickListener) {
        this.clickListener = onItemClickListener;
    }


    @Override
    public CouponViewHolder getViewHolder(View view) {
        // Built with isItem false, so label stays null in this holder.
        return new CouponViewHolder(view, false);
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_coupon, viewGroup, false);
        // The adapter itself handles clicks on the whole row. onClick recovers the row from the
        // tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return new CouponViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position, boolean isItem) {

        // The tag has to stay an Integer, because onClick casts it back.
        holder.itemView.setTag(position);
        // label is only non-null in holders from onCreateViewHolder, so only those may be bound.
        holder.label.setText(coupons.get(position).getName());

    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as empty.
        return coupons != null ? coupons.size() : 0;
    }


    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // This does nothing when no callback is set. The position reported is the one from the
            // row's last bind.
            clickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder {


        TextView label;

        public CouponViewHolder(View view, boolean isItem) {
            super(view);
            // The child view is looked up once per holder rather than on every bind.
            if (isItem) {
                label = (TextView) view.findViewById(R.id.tv_coupon);
            }
        }
    }
}
