/*
 * Shows system messages in a RecyclerView through BaseRecyclerAdapter, one item_notification row
 * per SystemMsg with its text, creation time and an unread marker. Each row is tagged with its
 * position when bound. The adapter is set as every row's click handler and passes that position to
 * the optional OnItemClickListener.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.SystemMsg;
import com.ixtetia.international.listener.OnItemClickListener;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

public class SystemMsgAdapter extends BaseRecyclerAdapter<SystemMsgAdapter.SystemMsgViewHolder>
        implements View.OnClickListener {

    public List<SystemMsg> msgList = null;
    private int type = 0;
    private OnItemClickListener listener = null;
    private Context context;

    /**
     * The caller's list is kept as the same object and must not be null, since getAdapterItemCount
     * calls size() on it.
     */
    public SystemMsgAdapter(Context context, List<SystemMsg> datas) {
        msgList = datas;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public SystemMsgViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        // Inflating with the parent but attachToRoot false gives the row its layout params and
        // leaves attaching to RecyclerView.
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notification, viewGroup, false);
        mView.setOnClickListener(this);
        return new SystemMsgViewHolder(mView, true);
    }

    @Override
    public void onBindViewHolder(SystemMsgViewHolder viewHolder, int position, boolean isItem) {
        // Stores the bound position so onClick can report which message was tapped.
        viewHolder.itemView.setTag(position);

        SystemMsg msg = msgList.get(position);
        viewHolder.contentView.setText(msg.getMessage());
        // Creation time is formatted with a full date-and-time pattern down to seconds.
        viewHolder.timeView.setText(FormatUtils.formatDate(msg.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        // Only a readed value of exactly 1 hides the unread marker; 0 or any other value shows it.
        viewHolder.unreadView.setVisibility(msg.getReaded() == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public SystemMsgViewHolder getViewHolder(View v) {
        // Holders built here pass isItem false, so the three view fields stay null.
        return new SystemMsgViewHolder(v, false);
    }

    @Override
    public int getAdapterItemCount() {
        return msgList.size();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped until a listener is set; the cast expects the Integer tag from
        // onBindViewHolder.
        if (listener != null) {
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public static class SystemMsgViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView contentView;
        TextView unreadView;

        public SystemMsgViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                timeView = (TextView) view.findViewById(R.id.tv_time);
                contentView = (TextView) view.findViewById(R.id.tv_content);
                unreadView = (TextView) view.findViewById(R.id.tv_unread);
            }
        }
    }
}
