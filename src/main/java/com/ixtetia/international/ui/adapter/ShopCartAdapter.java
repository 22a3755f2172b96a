/*
 * Renders the shopping cart as a RecyclerView of ShopCartItem rows grouped by shop, with selection
 * per item and per shop and quantity controls. bindItemViewHolder draws one row and installs its
 * click handlers. Selection clicks change the shared item list directly and then call
 * notifyDataSetChanged, and every bind reports through OnSelectStateListener whether all items are
 * selected. Quantity changes are not applied here: the minus and plus buttons only call
 * OnQuantityClickListener, which must update the amount and refresh the adapter. Rows of the same
 * shop must be adjacent, since shop headers compare each row with the one above.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.ShopCartItem;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.pay.ToastUtil;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

public class ShopCartAdapter extends BaseRecyclerAdapter  {
    private boolean editMode = false; //编辑模式
    private Context context;
    private List<ShopCartItem> shopCartItems;
    private OnSelectStateListener refreshListener;
    private OnDeleteClickListener deleteListener;
    private OnQuantityClickListener editListener;
    private View footerView;

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        // Views that are not items, such as headers and footers, get a holder with no view
        // lookups.
        return createEmptyHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return createItemViewHolder(parent, viewType, isItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        bindItemViewHolder((ShopCartHolder) holder, position, isItem);
    }

    public ShopCartAdapter(Context context, List<ShopCartItem> data) {
        this.context = context;
        this.shopCartItems = data;

    }

    /**
     * 是否是编辑模式
     *
     * @param edit
     */
    public void setEditMode(boolean edit) {
        // Only stored; rows switch between the quantity editor and the plain label at their next
        // bind, so the caller must refresh the list.
        this.editMode = edit;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public ShopCartHolder createItemViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shopcart, parent, false);

        return new ShopCartHolder(view, true);
    }

    public void bindItemViewHolder(final ShopCartHolder holder, final int position, boolean isItem) {
        ShopCartItem shopCartItem = shopCartItems.get(position);
        //显示店铺信息
        if (position > 0) {
            // A shop header is drawn on the first row and wherever the shop id differs from the
            // row above: for shop ids 5, 5, 7 headers show on rows 0 and 2.
            if (shopCartItems.get(position).getShopid() == shopCartItems.get(position - 1).getShopid()) {
                holder.headerLayout.setVisibility(View.GONE);
            } else {
                holder.headerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.headerLayout.setVisibility(View.VISIBLE);
        }
        holder.shopNameText.setText(shopCartItem.getShopname());
        holder.clothNameText.setText(shopCartItem.getItemName());
        // Cart prices are in the smallest unit too: 2599 is shown as ¥ plus the formatted 25.99.
        holder.priceText.setText("¥" + FormatUtils.formatPrice(shopCartItem.getSellPrice() / 100.0));
        holder.oldPriceText.setText("¥" + FormatUtils.formatPrice(shopCartItem.getMarketPrice() / 100.0));
        // setFlags replaces all paint flags, hence anti-aliasing is restated.
        holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //用一条横线贯穿中间
        holder.numText.setText("X" + shopCartItem.getAmount());
        // The editor and the X label get the same amount; only one of them is visible, chosen by
        // editMode below.
        holder.numEditText.setText(""+shopCartItem.getAmount());
        //显示商品图片
        ImageLoaderUtil.loadImageNoCircle( holder.clothPicImage, shopCartItem.getPicUrl());
        if (editMode) { //编辑状态
            holder.numLayout.setVisibility(View.VISIBLE);
            holder.numText.setVisibility(View.GONE);
        } else {
            holder.numLayout.setVisibility(View.GONE);
            holder.numText.setVisibility(View.VISIBLE);
        }

        //通知是否全部选中
        if (refreshListener != null) {
            // True only if every item is selected: the first unselected item ends the loop with
            // false, so selections true, false, true give false, and an empty list leaves false.
            // This runs on every bind, so the listener is called once per bound row.
            boolean isAllSelect = false;
            for (int i = 0; i < shopCartItems.size(); i++) {
                if (shopCartItems.get(i).isSelect()) {
                    isAllSelect = true;
                } else {
                    isAllSelect = false;
                    break;
                }
            }
            refreshListener.onSelectStateChanged(isAllSelect);
        }
        //更新购物车
        holder.minusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus is ignored at an amount of 1, so this button never takes the quantity
                // below 1; the adapter itself leaves the amount unchanged.
                if (shopCartItems.get(position).getAmount() > 1) {
                    if (editListener != null) {
                        editListener.onQuantityClicked(position, false);
                    }
                }

            }
        });

        holder.addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plus is refused with a toast when the new amount would exceed stock: an amount
                // of 3 with storage 3 gives 4, which is blocked.
                int quantity = shopCartItems.get(position).getAmount() + 1;
                if (quantity > shopCartItems.get(position).getStorageNum()) {
                    ToastUtil.showShortToast(context,context.getString(R.string.toast_04));
                    return;
                }
                // Only notifies; the listener is responsible for updating the amount and
                // refreshing the list.
                if (editListener != null) {
                    editListener.onQuantityClicked(position, true);
                }
            }
        });
        //更新商品状态
        if (shopCartItems.get(position).isSelect()) {
            holder.clothSelectImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.shopcart_selected));
        } else {
            holder.clothSelectImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.shopcart_unselected));
        }
        //更新店铺商品的状态
        if (shopCartItems.get(position).isShopSelect()) {
            holder.shopSelectImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.shopcart_selected));
        } else {
            holder.shopSelectImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.shopcart_unselected));
        }
        //单选事件
        holder.clothSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the tapped item, then recomputes the shop flag on every shop's first row
                // (isFirst == 1). The inner loop sets the flag true after each row it passes and
                // sets it false with a break at the first unselected item of that shop, so the
                // flag ends true only when all of the shop's items are selected.
                boolean select = shopCartItems.get(position).isSelect();
                shopCartItems.get(position).setSelect(!select);
                for (int i = 0; i < shopCartItems.size(); i++) {
                    //判断店铺内商品是否全部选中
                    if (shopCartItems.get(i).getIsFirst() == 1) {
                        for (int j = 0; j < shopCartItems.size(); j++) {
                            //店铺商品相同
                            if (shopCartItems.get(j).getShopid() == (shopCartItems.get(i).getShopid())) {
                                if (shopCartItems.get(j).isSelect() == false) {
                                    shopCartItems.get(i).setShopSelect(false);
                                    break;
                                }
                            }
                            shopCartItems.get(i).setShopSelect(true);
                        }
                    }
                }

                // Rebinding every row redraws both selection images and, through the loop in bind,
                // reports the new all-selected state.
                ShopCartAdapter.this.notifyDataSetChanged();
            }
        });
        //按商品店铺分类 全选事件
        holder.shopSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //店铺第一行的商品
                if (shopCartItems.get(position).getIsFirst() == 1) {
                    shopCartItems.get(position).setShopSelect(!shopCartItems.get(position).isShopSelect());
                    for (int i = 0; i < shopCartItems.size(); i++) {
                        if (shopCartItems.get(i).getShopid() == (shopCartItems.get(position).getShopid())) {
                            shopCartItems.get(i).setSelect(shopCartItems.get(position).isShopSelect());
                        }
                    }
                    ShopCartAdapter.this.notifyDataSetChanged();
                }
            }
        });

        //点击商品,进入详情
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the product page, passing the item id under the goodid key.
                    Intent intent = new Intent(context, GoodDetailActivity.class);
                    intent.putExtra("goodid", shopCartItems.get(position).getItemId());
                    context.startActivity(intent);
                }
            });

    }

    public ShopCartHolder createEmptyHolder(View view) {
        return new ShopCartHolder(view, false);
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as zero items, and a footer view adds one more.
        int itemCount = shopCartItems == null ? 0 : shopCartItems.size();
        int footerCount = footerView != null ? 1 : 0;

        return itemCount + footerCount;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener mOnDeleteClickListener) {
        this.deleteListener = mOnDeleteClickListener;
    }

    public void setOnEditClickListener(OnQuantityClickListener mOnEditClickListener) {
        this.editListener = mOnEditClickListener;
    }


    public void setOnRefreshListener(OnSelectStateListener mOnResfreshListener) {
        this.refreshListener = mOnResfreshListener;
    }


    /**
     * Holds the views of one cart row; built with isItem false, it leaves every field null.
     */
    class ShopCartHolder extends RecyclerView.ViewHolder {
        private LinearLayout headerLayout;
        private ImageView shopSelectImage;
        private TextView shopNameText;

        private ImageView clothSelectImage;
        private ImageView clothPicImage;
        private TextView clothNameText;
        private TextView priceText;
        private TextView oldPriceText;
        private TextView numText;

        private ImageView minusImage;
        private TextView numEditText;
        private ImageView addImage;
        private LinearLayout numLayout;
        private LinearLayout rightLayout;

        public ShopCartHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                headerLayout = (LinearLayout) view.findViewById(R.id.ll_shopcart_header);
                shopSelectImage = (ImageView) view.findViewById(R.id.iv_item_shopcart_shopselect);
                shopNameText = (TextView) view.findViewById(R.id.tv_shopname);

                clothSelectImage = (ImageView) view.findViewById(R.id.iv_item_shopcart_clothselect);
                clothPicImage = (ImageView) view.findViewById(R.id.iv_item_shopcart_cloth_pic);
                clothNameText = (TextView) view.findViewById(R.id.tv_item_shopcart_clothname);
                priceText = (TextView) view.findViewById(R.id.tv_price);
                oldPriceText = (TextView) view.findViewById(R.id.tv_old_price);
                numText = (TextView) view.findViewById(R.id.tv_num);

                minusImage = (ImageView) view.findViewById(R.id.iv_item_shopcart_cloth_minus);
                // The quantity field is held as a TextView, and only setText is used on it.
                numEditText = (TextView) view.findViewById(R.id.et_item_shopcart_cloth_num);
                addImage = (ImageView) view.findViewById(R.id.iv_item_shopcart_cloth_add);
                numLayout = (LinearLayout) view.findViewById(R.id.ll_number);
                rightLayout = (LinearLayout) view.findViewById(R.id.lin_right);
            }
        }
    }

    public interface OnDeleteClickListener {
    }

    public interface OnQuantityClickListener {
        /**
         * position is the bound row; isAdd is true for plus and false for minus.
         */
        void onQuantityClicked(int position, boolean isAdd);
    }

    public interface OnSelectStateListener {
        //当被点击商品的状态发生改变的时候，通知Activity 或者Fragment。
        void onSelectStateChanged(boolean isSelected);
    }
}
