/*
 * Fills a ListView with GoodType names. Recycled row views are reused through a holder stored in
 * the view's tag, and each type whose isCheck is true gets a highlight background and text colour.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.bean.GoodType;

import java.util.List;

public class GoodTypeBigAdapter extends BaseAdapter {

	private List<GoodType> types;
	private Context context;

	public GoodTypeBigAdapter(Context context, List<GoodType> rows)
	{
		this.context = context;
		this.types = rows;
	}

	@Override
	public int getCount()
	{
		return types.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getType(position);
	}

	public GoodType getType(int position)
	{
		return types.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are just positions, so an id does not follow its type if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		GoodTypeBigViewHolder viewHolder;
		// A new row is inflated and its child views are looked up once; a recycled row reuses the
		// holder saved in its tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_good_type_big, null);
			viewHolder = new GoodTypeBigViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt);
			viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (GoodTypeBigViewHolder) convertView.getTag();
		}
		viewHolder.nameText.setText(types.get(position).getName());
		// Both branches set the background and the colour, because a recycled row may still carry
		// the other state.
		if (types.get(position).isCheck())
		{
			viewHolder.itemLayout.setBackgroundResource(R.drawable.expandable_flag);
			viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.text_money));
		}
		else
		{
			viewHolder.itemLayout.setBackgroundResource(R.drawable.expandable_flag_nor);
			viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.my_text_black));
		}
		return convertView;
	}

	static class GoodTypeBigViewHolder
	{
		TextView nameText;
		LinearLayout itemLayout;
	}
}
