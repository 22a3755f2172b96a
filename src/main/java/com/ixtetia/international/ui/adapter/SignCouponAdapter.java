/*
 * Lists sign-in reward coupons, one row per Coupon, showing its amount, minimum spend, the
 * cumulative sign-in days needed and a receive button. onBindViewHolder reads the coupon at the
 * bound position and lets its flag decide the button: flag 1 disables it and shows the
 * already-received text, and any other value enables it. Tapping an enabled button hands the row's
 * Coupon to the ReceiveListener given through setReceiveListener. The listener's owner does the
 * actual receiving.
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
import com.ixtetia.international.listener.OnItemClickListener;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

/**
 * 签到优惠券适配器
 */
public class SignCouponAdapter extends BaseRecyclerAdapter<SignCouponAdapter.SignCouponViewHolder> implements OnClickListener{

    public List<Coupon> coupons = null;
	private Context context;
    private OnItemClickListener clickListener = null;
    private long todayCouponId = 0;

    /**
     * Null until setReceiveListener runs; the null check in the receive handler ignores taps made
     * before that.
     */
    public ReceiveListener receiveListener = null;

	/**
	 * SignCouponAdapter 构造函数
	 * @param context
	 * @param datas
	 */
    public SignCouponAdapter(Context context, List<Coupon> datas) {
        this.coupons = datas;
        this.context = context;
    }

    public void setReceiveListener(ReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    /**
     * 创建item view
     * @param viewGroup
     * @param viewType
     * @param isItem
     * @return
     */
    @Override
    public SignCouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_day_sign_coupon, viewGroup,
                        false);
        // Root-row taps come to onClick, which forwards them only when clickListener is set.
        view.setOnClickListener(this);
        return new SignCouponViewHolder(view, true);
    }


    /**
     * 绑定数据
     * @param viewHolder
     * @param position
     * @param isItem
     */
    @Override
    public void onBindViewHolder(SignCouponViewHolder viewHolder, int position, boolean isItem) {

        // onClick reads this tag back as an Integer position.
        viewHolder.itemView.setTag(position);
        final Coupon item = coupons.get(position);

        // The price is in hundredths. Because price is a double, price/100 keeps the fraction, so 1000
        // becomes 10.0.
        double price = item.getPrice();
        viewHolder.money.setText(FormatUtils.formatPrice(price/100));
        // Minimum spend is also in hundredths: 5000 becomes 50.0 and is shown between the enough
        // and use strings.
        viewHolder.tip.setText(context.getString(R.string.enough) + FormatUtils.formatPrice(item.getMinPayPrice()/100d) + context.getString(R.string.use));
        // getCondition1 is shown as the day count between the cumulative_sign_in and day strings
        // and is closed with a bracket.
        viewHolder.signDays.setText(context.getString(R.string.cumulative_sign_in)+item.getCondition1()+context.getString(R.string.day)+")");

        // The handler is set on every bind, so a recycled holder always passes the coupon of the
        // row it now shows.
        viewHolder.receive.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (receiveListener != null)
                    receiveListener.onReceive(item);
            }
        });

        //  已领取 1
        if (item.getFlag() == 1) {
            // A disabled view does not deliver touches to its click listener, so tapping a
            // received coupon does not trigger receiveListener.
            viewHolder.receive.setEnabled(false);
            viewHolder.receive.setText(context.getString(R.string.already_received));
            viewHolder.receive.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            // Both branches set enabled state, text and colour, because a recycled holder may
            // still carry the other state.
            viewHolder.receive.setEnabled(true);
            viewHolder.receive.setText(context.getString(R.string.receive_immediately));
            viewHolder.receive.setTextColor(context.getResources().getColor(R.color.text_money));
        }
    }



    @Override
    public SignCouponViewHolder getViewHolder(View view) {
        return new SignCouponViewHolder(view, false);
    }


    @Override
    public int getAdapterItemCount() {
        return coupons.size();
    }


    @Override
    public void onClick(View v) {
        if(clickListener != null){
            clickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public static class SignCouponViewHolder extends RecyclerView.ViewHolder {


        TextView money;
        TextView tip;
        TextView signDays;
        TextView receive;

        public SignCouponViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                money =  (TextView) view.findViewById(R.id.tv_money);
                tip = (TextView) view.findViewById(R.id.tv_tip);
                signDays = (TextView) view.findViewById(R.id.tv_signsday);
                receive = (TextView) view.findViewById(R.id.tv_receive);
            }
        }
    }

    /**
     * Callback for the receive button; it gets the Coupon of the tapped row.
     */
    public interface ReceiveListener{
        void onReceive(Coupon coupon);
    }

    public void setTodayCouponId(long todayCouponId) {
        this.todayCouponId = todayCouponId;
    }
}
