/*
 * Lists the SKUs of one order in an AdapterView, showing name, sale price, struck-through market
 * price, quantity and picture for each. It has no click handling. Rows are recycled through a view
 * holder in the row tag, and SubOrderAdapter builds one of these for each sub-order row.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.bean.OrderItemSku;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

/**
 * 商品列表
 */
public class OrderItemSkuAdapter extends BaseAdapter {
    private Context context;
    private List<OrderItemSku> skus;

    @Override
    public Object getItem(int position) {
        return getSku(position);
    }

    public OrderItemSkuAdapter(Context context, List<OrderItemSku> skus) {
        this.context = context;
        this.skus = skus;
    }

    @Override
    public int getCount() {
        return skus.size();
    }

    public OrderItemSku getSku(int position) {
        return skus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkuViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_buy_good_sub, null);
            holder = new SkuViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_good_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.oldPriceView = (TextView) convertView.findViewById(R.id.tv_old_price);
            holder.quantityView = (TextView) convertView.findViewById(R.id.tv_num);
            holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
            convertView.setTag(holder);
        } else {
            holder = (SkuViewHolder) convertView.getTag();
        }

        OrderItemSku row = getSku(position);
        holder.nameView.setText(row.getItemName());
        // Prices are stored in hundredths, so a sell price of 4550 reaches formatPrice as 45.5.
        // The appended empty string only makes the result a String.
        holder.priceView.setText(FormatUtils.formatPrice(row.getSellPrice() / 100.0) + "");
        holder.oldPriceView.setText(FormatUtils.formatPrice(row.getMarketPrice() / 100.0));
        // setFlags overwrites every paint flag, so anti-aliasing is set again together with the
        // strike-through.
        holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Quantity is prefixed with an X, so 3 shows as X3.
        holder.quantityView.setText("X" + row.getQuantity());
        ImageLoaderUtil.loadImageNoCircle(holder.picView, row.getPicUrl());
        return convertView;
    }

    static class SkuViewHolder {
        TextView nameView;
        TextView priceView;
        TextView oldPriceView;
        TextView quantityView;
        ImageView picView;
    }
}
