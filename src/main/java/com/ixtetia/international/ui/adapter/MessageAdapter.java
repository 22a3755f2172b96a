/*
 * Binds system messages to a RecyclerView through the refresh library's BaseRecyclerAdapter,
 * forwarding its callbacks to createItemHolder, bindViewHolder and createFooterHolder. Each row
 * shows a title, the content, a formatted creation time and an icon that Glide loads with rounded
 * corners. Row taps go to an optional OnItemClickListener, with the position kept in the row's
 * tag.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.SystemMsg;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.widget.RoundedCornersTransformation;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

/**
 * 消息列表适配器
 */
public class MessageAdapter extends com.andview.refreshview.recyclerview.BaseRecyclerAdapter
        implements View.OnClickListener {
    /**
     * Public and shared with the caller. The item count follows its size, so notify the adapter
     * after changing it.
     */
    public List<SystemMsg> messages = null;
    private int type = 0;
    private OnItemClickListener itemClickListener = null;

    private Context context;

    // 基类回调，转交给下面的具体实现
    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        // Holders made here skip child lookups, so their view fields stay null and they must not
        // reach bindViewHolder.
        return createFooterHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean headerAndFooter) {
        return createItemHolder(parent, viewType, headerAndFooter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean headerAndFooter) {
        bindViewHolder((MessageViewHolder) holder, position, headerAndFooter);
    }

    public MessageAdapter(Context context, List<SystemMsg> messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public void onClick(final View v) {
        if (itemClickListener != null) {
            // The tag is the Integer position set at bind time. Taps are dropped while no listener
            // is set.
            itemClickListener.onItemClick(v, (int) v.getTag());
        }
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public MessageViewHolder createItemHolder(ViewGroup parent, int viewType, boolean headerAndFooter) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_activity_notification, parent, false);
        // One listener, this adapter, serves every row, so each row is identified by its tag and
        // not by its listener.
        view.setOnClickListener(this);
        return new MessageViewHolder(view, true);
    }

    public void bindViewHolder(MessageViewHolder holder, int position, boolean headerAndFooter) {
        holder.itemView.setTag(position);
        SystemMsg message = messages.get(position);
        holder.contentView.setText(message.getMessage());
        // Creation time is shown in year-month-day order with a 24-hour clock down to the second.
        holder.timeView.setText(FormatUtils.formatDate(message.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        holder.titleView.setText(message.getTitle());
        // A new transformation with a corner value of 15 is built on each bind. Glide's into
        // replaces whatever image a recycled row held.
        Glide.with(context).load(message.getIcon())
                .transform(new RoundedCornersTransformation(context, 15))
                .into(holder.iconView);
    }

    public MessageViewHolder createFooterHolder(View v) {
        return new MessageViewHolder(v, false);
    }

    @Override
    public int getAdapterItemCount() {
        return messages.size();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView contentView;
        TextView timeView;
        ImageView iconView;
        TextView titleView;

        /**
         * isItem is false for footer holders, which leave all four fields null.
         */
        public MessageViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
                contentView = (TextView) itemView.findViewById(R.id.tv_content);
                iconView = (ImageView) itemView.findViewById(R.id.img_icon);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }
    }
}
