/*
 * Shows goods in an AdapterView. Each row has the name, the sale price, a struck-through market
 * price, the first picture and a buy button. Tapping buy opens GoodDetailActivity for that good's
 * id. Rows are recycled through a view holder kept in the row tag, and the count and lookups read
 * the caller's list directly.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

public class GoodListAdapter extends BaseAdapter {
    private Context context;
    private List<GoodItem> goods;

    @Override
    public Object getItem(int position) {
        return getGood(position);
    }

    public GoodListAdapter(Context context, List<GoodItem> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    public GoodItem getGood(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GoodViewHolder holder;
        // Only new rows are inflated and looked up; recycled rows reuse the holder in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_will_love_good, null);
            holder = new GoodViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_good_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_good_price);
            holder.oldPriceView = (TextView) convertView.findViewById(R.id.tv_good_old_price);
            holder.buyButton = (Button) convertView.findViewById(R.id.btn_2buy);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_pic);
            convertView.setTag(holder);
        } else {
            holder = (GoodViewHolder) convertView.getTag();
        }
        final GoodItem item = getGood(position);
        holder.nameView.setText(item.getName());
        // Prices are in hundredths, so a sell price of 2999 is passed as 29.99. The empty prefix
        // only turns the result into a String.
        holder.priceView.setText("" + FormatUtils.formatPrice(item.getSellPrice() / 100.0));
        holder.oldPriceView.setText("¥" + FormatUtils.formatPrice(item.getMarketPrice() / 100.0));
        // setFlags replaces every existing paint flag, which is why anti-aliasing is passed again
        // along with the strike-through.
        holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Stays empty when there is no picture; only the first picture is shown.
        String picUrl = "";
        if (null != item.getPicUrls() && !item.getPicUrls().isEmpty()) {
            picUrl = item.getPicUrls().get(0);
        }
        ImageLoaderUtil.loadImageNoCircle(holder.imageView, picUrl);
        // Captures the item bound now instead of looking it up by position. The listener is reset
        // on every bind, so a recycled row opens the good it currently shows.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodDetailActivity.class);
                // The id travels under the key goodid, which the receiving screen has to read.
                intent.putExtra("goodid", item.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }


    static class GoodViewHolder {
        TextView nameView;
        TextView priceView;
        TextView oldPriceView;
        Button buyButton;
        ImageView imageView;
    }
}
