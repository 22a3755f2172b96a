/*
 * A read-only ListView adapter that shows the returned goods of one return request;
 * OrderReturnAdapter nests it inside each card. Each row reuses a ReturnGoodsHolder kept in the
 * view tag and shows the name, sell price, struck-through market price, picture and returned
 * quantity.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.bean.OrderItemSku;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

public class ReturnGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<OrderItemSku> rows;
    
    public ReturnGoodsAdapter(Context context, List<OrderItemSku> rows) {
        this.context = context;
        this.rows = rows;
    }
    
    @Override
    public int getCount() {
        return rows.size();
    }
    
    @Override
    public OrderItemSku getItem(int i) {
        return rows.get(i);
    }
    
    @Override
    public long getItemId(int i) {
        return i;
    }
    
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ReturnGoodsHolder holder = null;
        if (view == null) {
            // Inflated without a parent; later binds of the same view take the cached holder from
            // the tag.
            view = LayoutInflater.from(context).inflate(R.layout.item_order_good_return, null);
            holder = new ReturnGoodsHolder();
            holder.goodNameText = (TextView) view.findViewById(R.id.tv_good_name);
            holder.priceText = (TextView) view.findViewById(R.id.tv_price);
            holder.oldPriceText = (TextView) view.findViewById(R.id.tv_old_price);
            holder.numText = (TextView) view.findViewById(R.id.tv_num);
            holder.sendDiscussButton = (Button) view.findViewById(R.id.btn_send_discuss);
            holder.picView = (ImageView) view.findViewById(R.id.iv_pic);
            view.setTag(holder);
        } else {
            holder = (ReturnGoodsHolder) view.getTag();
        }
        
        OrderItemSku row = getItem(i);
    
    
        holder.goodNameText.setText(row.getItemName());
        // Prices are in the smallest unit: 4500 becomes 45.0 before formatting.
        holder.priceText.setText("" + FormatUtils.formatPrice(row.getSellPrice() / 100.0));
        holder.oldPriceText.setText("¥" + FormatUtils.formatPrice(row.getMarketPrice() / 100.0));
    
        // setFlags overwrites all paint flags, so anti-aliasing is set again with the
        // strike-through.
        holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //用一条横线贯穿中间
        // Shows the returned quantity rather than the ordered one, and without the X prefix that
        // the other item lists use.
        holder.numText.setText(""+row.getReturnQuantity());
        ImageLoaderUtil.loadImageNoCircle(holder.picView, row.getPicUrl() );
        return view;
    }
    
    static class ReturnGoodsHolder {
        TextView goodNameText;
        TextView priceText;
        TextView oldPriceText;
        TextView numText;
        ImageView picView;
        Button sendDiscussButton;
    }
}
