/*
 * Lists KuaidiDetailSub entries, each a time and a text, in a ListView, reusing recycled rows
 * through a holder kept in the view's tag. Each row's look depends on its position and on a
 * delivery status set from outside. Row 0 hides the line above its icon and uses a larger icon,
 * and it switches to a different icon and colour only when the status is not 0, 1 or 2. Every
 * other row looks the same whatever the status.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.bean.KuaidiDetailSub;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

public class KuaidiDetailAdapter extends BaseAdapter {

	private List<KuaidiDetailSub> details;
	private Context context;

	public KuaidiDetailAdapter(Context context, List<KuaidiDetailSub> rows)
	{
		this.context = context;
		this.details = rows;
	}

	@Override
	public int getCount()
	{
		return details.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getDetail(position);
	}
	public void setDeliveryStatus(int deliverystatus) {
		this.deliveryStatus = deliverystatus;
	}
	/**
	 * Defaults to 0 until setDeliveryStatus is called, so rows start in the first style group.
	 * getView reads it at draw time, so a change shows only in rows drawn afterwards.
	 */
	private int deliveryStatus;
	
	public KuaidiDetailSub getDetail(int position)
	{
		return details.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		KuaidiViewHolder viewHolder;
		if (convertView == null)
		{
			// Child views are looked up only when a row is first inflated; later calls take them
			// from the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_kuaidi_detail, null);
			viewHolder = new KuaidiViewHolder();
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
			viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.iv_img);
			viewHolder.topLine = convertView.findViewById(R.id.line_top);
			convertView.setTag(viewHolder);
			
		}
		else
		{
			viewHolder = (KuaidiViewHolder) convertView.getTag();
		}
		
		KuaidiDetailSub detail = getDetail(position);
		viewHolder.timeText.setText(detail.getTime());
		viewHolder.statusText.setText(detail.getContext());
		
		// Every branch sets the line visibility, the icon, its size and both colours, since a
		// recycled row may have been drawn at another position or status. For example, status 3 at
		// position 0 gives the kuaidi_complete icon and #cf4040 text, while status 1 at position 0
		// gives kuaidi_devery and #a09d9d.
		if (this.deliveryStatus == 0 || this.deliveryStatus == 1
				|| this.deliveryStatus == 2)
		{
			if (position == 0)
			{
				viewHolder.topLine.setVisibility(View.INVISIBLE);
				viewHolder.iconImage.setImageResource(R.mipmap.kuaidi_devery);
				// Row 0 gets a 14 dp icon and other rows get 10 dp. dip2px converts these to
				// pixels for the device.
				viewHolder.iconImage.setLayoutParams(new LayoutParams(FormatUtils.dip2px(context, 14),  FormatUtils.dip2px(context, 14)));
				viewHolder.timeText.setTextColor(Color.parseColor("#a09d9d"));
				viewHolder.statusText.setTextColor(Color.parseColor("#a09d9d"));
			}
			else
			{
				viewHolder.topLine.setVisibility(View.VISIBLE);
				viewHolder.iconImage.setImageResource(R.mipmap.kuaidi_devery);
				viewHolder.iconImage.setLayoutParams(new LayoutParams(FormatUtils.dip2px(context, 10),  FormatUtils.dip2px(context, 10)));
				viewHolder.timeText.setTextColor(Color.parseColor("#a09d9d"));
				viewHolder.statusText.setTextColor(Color.parseColor("#a09d9d"));
			}
		}
		else {
			if (position == 0)
			{
				viewHolder.topLine.setVisibility(View.INVISIBLE);
				viewHolder.iconImage.setImageResource(R.mipmap.kuaidi_complete);
				viewHolder.iconImage.setLayoutParams(new LayoutParams(FormatUtils.dip2px(context, 14),  FormatUtils.dip2px(context, 14)));
				viewHolder.timeText.setTextColor(Color.parseColor("#cf4040"));
				viewHolder.statusText.setTextColor(Color.parseColor("#cf4040"));
			}
			else
			{
				viewHolder.topLine.setVisibility(View.VISIBLE);
				viewHolder.iconImage.setImageResource(R.mipmap.kuaidi_devery);
				viewHolder.iconImage.setLayoutParams(new LayoutParams(FormatUtils.dip2px(context, 10),  FormatUtils.dip2px(context, 10)));
				viewHolder.timeText.setTextColor(Color.parseColor("#a09d9d"));
				viewHolder.statusText.setTextColor(Color.parseColor("#a09d9d"));
			}
		}
		
		
		return convertView;
	}

	private static class KuaidiViewHolder
	{
		TextView timeText;
		TextView statusText;
		ImageView iconImage;
		View topLine;
	}
}
