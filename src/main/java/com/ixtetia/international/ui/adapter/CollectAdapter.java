/*
 * Feeds collected items into a RecyclerView list. onCreateViewHolder inflates item_collect and
 * builds a holder that looks up its child views. onBindViewHolder then fills those views from the
 * CollectItem at the same index of the items list. Prices stored in hundredths are divided by
 * 100.0 before formatting, and the market price is drawn struck through. Each item holder also
 * hands its content row and delete button to the SwipeDeleteViewHolder base.
 */
package com.ixtetia.international.ui.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.CollectItem;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.ui.act.MyCollectActivity;
import com.ixtetia.international.ui.widget.SwipeDeleteViewHolder;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

/**
 *我的收藏adapter
 */
public class CollectAdapter extends BaseRecyclerAdapter<CollectAdapter.CollectViewHolder> {


    /**
     * Holds the list reference from the constructor, not a copy; getAdapterItemCount and
     * onBindViewHolder both read it, so whoever changes the list must notify the adapter before
     * the next layout.
     */
    public List<CollectItem> items = null;
    private MyCollectActivity activity;

	/**
	 * CollectAdapter 构造函数
	 * @param context
	 * @param datas
	 */
    public CollectAdapter(MyCollectActivity context, List<CollectItem> datas) {
        this.items = datas;
        this.activity = context;
    }

    /**
     * 创建view
     * @param viewGroup
     * @param viewType
     * @param isItem
     * @return
     */
    @Override
    public CollectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_collect, viewGroup,
                        false);
        // Passing true makes the holder look up its child views; getViewHolder passes false, which
        // leaves every field null.
        return new CollectViewHolder(view, true);
    }

    /**
     * 设置view
     * @param viewHolder
     * @param position
     * @param isItem
     */
    @Override
    public void onBindViewHolder(CollectViewHolder viewHolder, int position, boolean isItem) {

        viewHolder.itemView.setTag(position);
        CollectItem item = items.get(position);

        ImageLoaderUtil.loadImageNoCircle(viewHolder.icon, item.getItemIcon());
        viewHolder.name.setText(item.getItemName());
        // Prices arrive in hundredths, so 1999 is passed to formatPrice as 19.99.
        viewHolder.price.setText(FormatUtils.formatPrice(item.getItemPrice() / 100.0)
        );
        viewHolder.marketPrice.setText(""+FormatUtils.formatPrice(item.getMarketPrice() / 100.0));
        // setFlags replaces the paint's flags rather than adding to them, so anti-aliasing is
        // listed next to strike-through to keep the text smooth.
        viewHolder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        // The quantity shown is fixed at one for every collected item.
        viewHolder.num.setText("X 1");
    }

    @Override
    public CollectViewHolder getViewHolder(View view) {
        return new CollectViewHolder(view, false);
    }


    @Override
    public int getAdapterItemCount() {
        return items.size();
    }


    public static class CollectViewHolder extends SwipeDeleteViewHolder {


        ImageView icon;
        TextView name;
        TextView price;
        TextView marketPrice;
        TextView num;

        LinearLayout contentLayout;
        TextView deleteButton;


        public CollectViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                icon = (ImageView) view.findViewById(R.id.iv_pic);
                name =  (TextView) view.findViewById(R.id.tv_good_name);
                price = (TextView) view.findViewById(R.id.tv_price);
                marketPrice = (TextView) view.findViewById(R.id.tv_old_price);
                num = (TextView) view.findViewById(R.id.tv_num);
                contentLayout = (LinearLayout) view.findViewById(R.id.ll_item_view);
                deleteButton = (TextView) view.findViewById(R.id.item_delete);

                // Only holders built with isItem true register their content row and delete button
                // with the SwipeDeleteViewHolder base.
                setContentLayout(contentLayout);
                setDeleteView(deleteButton);
            }
        }
    }
}
