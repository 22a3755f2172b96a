/*
 * Binds Discuss reviews into rows of a RecyclerView built on the refresh-view library's
 * BaseRecyclerAdapter. The three framework overrides forward to public helpers. onCreateViewHolder
 * goes to createItemViewHolder, which inflates the row and makes the adapter its click listener.
 * onBindViewHolder goes to bindViewHolder, which fills every view and tags the row with its
 * position, and getViewHolder goes to newViewHolder. A row tap reaches onClick, which hands the
 * tagged position to the OnItemClickListener, while picture taps go through openImagePager to
 * ImagePagerActivity. Both bind and the item count read the public discusses list directly, so it
 * must stay in step with what the base class was told.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Discuss;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.act.ImagePagerActivity;
import com.ixtetia.international.ui.widget.CircleTransform;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

/**
 * Adapter for review entries. Each row shows a rating label, a date, the review text, an optional
 * reply, an avatar and up to three pictures. Tapping a picture opens ImagePagerActivity at that
 * picture.
 */
public class GoodDiscussAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

	/**
	 * Public and read on every bind and count, so it must be non-null while the adapter is in use;
	 * a replaced list shows after the next notify.
	 */
	public List<Discuss> discusses = null;
	/**
	 * Stays null until setItemClickListener is called, and row taps are ignored while it is null.
	 */
	private OnItemClickListener itemClickListener = null;
	/**
	 * openImagePager starts the pager from this context without FLAG_ACTIVITY_NEW_TASK, so it
	 * should be an Activity context.
	 */
	private Context context;

	@Override
	public RecyclerView.ViewHolder getViewHolder(View view) {
		return newViewHolder(view);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType, boolean isItem) {
		// itemViewType is not used, so every row, whatever its type, inflates item_discuss_good.
		return createItemViewHolder(viewGroup, itemViewType, isItem);
	}

	/**
	 * The cast requires every holder passed in to come from createItemViewHolder.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
		bindViewHolder((DiscussViewHolder) holder, position, isItem);
	}
	
	public GoodDiscussAdapter(Context context, List<Discuss> datas)
	{
		// The list is kept by reference, not copied.
		this.discusses = datas;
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

	/**
	 * Caches a row's child views so binding needs no findViewById calls.
	 */
	public static class DiscussViewHolder extends RecyclerView.ViewHolder {
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView headerImage;
		TextView starText;
		TextView timeText;
		TextView contentText;
		TextView replyText;
		TextView userNameText;
		LinearLayout replyLayout;

		/**
		 * Child views are looked up only when isItem is true. With false every field stays null,
		 * so such a holder must never reach bindViewHolder.
		 */
		public DiscussViewHolder(View view, boolean isItem)
		{
			super(view);
			if (isItem)
			{
				image1 = (ImageView) view.findViewById(R.id.iv_img_1);
				image2 = (ImageView) view.findViewById(R.id.iv_img_2);
				image3 = (ImageView) view.findViewById(R.id.iv_img_3);
				headerImage = (ImageView) view.findViewById(R.id.iv_header);
				starText = (TextView) view.findViewById(R.id.tv_star);
				timeText = (TextView) view.findViewById(R.id.tv_time);
				contentText = (TextView) view.findViewById(R.id.tv_content);
				replyText = (TextView) view.findViewById(R.id.tv_reply);
				userNameText = (TextView) view.findViewById(R.id.tv_user_name);
				replyLayout = (LinearLayout) view.findViewById(R.id.ll_discuss_reply);
			}
		}
	}

	/**
	 * 创建ItemViewHolder
	 */
	public DiscussViewHolder createItemViewHolder(ViewGroup viewGroup, int itemViewType, boolean isHeaderView)
	{
		View itemView = LayoutInflater
				.from(viewGroup.getContext())
				.inflate(R.layout.item_discuss_good, viewGroup, false);
		// This adapter is the one listener for every row. The row is told apart by the position
		// tag set in bindViewHolder.
		itemView.setOnClickListener(this);
		// Always built with isItem true, whatever isHeaderView says, so the holder has all its
		// child views.
		return new DiscussViewHolder(itemView, true);
	}

	public void bindViewHolder(DiscussViewHolder viewHolder, int position, boolean isHeaderView)
	{
		// Stored as a boxed Integer, because onClick casts the clicked view's tag back to Integer.
		viewHolder.itemView.setTag(position);

		// item is final so the picture listeners below can still read it after this method
		// returns; position must lie within the list's bounds.
		final Discuss item = discusses.get(position);

		// Star 2, 1 and 0 map to the good, middle and bad labels. Any other value sets no text
		// here.
		if (item.getStar() == 2)
		{
			viewHolder.starText.setText(context.getString(R.string.good_comment));
		}
		else if (item.getStar() == 1)
		{
			viewHolder.starText.setText(context.getString(R.string.middle_comment));
		}
		else if (item.getStar() == 0)
		{
			viewHolder.starText.setText(context.getString(R.string.bad_comment));

		}
		
		// The formatted date is appended directly after the label string, with no separator added
		// here.
		viewHolder.timeText.setText(context.getString(R.string.evaluation_date) + FormatUtils.formatDate(item.getCreateTime(), "yyyy.MM.dd"));
		
		// Set on every bind, even to null, so a recycled row never keeps the previous review's
		// text.
		viewHolder.contentText.setText(item.getContent());
		
		// TextUtils.isEmpty treats a null reply and an empty reply alike, and either one hides the
		// whole reply block.
		if (TextUtils.isEmpty(item.getReply()))
		{
			viewHolder.replyLayout.setVisibility(View.GONE);
		}
		else {
			viewHolder.replyLayout.setVisibility(View.VISIBLE);
			viewHolder.replyText.setText(item.getReply());
		}
		
		// userName is likewise set on every bind, so recycled rows show the current name.
		viewHolder.userNameText.setText(item.getUserName());
		
		// Glide loads the avatar asynchronously and crops it round with CircleTransform, showing
		// the default icon while loading and when the load fails.
		Glide.with(context).load(item.getUserAvatar()).transform(new CircleTransform(context)).placeholder(R.mipmap.icon_default_01).error(R.mipmap.icon_default_01).into(viewHolder.headerImage);
		
		// Only lists of exactly one, two or three URLs are handled. Each of those branches sets
		// the visibility of all three slots.
		if (item.isHasPic())
		{
			// A review with hasPic true must also have a non-null picUrls list, since its size is
			// read at once.
			if (item.getPicUrls().size() == 3)
			{
				viewHolder.image1.setVisibility(View.VISIBLE);
				viewHolder.image2.setVisibility(View.VISIBLE);
				viewHolder.image3.setVisibility(View.VISIBLE);
				
				ImageLoaderUtil.loadImageNoCircle(viewHolder.image1, item.getPicUrls().get(0));
				ImageLoaderUtil.loadImageNoCircle(viewHolder.image2, item.getPicUrls().get(1));
				ImageLoaderUtil.loadImageNoCircle(viewHolder.image3, item.getPicUrls().get(2));
				
				// Each slot passes its own index and the full list, so the pager opens on the
				// picture that was tapped.
				viewHolder.image1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each bind sets new listeners, so a recycled slot opens the pictures of
						// the review it now shows.
						openImagePager(item.getPicUrls(), 0);
					}
				});
				
				viewHolder.image2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openImagePager(item.getPicUrls(), 1);
					}
				});
				
				viewHolder.image3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openImagePager(item.getPicUrls(), 2);
					}
				});
			}
			else if (item.getPicUrls().size() == 2)
			{
				viewHolder.image1.setVisibility(View.VISIBLE);
				viewHolder.image2.setVisibility(View.VISIBLE);
				// GONE rather than INVISIBLE frees the third slot's room in the layout.
				viewHolder.image3.setVisibility(View.GONE);
				
				ImageLoaderUtil.loadImageNoCircle(viewHolder.image1, item.getPicUrls().get(0));
				ImageLoaderUtil.loadImageNoCircle(viewHolder.image2, item.getPicUrls().get(1));
				
				viewHolder.image1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openImagePager(item.getPicUrls(), 0);
					}
				});
				
				viewHolder.image2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openImagePager(item.getPicUrls(), 1);
					}
				});
			}
			else if (item.getPicUrls().size() == 1)
			{
				viewHolder.image1.setVisibility(View.VISIBLE);
				viewHolder.image2.setVisibility(View.GONE);
				viewHolder.image3.setVisibility(View.GONE);
				
				ImageLoaderUtil.loadImageNoCircle(viewHolder.image1, item.getPicUrls().get(0));
				
				viewHolder.image1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openImagePager(item.getPicUrls(), 0);
					}
				});
			}
		}
		else {
			// GONE views take no space and get no taps, so any listener left from an earlier bind
			// cannot fire.
			viewHolder.image1.setVisibility(View.GONE);
			viewHolder.image2.setVisibility(View.GONE);
			viewHolder.image3.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a holder with isItem false, so none of its child views are looked up.
	 */
	public DiscussViewHolder newViewHolder(View view) {
		return new DiscussViewHolder(view, false);
	}

	@Override
	public int getAdapterItemCount() {
		// A null discusses list is not treated as empty here; size() is called on it directly.
		return discusses.size();
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			// The tag is the Integer position from the row's latest bind.
			itemClickListener.onItemClick(v, (Integer) v.getTag());
		}
	}
	
	/**
	 * Joins the URLs with ';' and passes them, with the start index, to ImagePagerActivity. For
	 * example, ["a", "b"] builds "a;b;", and cutting the trailing ';' gives "a;b". An empty list
	 * leaves the string empty, so the cut is skipped.
	 */
	private void openImagePager(List<String> urls, int index) {
		Intent intent = new Intent(context,
				ImagePagerActivity.class);
		String tmps = "";
		for (int i = 0; i < urls.size(); i++)
		{
			tmps = tmps + urls.get(i) + ";";
		}
		
		// Cutting only when non-empty avoids substring(0, -1) on an empty list, which would throw.
		if (!TextUtils.isEmpty(tmps))
		{
			tmps = tmps.substring(0, tmps.length() -1);
		}
		
		// image_urls and image_index are the extra keys sent to ImagePagerActivity; the index
		// counts from 0 and matches the tapped slot in urls.
		intent.putExtra("image_urls", tmps);
		intent.putExtra("image_index", index);
		context.startActivity(intent);
	}
}
