/*
 * Shows GoodType entries, each a name and a picture, in a RecyclerView built on the refresh
 * library's BaseRecyclerAdapter, whose hooks forward to createItemViewHolder, bindViewHolder and
 * newViewHolder. Each bound row keeps its position as an Integer tag. The adapter itself handles
 * clicks on every item row, so onClick turns a tap into the row position for the optional
 * OnItemClickListener.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.GoodType;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.listener.OnItemClickListener;

import java.util.List;

public class GoodTypeSmallAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

	/**
	 * Kept by reference from the constructor and read on every bind and count.
	 */
	public List<GoodType> goodTypes = null;
	private OnItemClickListener itemClickListener = null;
	private Context context;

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
		bindViewHolder((GoodTypeSmallViewHolder) holder, position, isItem);
	}

	public GoodTypeSmallAdapter(Context context, List<GoodType> datas)
	{
		this.goodTypes = datas;
		this.context = context;
	}


	/**
	 * 设置item监听
	 * 
	 * @param itemClickListener
	 */
	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public static class GoodTypeSmallViewHolder extends RecyclerView.ViewHolder {
		ImageView picImage;
		TextView nameText;

		/**
		 * Child views are found only for item rows; with isItem false both fields stay null.
		 */
		public GoodTypeSmallViewHolder(View view, boolean isItem)
		{
			super(view);
			if (isItem)
			{
				picImage = (ImageView) view.findViewById(R.id.iv_pic);
				nameText = (TextView) view.findViewById(R.id.tv_name);
			}
		}
	}

	/**
	 * 创建ItemViewHolder
	 */
	public GoodTypeSmallViewHolder createItemViewHolder(ViewGroup viewGroup, int itemViewType, boolean isHeaderView)
	{
		// Always passes true to the holder, whatever the third argument, so every holder made here
		// has its views looked up.
		View itemView = LayoutInflater
				.from(viewGroup.getContext())
				.inflate(R.layout.item_good_type_small, viewGroup, false);
		itemView.setOnClickListener(this);
		return new GoodTypeSmallViewHolder(itemView, true);
	}

	public void bindViewHolder(GoodTypeSmallViewHolder viewHolder, int position, boolean isHeaderView)
	{
		viewHolder.itemView.setTag(Integer.valueOf(position));

		final GoodType item = goodTypes.get(position);

		viewHolder.nameText.setText(item.getName());

		String url = item.getPicUrl();
		ImageLoaderUtil.loadImageNoCircle(viewHolder.picImage, url);

	}

	public GoodTypeSmallViewHolder newViewHolder(View view) {
		return new GoodTypeSmallViewHolder(view, false);
	}

	@Override
	public int getAdapterItemCount() {
		return goodTypes.size();
	}

	/**
	 * Nothing is reported until setItemClickListener has been called; the position comes from the
	 * tag written in bindViewHolder.
	 */
	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(v, (Integer) v.getTag());
		}
	}
}
