/*
 * Shows GoodItem entries in a RecyclerView: the base adapter's three hooks forward to
 * createItemViewHolder, bindViewHolder and newViewHolder. Binding fills in the name, an optional
 * tag, the current price, a struck-through old price and the first picture. It also stores the row
 * position as the view's tag, so the shared onClick can report taps to the optional
 * OnItemClickListener. The add-to-cart icon passes the good's id and picture view to the host
 * screen, or to the category fragment when the host is MainActivity.
 */
package com.ixtetia.international.ui.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.act.ActLimitedActivity;
import com.ixtetia.international.ui.act.ActSpecialActivity;
import com.ixtetia.international.ui.act.GoodTypeDetailActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.SearchActivity;
import com.ixtetia.international.ui.fragment.CategoryGoodsFragment;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

public class GoodAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

	/**
	 * Kept by reference from the constructor, so the caller's later edits to that list are what
	 * the next bind, count or cart tap reads.
	 */
	public List<GoodItem> goods = null;
	private OnItemClickListener itemClickListener = null;
	private AppBaseActivity activity;
	/**
	 * Only consulted when the host activity is a MainActivity; while it is null, a cart tap in
	 * that host does nothing.
	 */
	private CategoryGoodsFragment typesFragment;

	@Override
	public RecyclerView.ViewHolder getViewHolder(View view) {
		return newViewHolder(view);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType, boolean isItem) {
		return createItemViewHolder(viewGroup, itemViewType, isItem);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
		bindViewHolder((GoodViewHolder) holder, position, isItem);
	}
	
	public GoodAdapter(AppBaseActivity context, List<GoodItem> datas)
	{
		this.goods = datas;
		this.activity = context;
	}


	public void setTypesFragment(CategoryGoodsFragment typesFragment) {
		this.typesFragment = typesFragment;
	}

	/**
	 * 设置item监听
	 * 
	 * @param itemClickListener
	 */
	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public static class GoodViewHolder extends RecyclerView.ViewHolder {
		ImageView picImage;
		ImageView addToCartImage;
		TextView nameText;
		TextView statusText;
		TextView priceText;
		TextView oldPriceText;
		TextView tagText;

		/**
		 * Child views are looked up only when isItem is true; otherwise every field stays null.
		 */
		public GoodViewHolder(View view, boolean isItem)
		{
			super(view);
			if (isItem)
			{
				picImage = (ImageView) view.findViewById(R.id.iv_pic);
				addToCartImage = (ImageView) view.findViewById(R.id.iv_add2cart);
				nameText = (TextView) view.findViewById(R.id.tv_good_name);
				statusText = (TextView) view.findViewById(R.id.tv_status);
				priceText = (TextView) view.findViewById(R.id.tv_price);
				oldPriceText = (TextView) view.findViewById(R.id.tv_old_price);
				tagText = (TextView) view.findViewById(R.id.tv_tag);
			}
		}
	}

	/**
	 * 创建ItemViewHolder
	 */
	public GoodViewHolder createItemViewHolder(ViewGroup viewGroup, int itemViewType, boolean isHeaderView)
	{
		// Always builds a holder with its views looked up, whatever the third argument, and makes
		// this adapter the row's click handler so onClick can read the position tag.
		View itemView = LayoutInflater
				.from(viewGroup.getContext())
				.inflate(R.layout.item_good, viewGroup, false);
		itemView.setOnClickListener(this);
		return new GoodViewHolder(itemView, true);
	}

	public void bindViewHolder(final GoodViewHolder viewHolder, final int position, boolean isHeaderView)
	{
		// The position is stored boxed as an Integer, which onClick casts back when the row is
		// tapped.
		viewHolder.itemView.setTag(position);

		final GoodItem item = goods.get(position);


		viewHolder.nameText.setText(item.getName());

		// A null or empty tag hides the label, so a reused holder does not keep the text of the
		// row it showed before.
		if (!TextUtils.isEmpty(item.getHuiTag()))
		{
			viewHolder.tagText.setText(item.getHuiTag());
			viewHolder.tagText.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.tagText.setVisibility(View.GONE);
		}
		

		// Prices are divided by 100.0 before formatting, so a sell price of 1999 reaches
		// formatPrice as 19.99 and is shown after the ￥ sign.
		viewHolder.priceText.setText("￥" + FormatUtils.formatPrice(item.getSellPrice() / 100.0));

		viewHolder.oldPriceText.setText("￥" + FormatUtils.formatPrice(item.getMarketPrice() / 100.0));
		// setFlags replaces the paint's flags with strike-through plus anti-aliasing, which marks
		// the market price as the old price.
		viewHolder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// With no picture list, or an empty one, the loader gets an empty URL; otherwise only the
		// first picture is shown.
		String url = "";
		if (item.getPicUrls() != null && !item.getPicUrls().isEmpty()) {
			url = item.getPicUrls().get(0);
		}
		ImageLoaderUtil.loadImageNoCircle(viewHolder.picImage, url);

		// When a list was supplied through setImageViews, every bind appends this picture view, so
		// a reused holder's view can be appended more than once.
		if (imageViews != null) {
			imageViews.add(viewHolder.picImage);
		}

		viewHolder.addToCartImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The branch is picked by the host's runtime type, and a host of any other type
				// makes the tap a no-op. The id is read from goods at tap time, using the position
				// captured at bind time.
				if (activity instanceof GoodTypeDetailActivity)
				{
					((GoodTypeDetailActivity)activity).add2Cart(goods.get(position).getId(), viewHolder.picImage);
				}
				else if (activity instanceof SearchActivity)
				{
					((SearchActivity)activity).add2Cart(goods.get(position).getId(), viewHolder.picImage);
				}
				else if (activity instanceof ActSpecialActivity)
				{
					((ActSpecialActivity)activity).add2Cart(goods.get(position).getId(), viewHolder.picImage);
				}
				else if (activity instanceof ActLimitedActivity)
				{
					((ActLimitedActivity)activity).add2Cart(goods.get(position).getId(), viewHolder.picImage);
				}
				else if (activity instanceof MainActivity)
				{
					if (typesFragment != null)
						typesFragment.addToCart(goods.get(position).getId(), viewHolder.picImage);
				}
			}
		});
	}

	public GoodViewHolder newViewHolder(View view) {
		return new GoodViewHolder(view, false);
	}

	@Override
	public int getAdapterItemCount() {
		return goods.size();
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(v, (Integer) v.getTag());
		}
	}

	private List<ImageView> imageViews;

	public void setImageViews(List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}
}
