/*
 * Binds coupons to a RecyclerView through the refresh library's BaseRecyclerAdapter, whose three
 * callbacks forward to createItemHolder, bindViewHolder and createFooterHolder. The couponType
 * flag picks the row layout and the status icon: 0 uses the plain layout and hides the icon, while
 * 1 and 2 use the used layout with different icons. Each row shows name, amount, minimum spend,
 * validity dates and usage range, plus a foldable remark that an arrow toggles. Row taps go to an
 * optional OnItemClickListener, with the row position read from the view tag.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.bean.Coupon;
import com.ixtetia.international.listener.OnItemClickListener;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

/**
 * 优惠券列表适配器
 */
public class CouponAdapter extends com.andview.refreshview.recyclerview.BaseRecyclerAdapter
        implements View.OnClickListener {
    /**
     * Public and shared with the caller; getAdapterItemCount reads its size live.
     */
    public List<Coupon> coupons = null;
    private OnItemClickListener itemClickListener = null;

    private int couponType = 0;

    private Context context;

    // 基类回调，转交给下面的具体实现
    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        // Views the base class passes in here get a holder that skips all child lookups, which
        // marks them as non-item rows.
        return createFooterHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean headerAndFooter) {
        return createItemHolder(parent, viewType, headerAndFooter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean headerAndFooter) {
        // The cast and the field access that follows assume the holder came from createItemHolder,
        // because footer holders leave every child field null.
        bindViewHolder((CouponViewHolder) holder, position, headerAndFooter);
    }

    public CouponAdapter(Context context, List<Coupon> coupons) {
        this.coupons = coupons;
        this.context = context;
    }

    @Override
    public void onClick(final View v) {
        if (itemClickListener != null) {
            // The tag is the Integer position stored in bindViewHolder and is unboxed here. If no
            // listener is set, the tap is ignored.
            itemClickListener.onItemClick(v, (int) v.getTag());
        }
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public CouponViewHolder createItemHolder(ViewGroup parent, int viewType, boolean headerAndFooter) {
        View view;
        if (couponType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_youhq, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_youhq_used, parent, false);
        }
        // This adapter is the single click listener for every row view, which is why the row is
        // identified by its tag.
        view.setOnClickListener(this);
        return new CouponViewHolder(view, true);
    }

    public void bindViewHolder(final CouponViewHolder viewHolder, int position, boolean headerAndFooter) {
        viewHolder.itemView.setTag(position);
        // Any couponType other than 0, 1 or 2 leaves the icon's visibility and image as the
        // recycled view last had them.
        if (couponType == 0) {
            viewHolder.useStatusIcon.setVisibility(View.GONE);
        } else if (couponType == 1) {
            viewHolder.useStatusIcon.setVisibility(View.VISIBLE);
            viewHolder.useStatusIcon.setImageResource(R.mipmap.youhq_used);
        } else if (couponType == 2) {
            viewHolder.useStatusIcon.setVisibility(View.VISIBLE);
            viewHolder.useStatusIcon.setImageResource(R.mipmap.youhq_guoqi);
        }
        Coupon coupon = coupons.get(position);
        viewHolder.nameView.setText(coupon.getName());
        // Amounts are stored in hundredths: a price of 1500 is passed to formatPrice as 15.0, and
        // a minimum of 10000 is passed as 100.0.
        viewHolder.amountView.setText(FormatUtils.formatPrice(coupon.getPrice() / 100.0));
        viewHolder.amountTipView.setText("满" + FormatUtils.formatPrice(coupon.getMinPayPrice() / 100.0) + "元使用");
        // Start and end dates are each formatted as year.month.day and then joined by a dash into
        // one range.
        viewHolder.dateView.setText(FormatUtils.formatDate(coupon.getStartDate(), "yyyy.MM.dd")
                + "—" + FormatUtils.formatDate(coupon.getEndDate(), "yyyy.MM.dd"));
        viewHolder.tipView.setText(coupon.getRemark());
        // A recycled row may still show another coupon's tip: each coupon starts folded.
        viewHolder.tipView.setVisibility(View.GONE);
        viewHolder.dottedLineView.setVisibility(View.GONE);
        viewHolder.showHideIcon.setImageResource(R.mipmap.arrow_down);
        // Uses the remark's current visibility as the state, shows or hides the remark and the
        // dotted line together, and flips the arrow to match.
        viewHolder.showHideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.tipView.getVisibility() == View.VISIBLE) {
                    viewHolder.tipView.setVisibility(View.GONE);
                    viewHolder.dottedLineView.setVisibility(View.GONE);
                    viewHolder.showHideIcon.setImageResource(R.mipmap.arrow_down);
                } else {
                    viewHolder.tipView.setVisibility(View.VISIBLE);
                    viewHolder.dottedLineView.setVisibility(View.VISIBLE);
                    viewHolder.showHideIcon.setImageResource(R.mipmap.arrow_up);
                }
            }
        });
        String useRange = "";
        // A null or empty item id list selects the full_use text, while any ids select
        // designated_goods_available.
        if (coupon.getItemIds() == null || coupon.getItemIds().size() == 0) {
            useRange = context.getString(R.string.full_use);
        } else {
            useRange = context.getString(R.string.designated_goods_available);
        }
        viewHolder.useRangeView.setText(useRange);
    }

    public CouponViewHolder createFooterHolder(View v) {
        return new CouponViewHolder(v, false);
    }

    @Override
    public int getAdapterItemCount() {
        return coupons.size();
    }


    /**
     * Call this before the list is shown. Holders that already exist keep the layout chosen when
     * they were inflated, and only their icon changes on rebind.
     */
    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    /**
     * Built in two modes: item holders look up all child views, while footer holders look up none
     * and leave every field null.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {

        // 优惠券使用记录标识
        ImageView useStatusIcon;
        // 优惠券名称
        TextView nameView;
        TextView useRangeView;
        //显示隐藏标订
        ImageView showHideIcon;
        TextView amountView;
        TextView amountTipView;
        TextView dateView;
        TextView tipView;
        View dottedLineView;

        public CouponViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                showHideIcon = (ImageView) itemView.findViewById(R.id.iv_show_hide);
                useStatusIcon = (ImageView) itemView.findViewById(R.id.iv_use_status);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                amountView = (TextView) itemView.findViewById(R.id.tv_rmb);
                amountTipView = (TextView) itemView.findViewById(R.id.tv_rmb_tip);
                dateView = (TextView) itemView.findViewById(R.id.tv_data);
                tipView = (TextView) itemView.findViewById(R.id.tv_coupon_tip);
                dottedLineView = itemView.findViewById(R.id.view_dotted_line_third);
                useRangeView = (TextView) itemView.findViewById(R.id.tv_use_range);
            }
        }
    }
}
