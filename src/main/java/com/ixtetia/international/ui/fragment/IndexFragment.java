/*
 * Renders the home screen as one RecyclerView whose rows are stacked sections, each its own
 * DelegateAdapter.Adapter under a VirtualLayoutManager. The sections, from the top, are: a banner
 * slider, a row of up to four nav icons sorted by orderNum, a news ticker, a limited-time sale
 * block with two side activities, one row per special activity with its goods scrolling sideways,
 * and recommended goods under a header. Data comes in through setIndexData, and buildSections then
 * throws away every section and builds the list again. If the data arrives before onViewCreated,
 * it is only stored, and initRecyclerView builds from it later. The imageViews list is shared
 * state: binds append to it, and setIndexData, onDestroyView and onDestroy detach and clear each
 * listed view's drawables. Each build also re-registers a layout listener that refreshes the list
 * once the soft keyboard closes.
 */
package com.ixtetia.international.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.andview.refreshview.XRefreshView;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.ActLimitTime;
import com.ixtetia.international.bean.ActRight;
import com.ixtetia.international.bean.ActivityItems;
import com.ixtetia.international.bean.Banner;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.bean.IndexData;
import com.ixtetia.international.bean.Nav;
import com.ixtetia.international.bean.News;
import com.ixtetia.international.common.BaseNetFragment;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.act.ActLimitedActivity;
import com.ixtetia.international.ui.act.ActSpecialActivity;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.NewsActivity;
import com.ixtetia.international.ui.adapter.SpecialActGoodAdapter;
import com.ixtetia.international.ui.widget.BannerSliderView;
import com.ixtetia.international.ui.widget.CircleTransform;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.ixtetia.international.ui.widget.TextSwitchView;
import com.ixtetia.international.pay.DensityUtil;
import com.ixtetia.international.pay.UrlRouter;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页
 */
@ContentView(R.layout.fragment_index)
public class IndexFragment extends BaseNetFragment {
    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    @ViewInject(R.id.main_view)
    private RecyclerView recyclerView;
    /**
     * Assigned in onViewCreated and never reset, so null here means the view has not been created
     * yet; setIndexData uses that to decide between rendering now and only storing the data.
     */
    private MainActivity mainActivity;
    private DelegateAdapter delegateAdapter;
    /**
     * Holds the sections in their on-screen order, top to bottom, and is handed to delegateAdapter
     * as that order. It is rebuilt from empty on every buildSections call, and onDestroyView sets
     * it to null.
     */
    private List<DelegateAdapter.Adapter> sections;
    /**
     * Latest home data, kept even when no view exists so the buildSections call at the end of
     * initRecyclerView can render it.
     */
    private IndexData indexData;
    /**
     * Each bind appends the image views it loads into; the recommend grid's binds skip a view
     * already held. setIndexData empties it once it has released them.
     */
    public List<ImageView> imageViews;

