/*
 * Adapter for a strip of goods in cells one third of the screen wide, with the last position
 * replaced by a "see all" cell. It plugs into BaseRecyclerAdapter's split between header views and
 * item views. A single click listener, the adapter itself, reports the position stored in each
 * cell's tag. When a list is handed to setImageViews, it also collects the picture and type image
 * of each good as it is bound.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.pay.DensityUtil;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

/**
 * The adapter serves as the click listener for every cell, and onClick reads the position from the
 * view's tag.
 */
public class SpecialActGoodAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
    /**
     * Supplied by the caller and read in place; its size is the item count, and that count
     * includes the "see all" slot.
     */
    public List<GoodItem> goodList = null;

    private Context context;
    private OnItemClickListener onItemClickListener = null;

    /**
     * Null until setImageViews is called; after that two views are appended on every bind of a
     * good cell and none are removed here.
     */
    private List<ImageView> imageViews;

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        // Header and footer holders are built with isItem false, so none of their child views are
        // looked up.
        return buildHeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return buildItemViewHolder(parent, viewType, isItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        bindItemViewHolder((SpecialActViewHolder) holder, position, isItem);
    }


    public SpecialActGoodAdapter(Context context, List<GoodItem> datas) {
        this.goodList = datas;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Each cell is one third of the screen width (1080 px gives 360 px) and fills the parent's
     * height; the click listener is attached once, when the view is created.
     */
    public SpecialActViewHolder buildItemViewHolder(ViewGroup viewGroup, int type, boolean isItem) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_special_act_item, viewGroup, false);
        view.setOnClickListener(this);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        width = width / 3;
        view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        return new SpecialActViewHolder(view, true);
    }

    public void bindItemViewHolder(SpecialActViewHolder holder, int position, boolean isItem) {
        // The tag is refreshed on each bind, so a recycled view reports its current position.
        holder.itemView.setTag(position);
        // The last position always shows "see all": n entries in goodList give n-1 goods and one
        // "see all" cell. INVISIBLE keeps the item layout's space, so that cell stays the same
        // size.
        if (position == goodList.size() - 1) {
            // 最后一个位置 显示查看所有
            holder.seeAllLayout.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.seeAllLayout.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);

            GoodItem good = goodList.get(position);
            holder.nameText.setText(good.getName());
            // Prices are held in hundredths, so a value of 1999 is shown after "￥" as 19.99.
            holder.priceText.setText("￥" + FormatUtils.formatPrice(good.getSellPrice() / 100d));
            holder.oldPriceText.setText("￥" + FormatUtils.formatPrice(good.getMarketPrice() / 100d));
            // The paint flags are replaced outright, leaving only strike-through and
            // anti-aliasing.
            holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //设置中划线并加清晰

            // The first picture is used, or an empty URL when the good has none.
            String pic = "";
            if (good.getPicUrls() != null && !good.getPicUrls().isEmpty())
                pic = good.getPicUrls().get(0);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The picture is a square of a third of the screen width less 10dp, e.g. 360 px minus
            // 30 px at density 3 gives 330 px.
            int width = wm.getDefaultDisplay().getWidth() / 3 - DensityUtil.dip2px(context, 10.0F);
            holder.picImage.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            Glide
                    .with(context)
                    .load(pic)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.picImage);

            if (imageViews != null) {
                imageViews.add(holder.picImage);
                imageViews.add(holder.typeImage);
            }
        }
    }

    public SpecialActViewHolder buildHeaderViewHolder(View view) {
        return new SpecialActViewHolder(view, false);
    }

    @Override
    public int getAdapterItemCount() {
        return goodList.size();
    }

    @Override
    public void onClick(View v) {
        // A click with no listener set is ignored; the tag is unboxed to the int position stored
        // in bindItemViewHolder.
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(v, (int) v.getTag());
    }

    /**
     * With isItem false all fields stay null, so only item holders may be passed to
     * bindItemViewHolder.
     */
    public static class SpecialActViewHolder extends RecyclerView.ViewHolder {
        ImageView picImage, typeImage;
        TextView nameText, priceText, oldPriceText, introText;
        LinearLayout itemLayout, seeAllLayout;

        public SpecialActViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                nameText = (TextView) view.findViewById(R.id.tv_good_name);
                priceText = (TextView) view.findViewById(R.id.tv_good_price);
                oldPriceText = (TextView) view.findViewById(R.id.tv_good_old_price);
                introText = (TextView) view.findViewById(R.id.tv_good_intro);
                picImage = (ImageView) view.findViewById(R.id.iv_pic);
                typeImage = (ImageView) view.findViewById(R.id.iv_good_type);
                seeAllLayout = (LinearLayout) view.findViewById(R.id.ll_see_all);
                itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            }
        }
    }

    public void setImageViews(List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }
}
