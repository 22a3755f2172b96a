/*
 * Feeds a list of News beans into a RecyclerView through the refresh library's
 * BaseRecyclerAdapter, one item_news row per entry. onCreateViewHolder inflates a row and makes
 * the adapter itself that row's click handler. onBindViewHolder fills in the title, remark, edit
 * time and icon, and stamps the row with its position. onClick then passes that position to the
 * optional OnItemClickListener, so a listener is only useful after rows have been bound.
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
import com.ixtetia.international.bean.News;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.listener.OnItemClickListener;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

public class NewsAdapter extends BaseRecyclerAdapter<NewsAdapter.NewsViewHolder>
        implements View.OnClickListener {

    public List<News> newsList = null;
    private OnItemClickListener listener = null;
    private Context context;

    /**
     * The caller's list is kept as the same object, so later changes to it are seen here, and it
     * must not be null because getAdapterItemCount calls size() on it.
     */
    public NewsAdapter(Context context, List<News> datas) {
        newsList = datas;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // without adding the view; RecyclerView attaches it later.
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_news, viewGroup, false);
        mView.setOnClickListener(this);
        return new NewsViewHolder(mView, true);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder viewHolder, int position, boolean isItem) {
        // Stores the bound position on the row so onClick can tell which entry was tapped without
        // keeping a reference to the holder.
        viewHolder.itemView.setTag(position);

        News news = newsList.get(position);
        viewHolder.titleView.setText(news.getTitle());
        viewHolder.contentView.setText(news.getRemark());
        // Edit time goes through FormatUtils with a full date-and-time pattern down to seconds.
        viewHolder.timeView.setText(FormatUtils.formatDate(news.getEditTime(), "yyyy-MM-dd HH:mm:ss"));
        ImageLoaderUtil.loadImageNoCircle(viewHolder.picture, news.getIcon());
    }

    @Override
    public NewsViewHolder getViewHolder(View v) {
        // Holders built here pass isItem false, so no row views are looked up and all four view
        // fields stay null.
        return new NewsViewHolder(v, false);
    }

    @Override
    public int getAdapterItemCount() {
        return newsList.size();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped until setOnItemClickListener has been called; the cast expects the
        // Integer tag set in onBindViewHolder.
        if (listener != null) {
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        ImageView picture;
        TextView timeView;
        TextView titleView;
        TextView contentView;

        public NewsViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                picture = (ImageView) view.findViewById(R.id.iv_pic);
                timeView = (TextView) view.findViewById(R.id.tv_time);
                titleView = (TextView) view.findViewById(R.id.tv_title);
                contentView = (TextView) view.findViewById(R.id.tv_content);
            }
        }
    }
}
