/*
 * Shows OrderItemSku entries, each a name and a picture, in a RecyclerView built on the refresh
 * library's BaseRecyclerAdapter, whose hooks forward to createItemViewHolder, bindViewHolder and
 * newViewHolder. A tap on a row reports its position, stored as the row's tag, to the optional
 * OnItemClickListener. A tap on the row's send-discuss button opens SendDiscussActivity for that
 * item through the NeedDiscussFragment given to the constructor.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.OrderItemSku;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.act.SendDiscussActivity;
import com.ixtetia.international.ui.fragment.NeedDiscussFragment;

import java.util.List;

public class OrderDiscussAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

	public List<OrderItemSku> orderItems = null;
	private OnItemClickListener itemClickListener = null;
	private Context context;
	/**
	 * Starts SendDiscussActivity so that its result returns to this fragment's onActivityResult;
	 * it must be non-null when the button is tapped.
	 */
	private NeedDiscussFragment fragment;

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
		bindViewHolder((OrderDiscussViewHolder) holder, position, isItem);
	}
	
	public OrderDiscussAdapter(Context context, NeedDiscussFragment fragment, List<OrderItemSku> datas)
	{
		this.orderItems = datas;
		this.context = context;
		this.fragment = fragment;
	}

	/**
	 * 设置item监听
	 * 
	 * @param itemClickListener
	 */
	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public static class OrderDiscussViewHolder extends RecyclerView.ViewHolder {
		Button sendDiscussButton;
		ImageView picImage;
		TextView nameText;

		/**
		 * Child views are found only when isItem is true; otherwise all three fields stay null.
		 */
		public OrderDiscussViewHolder(View view, boolean isItem)
		{
			super(view);
			if (isItem)
			{
				sendDiscussButton = (Button) view.findViewById(R.id.btn_send_discuss);
				picImage = (ImageView) view.findViewById(R.id.iv_pic);
				nameText = (TextView) view.findViewById(R.id.tv_good_name);
			}
		}
	}

	/**
	 * 创建ItemViewHolder
	 */
	public OrderDiscussViewHolder createItemViewHolder(ViewGroup viewGroup, int itemViewType, boolean isHeaderView)
	{
		// Makes this adapter the row's click handler and always asks the holder to look up its
		// views, whatever the third argument.
		View itemView = LayoutInflater
				.from(viewGroup.getContext())
				.inflate(R.layout.item_order_need_discuss, viewGroup, false);
		itemView.setOnClickListener(this);
		return new OrderDiscussViewHolder(itemView, true);
	}

	public void bindViewHolder(OrderDiscussViewHolder viewHolder, int position, boolean isHeaderView)
	{
		viewHolder.itemView.setTag(position);

		final OrderItemSku item = orderItems.get(position);


		viewHolder.nameText.setText(item.getItemName());

		ImageLoaderUtil.loadImageNoCircle(viewHolder.picImage, item.getPicUrl());
		
		
		// A new listener is set on each bind, replacing the one from the holder's previous row, so
		// the button always carries the item now shown.
		viewHolder.sendDiscussButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendDiscussAct = new Intent(context, SendDiscussActivity.class);
				// The item is sent under the key orderitemsku, which the opened activity has to
				// read with that same key. Request code 501 lets the fragment tell this result
				// apart from others.
				sendDiscussAct.putExtra("orderitemsku", item);
				fragment.startActivityForResult(sendDiscussAct, 501);
			}
		});
		
	}

	public OrderDiscussViewHolder newViewHolder(View view) {
		return new OrderDiscussViewHolder(view, false);
	}

	@Override
	public int getAdapterItemCount() {
		return orderItems.size();
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(v, (Integer) v.getTag());
		}
	}
}
