/*
 * Shows product reviews, one row per Discuss entry: the product, its prices, a rating label, the
 * review text, an optional reply and up to three review photos. onBindViewHolder fills each row
 * from the discusses list at the bound position and wires three kinds of taps. A tap on the whole
 * row goes to the listener from setOnItemClickListener, using the position stored in the row's
 * tag. A tap on the product block opens GoodDetailActivity, and a tap on a photo opens
 * ImagePagerActivity through showImagePager. Because holders are recycled, each bind sets
 * visibility and click handlers again for the row it now shows.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Discuss;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.ImagePagerActivity;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.List;

/**
 * 评价adapter
 */
public class DiscussAdapter extends BaseRecyclerAdapter<DiscussAdapter.DiscussViewHolder> implements OnClickListener {


    /**
     * Must not be null, since getAdapterItemCount calls size() on it directly; the constructor
     * stores the caller's reference.
     */
    public List<Discuss> discusses = null;
	private Context context;
    /**
     * Stays null until setOnItemClickListener is called; onClick skips the callback while it is
     * null.
     */
    private OnItemClickListener clickListener = null;


	/**
	 * DiscussAdapter构造函数
	 * @param context
	 * @param datas
	 */
    public DiscussAdapter(Context context, List<Discuss> datas) {
        this.discusses = datas;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    /**
     * 创建view
     * @param viewGroup
     * @param viewType
     * @param isItem
     * @return
     */
    @Override
    public DiscussViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_discuss, viewGroup,
                        false);
        // The adapter itself handles row clicks; onClick turns the tag set during binding into a
        // position.
        view.setOnClickListener(this);
        return new DiscussViewHolder(view, true);
    }


    /**
     * 绑定数据
     * @param viewHolder
     * @param position
     * @param isItem
     */
    @Override
    public void onBindViewHolder(DiscussViewHolder viewHolder, int position, boolean isItem) {

        // onClick casts this tag back to Integer, so it has to be set on each bind before a tap
        // can reach the row.
        viewHolder.itemView.setTag(position);
        final Discuss item = discusses.get(position);
        viewHolder.goodName.setText(item.getItemName());
        // Both prices are in hundredths, so 12990 is passed to formatPrice as 129.9; the old price
        // gets a ￥ prefix and strike-through, and the current price gets neither.
        viewHolder.price.setText(""+ FormatUtils.formatPrice(item.getSellPrice()/100.0));
        viewHolder.oldPrice.setText("￥"+FormatUtils.formatPrice(item.getMarketPrice()/100.0));
        viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        viewHolder.num.setText("X" + item.getQuantity());
        // Star values 2, 1 and 0 map to the good, middle and bad comment strings; any other value
        // leaves the label untouched.
        if (item.getStar() == 2) {
            viewHolder.star.setText(context.getString(R.string.good_comment));
        }else if (item.getStar() == 1) {
            viewHolder.star.setText(context.getString(R.string.middle_comment));
        }else if (item.getStar() == 0) {
            viewHolder.star.setText(context.getString(R.string.bad_comment));
        }

        // The creation time is formatted as year.month.day after a fixed Chinese date label.
        viewHolder.time.setText("评价日期：" + FormatUtils.formatDate(item.getCreateTime(), "yyyy.MM.dd"));
        viewHolder.content.setText(item.getContent());

        // TextUtils.isEmpty covers both null and "", and in either case the whole reply block is
        // hidden and takes no space.
        if (TextUtils.isEmpty(item.getReply())) {
            viewHolder.replyLayout.setVisibility(View.GONE);
        }else{
            viewHolder.replyLayout.setVisibility(View.VISIBLE);
            viewHolder.reply.setText(item.getReply());
        }

        ImageLoaderUtil.loadImageNoCircle(viewHolder.pic, item.getItemPic());

        // This holds getItemId(), and it is sent under the "goodid" key.
        final long goodId = item.getItemId();

        // Only the product block opens the detail screen; taps elsewhere on the row reach onClick
        // through the root view's listener.
        viewHolder.itemLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(context, GoodDetailActivity.class);
                intent.putExtra("goodid", goodId);
                context.startActivity(intent);
            }
        });

        // The photo count decides how many of the three slots show: 3 shows all, 2 hides the
        // third, 1 hides the last two. Each slot's listener passes its own index, so the pager
        // opens on the tapped photo.
        if (item.isHasPic()) {
            if (item.getPicUrls().size() == 3) {
                viewHolder.img1.setVisibility(View.VISIBLE);
                viewHolder.img2.setVisibility(View.VISIBLE);
                viewHolder.img3.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImageNoCircle(viewHolder.img1, item.getPicUrls().get(0));
                ImageLoaderUtil.loadImageNoCircle(viewHolder.img2, item.getPicUrls().get(1));
                ImageLoaderUtil.loadImageNoCircle(viewHolder.img3, item.getPicUrls().get(2));

                viewHolder.img1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showImagePager(item.getPicUrls(), 0);
                    }
                });

                viewHolder.img2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showImagePager(item.getPicUrls(), 1);
                    }
                });
                viewHolder.img3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showImagePager(item.getPicUrls(), 2);
                    }
                });

            }else if (item.getPicUrls().size() == 2) {
                viewHolder.img1.setVisibility(View.VISIBLE);
                viewHolder.img2.setVisibility(View.VISIBLE);
                viewHolder.img3.setVisibility(View.GONE);
                ImageLoaderUtil.loadImageNoCircle(viewHolder.img1, item.getPicUrls().get(0));
                ImageLoaderUtil.loadImageNoCircle(viewHolder.img2, item.getPicUrls().get(1));

                viewHolder.img1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showImagePager(item.getPicUrls(), 0);
                    }
                });

                viewHolder.img2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showImagePager(item.getPicUrls(), 1);
                    }
                });

            }else if (item.getPicUrls().size() == 1) {
                viewHolder.img1.setVisibility(View.VISIBLE);
                viewHolder.img2.setVisibility(View.GONE);
                viewHolder.img3.setVisibility(View.GONE);
                ImageLoaderUtil.loadImageNoCircle(viewHolder.img1, item.getPicUrls().get(0));

                viewHolder.img1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showImagePager(item.getPicUrls(), 0);
                    }
                });

            }
        }else{
            // With no photos all three slots are hidden, so a recycled holder does not keep
            // another review's images visible.
            viewHolder.img1.setVisibility(View.GONE);
            viewHolder.img2.setVisibility(View.GONE);
            viewHolder.img3.setVisibility(View.GONE);
        }


    }

    @Override
    public DiscussViewHolder getViewHolder(View view) {
        return new DiscussViewHolder(view, false);
    }


    @Override
    public int getAdapterItemCount() {
        return discusses.size();
    }


    /**
     * Runs for taps on any row root; the tag holds the bound position as an Integer.
     */
    @Override
    public void onClick(View v) {
        if(clickListener != null){
            clickListener.onItemClick(v, (Integer) v.getTag());
        }
    }



    public static class DiscussViewHolder extends RecyclerView.ViewHolder {


        ImageView pic;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        TextView goodName;
        TextView price;
        TextView oldPrice;
        TextView num;
        TextView star;
        TextView time;
        TextView content;
        TextView reply;
        LinearLayout replyLayout;
        RelativeLayout itemLayout;

        /**
         * With isItem false no views are looked up and every field stays null; only holders from
         * onCreateViewHolder get them.
         */
        public DiscussViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                pic = (ImageView) view.findViewById(R.id.iv_pic);
                img1 = (ImageView)view.findViewById(R.id.iv_img_1);
                img2 = (ImageView)view.findViewById(R.id.iv_img_2);
                img3 = (ImageView)view.findViewById(R.id.iv_img_3);
                goodName = (TextView) view.findViewById(R.id.tv_good_name);
                price = (TextView) view.findViewById(R.id.tv_price);
                oldPrice = (TextView) view.findViewById(R.id.tv_old_price);
                num = (TextView) view.findViewById(R.id.tv_num);
                star = (TextView) view.findViewById(R.id.tv_star);
                time = (TextView) view.findViewById(R.id.tv_time);
                content = (TextView) view.findViewById(R.id.tv_content);
                reply = (TextView) view.findViewById(R.id.tv_reply);
                replyLayout = (LinearLayout) view.findViewById(R.id.ll_discuss_reply);
                itemLayout = (RelativeLayout) view.findViewById(R.id.rl_good_item);
            }
        }
    }

    /**
     * The pager receives all photos as one string under image_urls, together with the index to
     * open under image_index.
     */
    private void showImagePager(List<String> picUrls, int index) {
        Intent intent = new Intent(context, ImagePagerActivity.class);

        // For [a, b, c] the loop builds "a;b;c;", and the trim below removes the trailing
        // separator to give "a;b;c".
        String tmps = "";
        for (int i = 0; i < picUrls.size(); i++) {
            tmps+=picUrls.get(i)+";";
        }
        // An empty list leaves tmps empty, and this check stops substring from being called with
        // an end index of -1.
        if (!TextUtils.isEmpty(tmps)) {
            tmps = tmps.substring(0, tmps.length() - 1);
        }
        intent.putExtra("image_urls", tmps);
        intent.putExtra("image_index", index);
        context.startActivity(intent);
    }

}
