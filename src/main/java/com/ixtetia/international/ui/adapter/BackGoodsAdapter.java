/*
 * Lists order items in a ListView so the user can pick which ones to send back and how many of
 * each. getView binds one OrderItemSku per row through a BackGoodsHolder cached in the view tag.
 * The checkbox click and the quantity field write straight back into the shared rows list, so the
 * caller reads the user's choices from that same list afterwards. Each quantity field gets one
 * EditNumWatcher, which finds its row through the position stored as the EditText tag.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.bean.OrderItemSku;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.taldetor.basezkkj.utils.FormatUtils;

import org.xutils.common.util.LogUtil;

import java.util.List;

public class BackGoodsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Package-private and shared with the caller; the checked flags and the numbers the user types
     * are written into these objects.
     */
    List<OrderItemSku> rows;

    public BackGoodsAdapter(Context context, List<OrderItemSku> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public OrderItemSku getItem(int i) {
        return getOrderItem(i);
    }

    public OrderItemSku getOrderItem(int i) {
        return rows.get(i);

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        BackGoodsHolder holder = null;
        if (view == null) {
            // Inflated without a parent; the holder is stored as the view tag so later binds of a
            // recycled view skip the findViewById lookups.
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_back_good, null);
            holder = new BackGoodsHolder();
            holder.goodNameText = (TextView) view.findViewById(R.id.tv_good_name);
            holder.priceText = (TextView) view.findViewById(R.id.tv_price);
            holder.oldPriceText = (TextView) view.findViewById(R.id.tv_old_price);
            holder.numText = (TextView) view.findViewById(R.id.tv_num);
            holder.picView = (ImageView) view.findViewById(R.id.iv_pic);
            holder.checkBox = view.findViewById(R.id.cb_chosed);
            holder.numEdit = (EditText) view.findViewById(R.id.et_num);
            view.setTag(holder);
        } else {
            holder = (BackGoodsHolder) view.getTag();
        }

        final OrderItemSku row = getOrderItem(i);

        holder.goodNameText.setText(row.getItemName());
        // Prices are kept in the smallest currency unit, so a sell price of 1990 becomes 19.9
        // before formatting; unlike the old price, no currency sign is added here.
        holder.priceText.setText("" + FormatUtils.formatPrice(row.getSellPrice() / 100.0));


        holder.oldPriceText.setText("¥" + FormatUtils.formatPrice(row.getMarketPrice() / 100.0));
        // setFlags replaces every paint flag, so anti-aliasing has to be passed again together
        // with the strike-through.
        holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //用一条横线贯穿中间
        holder.numText.setText("X" + row.getQuantity());
        ImageLoaderUtil.loadImageNoCircle( holder.picView, row.getPicUrl());
        // Selection is restored from the row on every bind, because a recycled view still carries
        // the previous row's selected state.
        holder.checkBox.setSelected(row.isChecked());

        final BackGoodsHolder viewHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The view's selected state serves as the checkbox state; flipping it and copying
                // it into the row keeps the view and the data in step.
                viewHolder.checkBox.setSelected(!viewHolder.checkBox
                        .isSelected());
                row.setChecked(viewHolder.checkBox.isSelected());
            }
        });
        // One watcher per view, added on its first bind (the tag is still unset then). It finds its
        // row through the EditText tag, not through i, so on a recycled view it writes to the row
        // the view shows now.
        if (holder.numEdit.getTag() == null)
            holder.numEdit.addTextChangedListener(new EditNumWatcher(holder) {
                @Override
                public void onNumberChanged(Editable s, BackGoodsHolder holder) {
                    int num = 0;
                    // An emptied field counts as 0, so a row can hold 0 even though binding raises
                    // values below 1 to 1.
                    if (TextUtils.isEmpty(s.toString())) {
                       num = 0;
                    } else {
                        num = Integer.parseInt(s.toString());
                    }
                    int index = (Integer) holder.numEdit.getTag();
                    rows.get(index).setNumber(num);

                    // Debug output only: logs every row's current number after each change.
                    for (int j = 0; j < rows.size(); j++) {
                        LogUtil.d("i = " + j + ";num = " + rows.get(j).getNumber());
                    }
                }

            });
        // Must stay before the setText below: setText fires the watcher, which casts this tag, and
        // on a view's first bind the tag would otherwise still be null.
        holder.numEdit.setTag(i);
        // Each row starts at quantity 1: a number of 0 or less is raised to 1 in the data itself
        // before display, so an untouched row reports 1.
        if (row.getNumber() < 1) {
            row.setNumber(1);
        }
        holder.numEdit.setText("" + row.getNumber());
        return view;
    }

    public static class BackGoodsHolder {
        TextView goodNameText;
        TextView priceText;
        TextView oldPriceText;
        TextView numText;
        ImageView picView;
        View checkBox;
        EditText numEdit;
    }

    /**
     * Adapts TextWatcher by ignoring the before and during callbacks and handing the finished
     * text, plus the holder it was built with, to onNumberChanged; since a view gets its watcher
     * only once, that holder belongs to the same view.
     */
    abstract class EditNumWatcher implements TextWatcher {
        private BackGoodsHolder holder;

        public EditNumWatcher(BackGoodsHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i,
                                      int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i,
                                  int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            onNumberChanged(editable, holder);
        }

        public abstract void onNumberChanged(Editable s, BackGoodsHolder holder);

    }

}