    //设置首页数据
    public void setIndexData(IndexData indexData) {
        // Stored before the check so that data arriving before onViewCreated is not lost;
        // initRecyclerView picks it up.
        this.indexData = indexData;
        // Before onViewCreated both mainActivity and imageViews are still null, so this guard also
        // keeps the loop below away from a null list.
        if (mainActivity != null) {
            // Every image view bound by the current sections is emptied before buildSections
            // creates the replacement sections and binds new views.
            for (ImageView img : imageViews) {
                if (img != null) {
                    //回收ImageView
                    Drawable d = img.getDrawable();
                    if (d != null) {
                        // Clearing the callback detaches the drawable from the view, so it no
                        // longer asks this view to redraw.
                        d.setCallback(null);
                    }
                    img.setImageDrawable(null);
                    img.setBackgroundDrawable(null);
                }
            }
            // Emptied only after the release loop, so the list afterwards holds just the views
            // bound from the new data.
            imageViews.clear();
            buildSections();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();
        // Created before initRecyclerView runs, because the binds that run after buildSections
        // append to this list.
        imageViews = new ArrayList<>();
        // Sets up the list and refresh view, then builds the sections at once if setIndexData
        // already supplied data.
        initRecyclerView();
    }

    private void initRecyclerView() {
        // The host activity serves as the Context for the layout manager and for inflating every
        // section's rows.
        final Context context = mainActivity;
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The fragment gets its own pool rather than one shared with other lists. Only view type 0
        // gets the raised cap of 20 held views; other types keep RecyclerView's default cap.
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(recycledViewPool);
        recycledViewPool.setMaxRecycledViews(0, 20);
        // The false flag tells DelegateAdapter that item types are not shared across sections, so
        // a holder from one section is not handed to another section's bind.
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        // Created here, but buildSections also recreates it when onDestroyView has set it to null.
        sections = new LinkedList<>();
        // The header stays pinned for 200 ms after a refresh completes, before it slides away.
        refreshView.setPinnedTime(200);
        // Pull-up loading and automatic load-more are both off, so pulling down to refresh is the
        // only gesture this view reacts to.
        refreshView.setPullLoadEnable(false);
        // Lets horizontal drags reach the banner slider and the sideways goods lists instead of
        // being taken as a refresh pull.
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(false);
        refreshView.setCustomHeaderView(new CustomGifHeader(mainActivity));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is tied to the thread that runs the listener. After 500 ms it asks
                // the host activity to reload through homeInfo, and the fragment itself does not
                // end the refresh here.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mainActivity.homeInfo();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 1000);
            }
        });
        // Returns at once when indexData is still null; otherwise data stored before the view
        // existed is rendered now.
        buildSections();
    }

    //构建 首页DelegateAdapter部分
    private void buildSections() {
        // With no data there is nothing to show; the next setIndexData call, made once the view
        // exists, triggers the build.
        if (indexData == null)
            return;
        // onDestroyView sets sections to null, so a build after that first needs a fresh list.
        if (sections == null)
            sections = new LinkedList<>();
        // onDestroyView also sets delegateAdapter to null; in that case a new layout manager and
        // adapter are created and the layout manager is attached to recyclerView.
        if (delegateAdapter == null) {
            VirtualLayoutManager layoutManager = new VirtualLayoutManager(mainActivity);
            recyclerView.setLayoutManager(layoutManager);
            delegateAdapter = new DelegateAdapter(layoutManager, false);
        }
        // Both lists are emptied before anything is added, so calling buildSections again replaces
        // the sections instead of appending a second copy of each.
        sections.clear();
        delegateAdapter.clear();
        //布局1 首页上部banner图
        sections.add(new BannerSection(mainActivity, new LinearLayoutHelper(), 1, indexData.getBanners()));

        //布局2  icon区
        List<Nav> navs = indexData.getNavs();
        //图标排序
        if (navs != null) {
            // Sorts the navs list from indexData in place, so the data object itself ends up in
            // this order. The order is descending by orderNum: values 1, 5, 3 become 5, 3, 1.
            // Collections.sort is stable, so navs with equal orderNum keep their incoming order.
            Collections.sort(navs, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    return compareNavs((Nav) first, (Nav) second);
                }

                public int compareNavs(Nav first, Nav second) {
                    // Returning -1 when first has the larger orderNum puts larger values first.
                    // The two comparisons return 0 only on an exact tie.
                    return first.getOrderNum() > second.getOrderNum() ? -1 : (first.getOrderNum() < second.getOrderNum() ? 1 : 0);
                }
            });
        }

        // Added even when navs is null or empty. One item carries the whole icon row, and bindNav
        // returns early on missing data, leaving the row as the layout defines it.
        sections.add(new NavSection(mainActivity, new LinearLayoutHelper(), 1, navs));

        //布局3 新闻
        List<News> newses = indexData.getNewsList();
        // One item holds the whole ticker, whatever the number of news entries; bindNews handles a
        // null or empty list.
        sections.add(new NewsSection(mainActivity, new LinearLayoutHelper(), 1, newses));

        //布局4 限时特卖
        ActLimitTime actLimitTime = indexData.getLimitTimeActivity();
        ActRight actRightTop = indexData.getRightTopAct();
        ActRight actRightBtm = indexData.getRightBtmAct();
        // One item shows all three activities; bindLimitAct checks each of them for null on its
        // own.
        sections.add(new LimitActSection(mainActivity, new LinearLayoutHelper(), 1, actLimitTime, actRightTop, actRightBtm));

        //布局5 多个专题活动
        List<ActivityItems> activityItemses = indexData.getActivityItems();
        // One item per special activity, so three activities give three rows. The section is left
        // out entirely when the list is null or empty.
        if (activityItemses != null && activityItemses.size() > 0) {
            sections.add(new ActivitySection(mainActivity, new LinearLayoutHelper(), activityItemses.size(), activityItemses));
        }
        //布局6  推荐
        List<GoodItem> recomendItems = indexData.getRecomendItems();
        // The header is added only together with the goods, so an empty recommendation list shows
        // neither.
        if (recomendItems != null && recomendItems.size() > 0) {
            sections.add(new RecommendHeaderSection(mainActivity, new LinearLayoutHelper(), 1));
            sections.add(new GoodsSection(mainActivity, new LinearLayoutHelper(), recomendItems.size(), recomendItems));
        }

        // Installs the sections in the order they were added above, which is the order they appear
        // on screen.
        delegateAdapter.setAdapters(sections);

        // A Handler on the main looper posts a layout request to recyclerView one second after the
        // adapters are installed.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Runnable trigger = new Runnable() {
            @Override
            public void run() {
                recyclerView.requestLayout();
            }
        };
        mainHandler.postDelayed(trigger, 1000);

        // Each build with data replaces the previous keyboard listener on the content view with a
        // new one.
        listenKeyboard();
    }

    @Override
    public void onDestroyView() {
        // Releases the drawables of every image view bound so far. The list is not cleared here,
        // so onDestroy walks the same views again.
        for (ImageView img : imageViews) {
            if (img != null) {
                //回收ImageView
                Drawable d = img.getDrawable();
                if (d != null) {
                    d.setCallback(null);
                }
                img.setImageDrawable(null);
                img.setBackgroundDrawable(null);
            }
        }
        // Setting these to null makes the next buildSections create a new adapter and section
        // list.
        delegateAdapter = null;
        sections.clear();
        sections = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Repeats the release from onDestroyView for every view still listed, including any bound
        // after that call.
        for (ImageView img : imageViews) {
            if (img != null) {
                //回收ImageView
                Drawable d = img.getDrawable();
                if (d != null) {
                    d.setCallback(null);
                }
                img.setImageDrawable(null);
                img.setBackgroundDrawable(null);
            }
        }
        super.onDestroy();
    }

    /**
     * 构建轮播图布局
     */
    private class BannerSection extends DelegateAdapter.Adapter {
        private Context context;
        private LayoutHelper layoutHelper;
        /**
         * Set by buildSections, which always passes 1, so the whole banner list is shown inside a
         * single item.
         */
        private int count = 0;
        /**
         * May be null or empty; bindBanner then hides the slider.
         */
        private List<Banner> banners;

        public BannerSection(Context context, LayoutHelper layoutHelper, int count, List<Banner> ads) {
            this.context = context;
            this.layoutHelper = layoutHelper;
            this.count = count;
            this.banners = ads;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // RecyclerView calls this when the banner row leaves the screen for reuse;
            // recycleBanner then empties the images of its slides.
            recycleBanner((BannerHolder) holder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBanner((BannerHolder) holder, position);
        }

        /**
         * DelegateAdapter calls this after onBindViewHolder; position is the row's index within
         * this section and index is its position in the whole list. The helper it calls here does
         * nothing.
         */
        @Override
        protected void onBindViewHolderWithOffset(RecyclerView.ViewHolder holder, int position, int index) {
            bindBannerOffset((BannerHolder) holder, position, index);
        }

        public BannerHolder createHolder(ViewGroup parent, int viewType) {
            return new BannerHolder(LayoutInflater.from(context).inflate(R.layout.item_index_banner, parent, false));
        }

        public void bindBanner(BannerHolder holder, int position) {
            WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
            // The banner height is half the screen width, so a 1080-pixel-wide display gives a
            // 1080 by 540 item.
            int width = wm.getDefaultDisplay().getWidth();
            int height = width / 2;
            // The size is applied before the empty check, so the item keeps its 2:1 space even
            // when the slider is hidden.
            holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(new ViewGroup.LayoutParams(width, height)));
            // With no banners the slider is hidden and the rest of the binding is skipped.
            if (banners == null || banners.size() == 0) {
                holder.slider.setVisibility(View.GONE);
                return;
            }
            //清理数据
            holder.slider.removeAllSliders();
            // Old slides are removed first because the same holder can be bound again on a later
            // layout; otherwise the slider would show each banner twice.
            holder.slider.setVisibility(View.VISIBLE);
            for (int i = 0; i < banners.size(); i++) {
                // Each banner becomes one slide. Its index in banners is stored in the slide's
                // bundle so the click listener can look the banner up.
                final String url = banners.get(i).getImg();
                final BannerSliderView textSliderView = new BannerSliderView(getActivity());
                textSliderView
                        .image(url)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                // This local position comes from the clicked slide's bundle and
                                // hides the bind method's position parameter. It is the banner's
                                // index from the loop that built the slide.
                                int position = slider.getBundle().getInt("position");
                                Banner banner = banners.get(position);
                                openBanner(banner);
                            }
                        });
                //add your extra information
                textSliderView.getBundle().putInt("position", i);
                // The same placeholder image is shown while a slide is empty and when its image
                // fails to load.
                textSliderView.empty(R.mipmap.default_img);
                textSliderView.error(R.mipmap.default_img);
                holder.slider.addSlider(textSliderView);
                // Each slide's image view is tracked so setIndexData and the destroy callbacks can
                // release it.
                imageViews.add(textSliderView.getImageView());
            }
            // set Slider Transition Animation
            holder.slider.setPresetTransformer(SliderLayout.Transformer.Default);
            //指示器  位于底部 居中
            SliderLayout.PresetIndicators presetIndicator = SliderLayout.PresetIndicators.Center_Bottom;
            //指示器 自定义
            PagerIndicator pagerIndicator = (PagerIndicator) holder.itemView.findViewById(presetIndicator.getResourceId());
            // The indicator view for the Center_Bottom preset is looked up inside this item, given
            // selected and unselected images, and handed back to the slider as its custom
            // indicator.
            pagerIndicator.setIndicatorStyleResource(R.mipmap.pager_indicator_sel, R.mipmap.pager_indicator_nor);
            holder.slider.setCustomIndicator(pagerIndicator);
            //自定义动画
            holder.slider.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
        }

        /**
         * Binding is done entirely in bindBanner; the absolute index is not used.
         */
        protected void bindBannerOffset(BannerHolder holder, final int position, int index) {
        }

        public void recycleBanner(BannerHolder holder) {
            // The base recycle step runs first; the slides are then reached through the slider's
            // own pager.
            super.onViewRecycled(holder);
            LogUtils.debug("IndexFragment", "onViewRecycled  BannerViewHolder");
            // The slider keeps its slides in the adapter behind its own pager.
            SliderAdapter sliderAdapter = ((InfinitePagerAdapter) ((ViewPagerEx) holder.slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager)).getAdapter()).getRealAdapter();
            ArrayList<BaseSliderView> baseSliderViews = new ArrayList<>();
            // The slides are copied into a list first. When the slider has no slides, the loop
            // does not run and nothing is cleared.
            for (int i = 0; i < sliderAdapter.getCount(); i++) {
                baseSliderViews.add(sliderAdapter.getSliderView(i));
            }
            if (baseSliderViews != null && baseSliderViews.size() > 0) {
                for (BaseSliderView bs : baseSliderViews) {
                    // Only BannerSliderView slides get clearImage; any other BaseSliderView type
                    // is skipped.
                    if (bs instanceof BannerSliderView) {
                        ((BannerSliderView) bs).clearImage();
                    }
                }
            }
        }
    }

    /**
     * Holds the slider view of one banner row, looked up once when the holder is created.
     */
    private static class BannerHolder extends RecyclerView.ViewHolder {
        SliderLayout slider;

        public BannerHolder(View view) {
            super(view);
            this.slider = (SliderLayout) view.findViewById(R.id.slider_layout);
        }
    }

    private void openBanner(Banner banner) {
        // The banner's url and name go to UrlRouter, which decides what the click opens.
        UrlRouter.handleUrl(banner.getUrl(), banner.getName());
    }

    /**
     * 构建导航布局
     */
    private class NavSection extends DelegateAdapter.Adapter {
        private Context context;
        private LayoutHelper layoutHelper;
        /**
         * buildSections always passes 1: the whole icon row is a single item.
         */
        private int count = 0;
        /**
         * Shares the list sorted in buildSections, so slot 0 shows the nav with the highest
         * orderNum.
         */
        private List<Nav> navs;

        public NavSection(Context context, LayoutHelper layoutHelper, int count, List<Nav> navs) {
            this.context = context;
            this.layoutHelper = layoutHelper;
            this.count = count;
            this.navs = navs;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleNav((NavHolder) holder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindNav((NavHolder) holder, position);
        }

        @Override
        protected void onBindViewHolderWithOffset(RecyclerView.ViewHolder holder, int position, int index) {
            bindNavOffset((NavHolder) holder, position, index);
        }

        public NavHolder createHolder(ViewGroup parent, int viewType) {
            return new NavHolder(LayoutInflater.from(context).inflate(R.layout.item_index_nav, parent, false));
        }

        public void bindNav(NavHolder holder, final int position) {
            holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
            // With no navs the method returns after setting the layout params, and no slot is made
            // visible or wired to a click.
            if (navs == null || navs.size() <= 0)
                return;
            // At most four navs are shown, in slots 0 to 3. With six sorted navs only the first
            // four appear, and the loop stops at index 4. With two navs only slots 0 and 1 are
            // made visible, and slots 2 and 3 keep whatever visibility they already had.
            for (int i = 0; i < navs.size(); i++) {
                if (i == 0) {
                    holder.navLayout0.setVisibility(View.VISIBLE);
                    holder.navText0.setText(navs.get(i).getTitle());
                    ImageLoaderUtil.loadImageNoCircle(holder.navIcon0, navs.get(i).getIcon());
                    // Lambdas and anonymous classes can capture only final locals, so the loop
                    // index is copied. The click reads navs at click time, using this fixed index.
                    final int finalI = i;
                    holder.navLayout0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UrlRouter.handleUrl(navs.get(finalI).getUrl(), navs.get(finalI).getTitle());
                        }
                    });
                    // Each filled icon is tracked in imageViews for the bulk release in
                    // setIndexData and on destroy.
                    imageViews.add(holder.navIcon0);
                } else if (i == 1) {
                    holder.navLayout1.setVisibility(View.VISIBLE);
                    holder.navText1.setText(navs.get(i).getTitle());
                    ImageLoaderUtil.loadImageNoCircle(holder.navIcon1, navs.get(i).getIcon());
                    final int finalI = i;
                    holder.navLayout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UrlRouter.handleUrl(navs.get(finalI).getUrl(), navs.get(finalI).getTitle());
                        }
                    });
                    imageViews.add(holder.navIcon1);
                } else if (i == 2) {
                    holder.navLayout2.setVisibility(View.VISIBLE);
                    holder.navText2.setText(navs.get(i).getTitle());
                    ImageLoaderUtil.loadImageNoCircle(holder.navIcon2, navs.get(i).getIcon());
                    final int finalI = i;
                    holder.navLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UrlRouter.handleUrl(navs.get(finalI).getUrl(), navs.get(finalI).getTitle());
                        }
                    });
                    imageViews.add(holder.navIcon2);
                } else if (i == 3) {
                    holder.navLayout3.setVisibility(View.VISIBLE);
                    holder.navText3.setText(navs.get(i).getTitle());
                    ImageLoaderUtil.loadImageNoCircle(holder.navIcon3, navs.get(i).getIcon());
                    final int finalI = i;
                    holder.navLayout3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UrlRouter.handleUrl(navs.get(finalI).getUrl(), navs.get(finalI).getTitle());
                        }
                    });
                    imageViews.add(holder.navIcon3);
                } else {
                    // Any nav after the fourth has no slot in the layout, so the loop ends here.
                    break;
                }
            }
        }

        protected void bindNavOffset(NavHolder holder, final int position, int index) {
        }

        /**
         * Runs when the nav row is recycled. It drops the image and background drawables of
         * navIcon1, navIcon2 and navIcon3, detaching each drawable's callback first.
         */
        public void recycleNav(NavHolder holder) {
            super.onViewRecycled(holder);
            LogUtils.debug("IndexFragment", "onViewRecycled  NavViewHolder");

            //回收ImageView
            Drawable d = holder.navIcon1.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            holder.navIcon1.setImageDrawable(null);
            holder.navIcon1.setBackgroundDrawable(null);

            d = holder.navIcon2.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            holder.navIcon2.setImageDrawable(null);
            holder.navIcon2.setBackgroundDrawable(null);

            d = holder.navIcon3.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            holder.navIcon3.setImageDrawable(null);
            holder.navIcon3.setBackgroundDrawable(null);
        }
    }

    private static class NavHolder extends RecyclerView.ViewHolder {
        LinearLayout navLayout0, navLayout1, navLayout2, navLayout3;
        TextView navText0, navText1, navText2, navText3;
        ImageView navIcon0, navIcon1, navIcon2, navIcon3;

        public NavHolder(View itemView) {
            super(itemView);
            navText0 = (TextView) itemView.findViewById(R.id.tv_nav_0);
            navText1 = (TextView) itemView.findViewById(R.id.tv_nav_1);
            navText2 = (TextView) itemView.findViewById(R.id.tv_nav_2);
            navText3 = (TextView) itemView.findViewById(R.id.tv_nav_3);

            navIcon0 = (ImageView) itemView.findViewById(R.id.iv_nav_0);
            navIcon1 = (ImageView) itemView.findViewById(R.id.iv_nav_1);
            navIcon2 = (ImageView) itemView.findViewById(R.id.iv_nav_2);
            navIcon3 = (ImageView) itemView.findViewById(R.id.iv_nav_3);

            navLayout0 = (LinearLayout) itemView.findViewById(R.id.ll_nav_0);
            navLayout1 = (LinearLayout) itemView.findViewById(R.id.ll_nav_1);
            navLayout2 = (LinearLayout) itemView.findViewById(R.id.ll_nav_2);
            navLayout3 = (LinearLayout) itemView.findViewById(R.id.ll_nav_3);
        }
    }

    /**
     * 新闻
     */
    private class NewsSection extends DelegateAdapter.Adapter {
        private Context context;
        private LayoutHelper layoutHelper;
        private int count = 0;
        /**
         * Only titles are read from these entries; a click opens the news screen, not a particular
         * item.
         */
        private List<News> newsList;

        public NewsSection(Context context, LayoutHelper layoutHelper, int count, List<News> newses) {
            this.context = context;
            this.layoutHelper = layoutHelper;
            this.count = count;
            this.newsList = newses;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindNews((NewsHolder) holder, position);
        }

        @Override
        protected void onBindViewHolderWithOffset(RecyclerView.ViewHolder holder, int position, int index) {
            bindNewsOffset((NewsHolder) holder, position, index);
        }

        public NewsHolder createHolder(ViewGroup parent, int viewType) {
            return new NewsHolder(LayoutInflater.from(context).inflate(R.layout.item_index_news, parent, false));
        }

        public void bindNews(NewsHolder holder, final int position) {
            holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
            // With no news the ticker gets no resources and no click listener from this bind.
            if (newsList == null || newsList.size() <= 0)
                return;
            // The titles are copied into an array in list order, so the ticker cycles through them
            // in that order.
            String[] res = new String[newsList.size()];
            for (int i = 0; i < newsList.size(); i++) {
                res[i] = newsList.get(i).getTitle();
            }
            holder.newsSwitch.setResources(res);
            // Passes 3000 to the ticker as the time each title stays still before switching.
            holder.newsSwitch.setTextStillTime(3000);
            holder.newsSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any tap on the ticker opens NewsActivity, whichever title is showing.
                    startActivity(new Intent(mainActivity, NewsActivity.class));
                }
            });
        }

        protected void bindNewsOffset(NewsHolder holder, final int position, int index) {
        }
    }

    private static class NewsHolder extends RecyclerView.ViewHolder {
        TextSwitchView newsSwitch;

        public NewsHolder(View itemView) {
            super(itemView);
            newsSwitch = (TextSwitchView) itemView.findViewById(R.id.tv_new_content);
        }
    }

    /**
     * 活动布局
     */
    private class LimitActSection extends DelegateAdapter.Adapter {
        private Context context;
        private LayoutHelper layoutHelper;
        private int count = 0;
        /**
         * Each of the three activities may be null, and each part of the block is filled only when
         * its activity is present.
         */
        private ActLimitTime limitTime;
        private ActRight rightTop;
        private ActRight rightBottom;

        public LimitActSection(Context context, LayoutHelper layoutHelper, int count, ActLimitTime actLimitTime, ActRight actRightTop, ActRight actRightBtm) {
            this.context = context;
            this.layoutHelper = layoutHelper;
            this.count = count;
            this.limitTime = actLimitTime;
            this.rightTop = actRightTop;
            this.rightBottom = actRightBtm;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleLimitAct((LimitActHolder) holder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLimitAct((LimitActHolder) holder, position);
        }

        @Override
        protected void onBindViewHolderWithOffset(RecyclerView.ViewHolder holder, int position, int index) {
            bindLimitActOffset((LimitActHolder) holder, position, index);
        }

        public LimitActHolder createHolder(ViewGroup parent, int viewType) {
            return new LimitActHolder(LayoutInflater.from(context).inflate(R.layout.item_index_act, parent, false));
        }

        public void bindLimitAct(LimitActHolder holder, final int position) {
            holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
            WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // The layout params are changed in place rather than replaced, and the cast requires
            // the image's parent in item_index_act to be a LinearLayout.
            LinearLayout.LayoutParams limitImageParams = (LinearLayout.LayoutParams) holder.limitImage.getLayoutParams();
            limitImageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The main sale image is 40 pixels less than half the screen width, so a
            // 1080-pixel-wide display gives 540 - 40 = 500.
            limitImageParams.height = width / 2 - 40;

            // The name, image, countdown and click listener are set only when a sale exists;
            // otherwise these views keep their layout defaults.
            if (limitTime != null) {
                holder.nameText.setText(limitTime.getName());
                ImageLoaderUtil.loadImageNoCircle(holder.limitImage, limitTime.getIcon());
                holder.countdownView.setTag("test");
                long now = System.currentTimeMillis();
                // getEndTime must be in epoch milliseconds to compare with currentTimeMillis. A
                // sale that has already ended stops the countdown at zero (start(0) does nothing).
                long diffLong = limitTime.getEndTime() - now;
                // A positive remainder starts the countdown. For example, an end time 90,000 ms
                // after now counts down from 90,000.
                if (diffLong > 0) {
                    holder.countdownView.start(diffLong);
                } else {
                    holder.countdownView.stop();
                    holder.countdownView.updateShow(0);
                }
                holder.limitLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title extra is added only when the name is not empty, so the target
                        // screen may receive the intent without it.
                        Intent intent = new Intent(mainActivity, ActLimitedActivity.class);
                        if (!TextUtils.isEmpty(limitTime.getName())) {
                            intent.putExtra("title", limitTime.getName());
                        }
                        startActivity(intent);
                    }
                });
                // The sale image is tracked only when a sale was bound into it.
                imageViews.add(holder.limitImage);
            }
            LinearLayout.LayoutParams rightTopParams = (LinearLayout.LayoutParams) holder.rightTopImage.getLayoutParams();
            rightTopParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Each side image keeps the 116:334 ratio of the sale image's height, multiplying
            // before dividing so precision is kept. For a 1080-pixel display, 500 * 116 = 58000,
            // and 58000 / 334 truncates to 173.
            rightTopParams.height = (width / 2 - 40) * 116 / 334;

            LinearLayout.LayoutParams rightBottomParams = (LinearLayout.LayoutParams) holder.rightBottomImage.getLayoutParams();
            rightBottomParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rightBottomParams.height = ((width / 2 - 40) * 116 / 334);
            if (rightTop != null) {
                holder.rightTopNameText.setText(rightTop.getName());
                holder.rightTopContentText.setText(rightTop.getSubtitle());
                ImageLoaderUtil.loadImageNoCircle(holder.rightTopImage, rightTop.getIcon());
                holder.rightTopLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mainActivity, ActSpecialActivity.class);
                        // The special-activity screen receives the activity id under
                        // ExtraKeys.actIdKey, plus a title when the name is not empty.
                        intent.putExtra(ExtraKeys.actIdKey, rightTop.getId());
                        if (!TextUtils.isEmpty(rightTop.getName())) {
                            intent.putExtra("title", rightTop.getName());
                        }
                        startActivity(intent);
                    }
                });
                imageViews.add(holder.rightTopImage);
            }
            if (rightBottom != null) {
                holder.rightBottomNameText.setText(rightBottom.getName());
                holder.rightBottomContentText.setText(rightBottom.getSubtitle());
                ImageLoaderUtil.loadImageNoCircle(holder.rightBottomImage, rightBottom.getIcon());
                holder.rightBottomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mainActivity, ActSpecialActivity.class);
                        // Same routing as the top item, but with the bottom activity's id and
                        // name.
                        intent.putExtra(ExtraKeys.actIdKey, rightBottom.getId());
                        if (!TextUtils.isEmpty(rightBottom.getName())) {
                            intent.putExtra("title", rightBottom.getName());
                        }
                        startActivity(intent);
                    }
                });
                imageViews.add(holder.rightBottomImage);
            }
        }

        protected void bindLimitActOffset(LimitActHolder holder, final int position, int index) {
        }

        /**
         * Recycling releases all three images of the block: bottom, sale, then top. Each image's
         * drawable callback is cleared before its image and background are set to null.
         */
        public void recycleLimitAct(LimitActHolder holder) {
            super.onViewRecycled(holder);

            //回收ImageView
            Drawable d = holder.rightBottomImage.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            holder.rightBottomImage.setImageDrawable(null);
            holder.rightBottomImage.setBackgroundDrawable(null);

            d = holder.limitImage.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            holder.limitImage.setImageDrawable(null);
            holder.limitImage.setBackgroundDrawable(null);

            d = holder.rightTopImage.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            holder.rightTopImage.setImageDrawable(null);
            holder.rightTopImage.setBackgroundDrawable(null);
        }
    }

    private static class LimitActHolder extends RecyclerView.ViewHolder {
        TextView nameText, rightTopNameText, rightTopContentText, rightBottomNameText, rightBottomContentText;
        CountdownView countdownView;
        ImageView limitImage, rightTopImage, rightBottomImage;
        LinearLayout limitLayout, rightTopLayout, rightBottomLayout;

        public LimitActHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_limit_name);
            rightTopNameText = (TextView) itemView.findViewById(R.id.tv_act_right_top_name);
            rightTopContentText = (TextView) itemView.findViewById(R.id.tv_act_right_top_content);
            rightBottomNameText = (TextView) itemView.findViewById(R.id.tv_act_right_btm_name);
            rightBottomContentText = (TextView) itemView.findViewById(R.id.tv_act_right_btm_content);
            countdownView = (CountdownView) itemView.findViewById(R.id.cv_countdownViewTest1);
            limitImage = (ImageView) itemView.findViewById(R.id.iv_limit_img);
            rightTopImage = (ImageView) itemView.findViewById(R.id.iv_act_right_top);
            rightBottomImage = (ImageView) itemView.findViewById(R.id.iv_act_right_btm);
            limitLayout = (LinearLayout) itemView.findViewById(R.id.ll_limit_act);
            rightTopLayout = (LinearLayout) itemView.findViewById(R.id.ll_right_top_act);
            rightBottomLayout = (LinearLayout) itemView.findViewById(R.id.ll_right_btm_act);
        }
    }

    /**
     * 专题布局
     */
    private class ActivitySection extends DelegateAdapter.Adapter {
        private Context context;
        private LayoutHelper layoutHelper;
        /**
         * Equal to the number of activities, so position in bindActivity indexes items directly.
         */
        private int count = 0;
        List<ActivityItems> items;

        public ActivitySection(Context context, LayoutHelper layoutHelper, int count, List<ActivityItems> activityItemses) {
            this.context = context;
            this.layoutHelper = layoutHelper;
            this.count = count;
            this.items = activityItemses;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleActivity((SpecialHolder) holder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindActivity((SpecialHolder) holder, position);
        }

        @Override
        protected void onBindViewHolderWithOffset(RecyclerView.ViewHolder holder, int position, int index) {
            bindActivityOffset((SpecialHolder) holder, position, index);
        }

        public SpecialHolder createHolder(ViewGroup parent, int viewType) {
            return new SpecialHolder(LayoutInflater.from(context).inflate(R.layout.item_index_spcact, parent, false));
        }

        public void bindActivity(SpecialHolder holder, int position) {
            holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
            WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // The activity image is sized 20:75 against the screen width, so a 1080-pixel display
            // gives 1080 * 20 / 75 = 288 pixels.
            int height = width * 20 / 75;
            holder.image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            // The goods strip is a third of the screen width (360 pixels on a 1080-pixel display)
            // plus 61dp, converted to pixels by DensityUtil.dip2px.
            int recyclerViewHeight = wm.getDefaultDisplay().getWidth() / 3;
            recyclerViewHeight += DensityUtil.dip2px(getActivity(), 61.0F);
            holder.recycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recyclerViewHeight));
            // Marked final so the click listeners below can read the activity they were bound
            // with.
            final ActivityItems item = items.get(position);
            ImageLoaderUtil.loadImageNoCircle(holder.image, item.getActivityDO().getIcon());
            imageViews.add(holder.image);
            // A tap on the image opens the activity's special screen, started from the section's
            // context.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActSpecialActivity.class);
                    intent.putExtra(ExtraKeys.actIdKey, item.getActivityDO().getId());
                    context.startActivity(intent);
                }
            });
            // The inner goods list is set up only when the activity has goods. recycleActivity
            // sets the inner adapter to null, so a reused row with no goods shows no list.
            if (item.getItems() != null && item.getItems().size() > 0) {

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.recycler.setLayoutManager(linearLayoutManager);
                List<GoodItem> goodItems = new ArrayList<>();
                goodItems.addAll(item.getItems());
                // A blank GoodItem is appended as a trailing entry, so the inner adapter sees one
                // more entry than the activity has goods.
                goodItems.add(new GoodItem());
                SpecialActGoodAdapter mAdapter = new SpecialActGoodAdapter(context, goodItems);
                holder.recycler.setAdapter(mAdapter);
                // The inner adapter gets the same shared imageViews list that this fragment
                // releases in setIndexData and on destroy.
                mAdapter.setImageViews(imageViews);
                mAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Clicks are told apart by index. With three goods, positions 0 to 2 open
                        // the good's detail page, and position 3, the blank trailer, opens the
                        // activity's special screen.
                        if (position == item.getItems().size()) {
                            Intent intent = new Intent(context, ActSpecialActivity.class);
                            intent.putExtra(ExtraKeys.actIdKey, item.getActivityDO().getId());
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, GoodDetailActivity.class);
                            intent.putExtra("goodid", item.getItems().get(position).getId());
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }

        protected void bindActivityOffset(SpecialHolder holder, final int position, int index) {
        }

        /**
         * Recycling empties the activity image and also detaches the inner adapter, so a reused
         * row does not keep the previous activity's goods.
         */
        public void recycleActivity(SpecialHolder holder) {
            super.onViewRecycled(holder);
            //回收ImageView
            Drawable d = holder.image.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundDrawable(null);
            holder.recycler.setAdapter(null);
        }
    }

    private static class SpecialHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RecyclerView recycler;

        public SpecialHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_zhuanti);
            recycler = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        }
    }

    /**
     * 推荐区头部
     */
    private class RecommendHeaderSection extends DelegateAdapter.Adapter {
        private Context context;
        private LayoutHelper layoutHelper;
        /**
         * Always 1: a single static header row with no data bound.
         */
        private int count = 0;

        public RecommendHeaderSection(Context context, LayoutHelper layoutHelper, int count) {
            this.context = context;
            this.layoutHelper = layoutHelper;
            this.count = count;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHeader((RecommendHeaderHolder) holder, position);
        }

        @Override
        protected void onBindViewHolderWithOffset(RecyclerView.ViewHolder holder, int position, int index) {
            bindHeaderOffset((RecommendHeaderHolder) holder, position, index);
        }

        public RecommendHeaderHolder createHolder(ViewGroup parent, int viewType) {
            return new RecommendHeaderHolder(LayoutInflater.from(context).inflate(R.layout.item_index_recomend_header, parent, false));
        }

        public void bindHeader(RecommendHeaderHolder holder, final int position) {
            // The header only gets its layout params; no data or listener is bound to it.
            holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        }

        protected void bindHeaderOffset(RecommendHeaderHolder holder, final int position, int index) {
        }
    }

    private static class RecommendHeaderHolder extends RecyclerView.ViewHolder {

        public RecommendHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 推荐区
     */
    private class GoodsSection extends DelegateAdapter.Adapter {
        private Context context;
        private LayoutHelper layoutHelper;
        /**
         * Equal to the number of recommended goods, one row each.
         */
        private int count = 0;
        private List<GoodItem> goodItems;

        public GoodsSection(Context context, LayoutHelper layoutHelper, int count, List<GoodItem> recomendItems) {
            this.context = context;
            this.layoutHelper = layoutHelper;
            this.count = count;
            this.goodItems = recomendItems;

        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleGoods((GoodsViewHolder) holder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGoods((GoodsViewHolder) holder, position);
        }

        @Override
        protected void onBindViewHolderWithOffset(RecyclerView.ViewHolder holder, int position, int index) {
            bindGoodsOffset((GoodsViewHolder) holder, position, index);
        }

        public GoodsViewHolder createHolder(ViewGroup parent, int viewType) {
            return new GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_index_recomend, parent, false));
        }

        public void bindGoods(GoodsViewHolder holder, final int position) {
            holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
            final GoodItem item = goodItems.get(position);
            // When a good has no picture URLs, an empty string is passed to the loader instead of
            // null.
            String url = "";
            if (item.getPicUrls() != null && !item.getPicUrls().isEmpty()) {
                url = item.getPicUrls().get(0);
            }
            ImageLoaderUtil.loadImageNoCircle(holder.picView, url);
            if (!imageViews.contains(holder.picView)) imageViews.add(holder.picView);
            holder.descriptionText.setText(item.getDescription());
            // The tag label is shown only when the good has a non-empty tag, and hidden otherwise
            // so a reused row does not show the tag of an earlier good.
            if (!TextUtils.isEmpty(item.getHuiTag())) {
                holder.statusText.setText(item.getHuiTag());
                holder.statusText.setVisibility(View.VISIBLE);
            } else {
                holder.statusText.setVisibility(View.GONE);
            }
            holder.goodNameText.setText(item.getName());
            // Both prices are divided by 100.00 before formatting, so a stored sell price of 12990
            // reaches FormatUtils.formatPrice as 129.9.
            holder.priceText.setText(FormatUtils.formatPrice(item.getSellPrice() / 100.00));
            holder.oldPriceText.setText(FormatUtils.formatPrice(item.getMarketPrice() / 100.00));
            // The favourite count is shown with a fixed text suffix.
            holder.collectNumText.setText(item.getFavoriteNum() + "人收藏");
            //加载店铺标志
            com.bumptech.glide.Glide.with(getActivity())
                    .load(item.getFlagPic())
                    .transform(new CircleTransform(getActivity()))
                    .into(holder.shopLogo);
            // A tap anywhere on the row opens the good's detail page, passing its id under the
            // "goodid" extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
                    intent.putExtra("goodid", item.getId());
                    startActivity(intent);
                }
            });
        }

        protected void bindGoodsOffset(GoodsViewHolder holder, final int position, int index) {
        }

        /**
         * Only the main picture is released on recycle; the shop logo loaded through Glide is
         * neither released here nor listed in imageViews.
         */
        public void recycleGoods(GoodsViewHolder holder) {
            super.onViewRecycled(holder);
            //回收ImageView
            Drawable d = holder.picView.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            holder.picView.setImageDrawable(null);
            holder.picView.setBackgroundDrawable(null);
        }
    }

    private static class GoodsViewHolder extends RecyclerView.ViewHolder {
        ImageView picView, shopLogo;
        TextView statusText, goodNameText, providerText, priceText, oldPriceText,
                collectNumText, descriptionText, moneyText, oldPriceLabelText;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            shopLogo = (ImageView) itemView.findViewById(R.id.iv_shop_logo);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            goodNameText = (TextView) itemView.findViewById(R.id.tv_good_name);
            providerText = (TextView) itemView.findViewById(R.id.tv_provide_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            oldPriceText = (TextView) itemView.findViewById(R.id.tv_old_price);
            collectNumText = (TextView) itemView.findViewById(R.id.tv_collect_num);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_description);
            moneyText = (TextView) itemView.findViewById(R.id.tv_text_money);
            oldPriceLabelText = (TextView) itemView.findViewById(R.id.tv_text_old_price);
        }
    }

    /**
     * The flag of the one layout listener that listenKeyboard keeps registered.
     */
    boolean keyboardVisible = false;
    /**
     * Kept so the next listenKeyboard call can remove this exact listener before registering its
     * replacement.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    //监听键盘状态, 键盘收起时刷新列表
    public void listenKeyboard() {
        // This runs at the end of every buildSections call that has data, so each rebuild
        // replaces the listener it registered before on the content view.
        final View activityRootView = mainActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new
             ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 public void onGlobalLayout() {
                     // Compares the whole window height with the content view's height. For
                     // example, a 1920-pixel root with content shrunk to 1100 gives 820, which is
                     // over 100 and counts as the keyboard being shown.
                     int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                     if (heightDiff > 100) {
                         if (!keyboardVisible) {
                         }
                         // Set on every layout pass while the difference stays above 100, so only
                         // the first pass after the keyboard hides sees true.
                         keyboardVisible = true;
                     } else {
                         // The adapter's notifyDataSetChanged() runs only on the shown-to-hidden transition. Layout
                         // passes while the keyboard stays hidden do nothing, because the flag is
                         // already false.
                         if (keyboardVisible) {
                             keyboardVisible = false;
                             // Rebinds every section of the adapter currently set on recyclerView,
                             // so each row is laid out again at its restored size.
                             recyclerView.getAdapter().notifyDataSetChanged();
                         }
                     }
                 }
             });
    }
}
