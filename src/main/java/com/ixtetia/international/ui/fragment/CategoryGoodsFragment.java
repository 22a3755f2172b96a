/*
 * Shows one category's goods in a two-column grid with pull-to-refresh and automatic load-more,
 * plus a banner slider header built from banners that come with page 1. setCategory must run
 * before the view is created, because the grid and the first request are only set up when a
 * category is held. Each page goes out through loadGoods, and its reply comes back through
 * handleGoodsResponse or showError. Those read the shared pageNum and loadType fields, which the
 * refresh, load-more and empty-view handlers set first, to decide whether goods are replaced or
 * appended and which indicator to stop.
 */
package com.ixtetia.international.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.andview.refreshview.XRefreshView;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.common.BaseNetFragment;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.pay.UserAgentUtils;
import com.ixtetia.international.bean.Banner;
import com.ixtetia.international.bean.Category;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.bean.TopBannerData;
import com.ixtetia.international.ui.act.ActSpecialActivity;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.MyOrdersActivity;
import com.ixtetia.international.ui.act.WebActivity;
import com.ixtetia.international.ui.adapter.GoodAdapter;
import com.ixtetia.international.ui.widget.BannerSliderView;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.ixtetia.international.ui.widget.GridSpacingItemDecoration;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.utils.LogUtils;
import com.taldetor.basezkkj.bean.RespOLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_types)
public class CategoryGoodsFragment extends BaseNetFragment implements BaseSliderView.OnSliderClickListener {

    /**
     * Host activity, cast in onViewCreated; the progress, toast, login and cart calls go through
     * it, and the cast throws if the fragment is placed in any other activity.
     */
    private MainActivity activity;
    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    /**
     * Set through setCategory before the view is created; its id is what loadGoods sends, and
     * while it is null onViewCreated builds no grid and no goods load.
     */
    private Category category;


    private GoodAdapter adapter;
    /**
     * Goods shown in the grid, kept when the view is re-created so a new view shows them without
     * loading again; handleGoodsResponse clears or extends it in place.
     */
    private List<GoodItem> goodList;
    /**
     * Banners from the latest page-1 reply that had any; while null or empty the grid has no
     * header.
     */
    private List<Banner> banners;
    //-----------banner头部----------
    private SliderLayout sliderLayout;
    /**
     * Given to the adapter in initRecyclerView; the drawables of the images in it are released in
     * onDestroyView and onDestroy.
     */
    public List<ImageView> imageViews;
    private View bannerHeaderView;

    private GridSpacingItemDecoration spacingDecoration;
    //page start with 1
    private int pageNum = 1;
    //loadtype 0=refresh,1=load
    private int loadType = 0;
    /**
     * Image from the latest addToCart call, passed to MainActivity.addCart when request 81
     * succeeds; a second call before that reply replaces it.
     */
    private ImageView cartImage;
    private int listType;

    public void setListType(int type) {
        listType = type;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        // A new list for each created view, since the images of the last view were released in
        // onDestroyView.
        imageViews = new ArrayList<>();
        if (category != null) {
            initRecyclerView();
        }

    }


    /**
     * Same spacing as spacingDecoration but built with true as the third argument; initBanner
     * switches to it when a banner header is shown.
     */
    private GridSpacingItemDecoration headerSpacingDecoration;

    /**
     * Sets up the grid, refresh view and adapter, requests page 1 only when no goods are held yet,
     * and adds the banner header if banners are already known.
     */
    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        // Both decorations are made once per view so initBanner can remove and re-add the same
        // instances.
        spacingDecoration = new GridSpacingItemDecoration(2, FormatUtils.dip2px(activity, 8), false);
        headerSpacingDecoration = new GridSpacingItemDecoration(2, FormatUtils.dip2px(activity, 8), true);

        refreshView.setPinnedTime(200);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(true);
        //设置空白页
        refreshView.setEmptyView(R.layout.layout_emptyview);
        //设置刷新头
        refreshView.setCustomHeaderView(new CustomGifHeader(activity));

        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {

                // The Handler binds to the calling thread's looper, so the request starts on that
                // thread 500 ms after the pull.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The shown goods stay until page 1 has come (handleGoodsResponse clears
                        // the list in place then), so a failed refresh keeps them.
                        pageNum = 1;
                        loadType = 0;
                        loadGoods(pageNum, false);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // pageNum moves ahead before the request and showError lowers it on
                        // failure; e.g. after pages 1 and 2 it becomes 3, and a failed reply puts
                        // it back to 2.
                        pageNum++;
                        loadType = 1;
                        loadGoods(pageNum, false);
                    }
                }, 1000);
            }
        });
        View emptyView = refreshView.getEmptyView();
        if (emptyView != null) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike a pull refresh, this tap clears the goods before the reply arrives
                    // and shows the progress dialog.
                    goodList.clear();
                    pageNum = 1;
                    loadType = 0;
                    loadGoods(pageNum, true);
                }
            });
        }

        // When goodList still holds goods from an earlier view they are shown again with no
        // request; otherwise page 1 is requested, and its reply is handled after this method has
        // created the adapter below.
        if (goodList == null || goodList.size() == 0) {
            goodList = new ArrayList<>();
            loadGoods(pageNum, false);
        }
        adapter = new GoodAdapter(activity, goodList);
        adapter.setTypesFragment(this);
        recyclerView.setAdapter(adapter);
        adapter.setCustomLoadMoreView(new CustomFooterView(activity));
        adapter.setImageViews(imageViews);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(activity, GoodDetailActivity.class);
                intent.putExtra("goodid", goodList.get(position).getId());
                startActivity(intent);
            }
        });
        // Runs last because, with banners already held, it needs the adapter to create the header
        // view.
        initBanner();
    }

    /**
     * Chooses the grid decoration by whether banners are held and, if so, builds the header
     * slider. It runs from initRecyclerView and again on each successful page-1 reply while an
     * adapter exists, so repeating it must not stack anything.
     */
    private void initBanner() {

        if (banners == null || banners.size() == 0) {
            // Both decorations are removed before one is added so repeated calls keep exactly one;
            // without this each page-1 reply would add another copy and widen the gaps.
            recyclerView.removeItemDecoration(spacingDecoration);
            recyclerView.removeItemDecoration(headerSpacingDecoration);
            recyclerView.addItemDecoration(spacingDecoration);
        } else {
            bannerHeaderView = adapter.setHeaderView(R.layout.header_first_top, recyclerView);

            recyclerView.removeItemDecoration(spacingDecoration);
            recyclerView.removeItemDecoration(headerSpacingDecoration);
            recyclerView.addItemDecoration(headerSpacingDecoration);

            sliderLayout = (SliderLayout) bannerHeaderView.findViewById(R.id.slider_layout);

            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // The header keeps a 2:1 ratio, e.g. a 1080 px wide display gives a 540 px tall
            // slider.
            int height = width / 2;
            sliderLayout.setLayoutParams(new android.widget.FrameLayout.LayoutParams(width, height));
            // Drops slides from an earlier call so a refresh does not add the same banners twice.
            sliderLayout.removeAllSliders();

            for (int i = 0; i < banners.size(); i++) {
                String url = banners.get(i).getImg();
                BannerSliderView textSliderView = new BannerSliderView(getActivity());
                textSliderView.image(url).setOnSliderClickListener(this);
                // Index into banners read back by onSliderClick; it stays in step because the
                // slides are rebuilt whenever banners is replaced.
                textSliderView.getBundle().putInt("position", i);
                textSliderView.empty(R.mipmap.default_img);
                textSliderView.error(R.mipmap.default_img);
                sliderLayout.addSlider(textSliderView);
            }
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
            SliderLayout.PresetIndicators presetIndicator = SliderLayout.PresetIndicators.Center_Bottom;
            // The header layout must contain the slider library's centre-bottom indicator under
            // this id; otherwise findViewById returns null and the next line throws.
            PagerIndicator pagerIndicator = (PagerIndicator) bannerHeaderView.findViewById(presetIndicator.getResourceId());
            pagerIndicator.setIndicatorStyleResource(R.mipmap.pager_indicator_sel, R.mipmap.pager_indicator_nor);
            sliderLayout.setCustomIndicator(pagerIndicator);
            sliderLayout.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        int position = slider.getBundle().getInt("position");
        Banner banner = banners.get(position);
        handleBannerClick(banner);
    }

    // linkType: 9 web page, 1 goods detail, 2 special activity, 3 my orders
    private void handleBannerClick(Banner banner) {
        if (banner.getLinkType() == 9) {
            if (!TextUtils.isEmpty(banner.getLinkArgs())) {
                Intent intent = new Intent(activity, WebActivity.class);
                // Links starting with http pass as they are; any other value is appended to
                // ApiUrls.baseUrl.
                if (banner.getLinkArgs().startsWith("http"))
                    intent.putExtra("link", banner.getLinkArgs());
                else
                    intent.putExtra("link", ApiUrls.baseUrl + banner.getLinkArgs());
                intent.putExtra("title", banner.getName());
                startActivity(intent);
            }
        } else if (banner.getLinkType() == 1) {
            if (!TextUtils.isEmpty(banner.getLinkArgs())) {
                Intent intent = new Intent(activity, GoodDetailActivity.class);
                // linkArgs must be a decimal number here and for type 2; Long.parseLong throws
                // NumberFormatException on anything else.
                intent.putExtra("goodid", Long.parseLong(banner.getLinkArgs()));
                startActivity(intent);
            }

        } else if (banner.getLinkType() == 2) {
            if (!TextUtils.isEmpty(banner.getLinkArgs())) {
                Intent intent = new Intent(activity, ActSpecialActivity.class);
                intent.putExtra(ExtraKeys.actIdKey, Long.parseLong(banner.getLinkArgs()));
                startActivity(intent);
            }
        } else if (banner.getLinkType() == 3) {
            // linkArgs must be non-empty even though this intent does not carry it; link types
            // other than 9, 1, 2 and 3 do nothing.
            if (!TextUtils.isEmpty(banner.getLinkArgs())) {
                Intent intent = new Intent(activity, MyOrdersActivity.class);
                startActivity(intent);
            }
        }


    }


    /**
     * Posts one page request for the current category; category must be set or getId throws. The
     * reply handlers read pageNum and loadType, not pagenum, so callers set those fields before
     * calling.
     */
    public void loadGoods(int pagenum, boolean isShowPd) {
        String params = "{}";
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.catIdKey, category.getId());
        map.put(RequestKeys.pageKey, pagenum);

        if (map.size() > 0) {
            params = JSON.toJSONString(map);
        }
        LogUtils.log("发送到服务器", params);
        RequestParams requestParams = new RequestParams(ApiUrls.categoryItemsUrl);
        // Sent as a form body: the JSON built above travels as the single dataKey field.
        requestParams.setAsJsonContent(false);
        requestParams.addBodyParameter(RequestKeys.dataKey, params);
        // The token goes both as a body field and as a header, and only when one is stored.
        if (!TextUtils.isEmpty(InternationalApp.getInstance().getToken()))
            requestParams.addBodyParameter(RequestKeys.tokenKey, InternationalApp.getInstance().getToken());

        requestParams.addHeader("User-Agent", UserAgentUtils.getUserAgent(activity));
        if (!TextUtils.isEmpty(InternationalApp.getInstance().getToken()))
            requestParams.addHeader(RequestKeys.tokenKey, InternationalApp.getInstance().getToken());


        // onFinished dismisses this dialog after success, error or cancel.
        if (isShowPd) activity.showPD();

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.log("服务器返回", result);
                handleGoodsResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String errormsg;
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    LogUtils.log("服务器返回", httpEx.getErrorCode() + ":" + httpEx.getMessage());
                    errormsg = httpEx.getErrorCode() + "=" + httpEx.getMessage();
                } else { // 其他错误
                    LogUtils.log("服务器返回", ex.toString());
                    errormsg = ex.toString();
                }
                // The text holds the HTTP code and message or the exception text, and showError
                // also closes the running refresh or load-more.
                showError("网络错误：" + errormsg);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (isShowPd)
                    activity.dismissPD();
            }
        });


    }

    private void showError(String errormsg) {
        activity.showToast(errormsg);
        // loadType 0 means a refresh and anything else a load-more, so the call matches the action
        // that started the request. A failed load-more lowers pageNum again, so the next one asks
        // for the same page.
        if (loadType == 0) {
            refreshView.stopRefresh();
        } else {
            pageNum--;
            refreshView.stopLoadMore();
        }
    }

    /**
     * Parses the reply into a goods list, banner and category data and page counts. Code 99
     * reports the message and opens login, any other non-zero code only reports it, and 0 applies
     * the data by pageNum and loadType.
     */
    private void handleGoodsResponse(String result) {
        RespOLData<List<GoodItem>, TopBannerData> respData = JSON.parseObject(result, new TypeReference<RespOLData<List<GoodItem>, TopBannerData>>() {
        });
        if (respData.getCode() == 99) {
            showError(respData.getMsg());
            activity.jump2Login();
        } else if (respData.getCode() != 0) {
            showError(respData.getMsg());
        } else {
            if (respData.getObj() != null) {
                TopBannerData topBannerData = respData.getObj();
                if (pageNum == 1) {
                    // Banners are replaced only by a non-empty list, so a page 1 with no banners
                    // keeps the last header.
                    if (topBannerData.getBanners() != null && topBannerData.getBanners().size() > 0) {
                        banners = topBannerData.getBanners();
                    }
                    // With the view gone (onDestroyView) there is no adapter: the next view builds
                    // the header from banners.
                    if (adapter != null) initBanner();
                }
                if (topBannerData.getCategory() != null) {
                    Category category = topBannerData.getCategory();

                }

            }
            // Pages are appended; a refresh's page 1 replaces the list.
            if (loadType == 0) {
                goodList.clear();
            }
            if (respData.getList() != null) {
                goodList.addAll(respData.getList());
            }
            //列表更新
            if (adapter != null) adapter.notifyDataSetChanged();
            if (loadType == 0) {
                refreshView.stopRefresh();
                // A refresh sets the flag both ways, so load-more comes back after the end was
                // reached; e.g. with 3 pages, page 1 sets it false and page 3 later sets it true.
                if (pageNum >= respData.getPage().getPages()) {
                    refreshView.setLoadComplete(true);
                } else {
                    refreshView.setLoadComplete(false);
                }
            } else {
                // A load-more only ever sets the end flag; it is cleared by the next page-1 reply
                // of a refresh.
                refreshView.stopLoadMore();
                if (pageNum >= respData.getPage().getPages()) {
                    refreshView.setLoadComplete(true);
                }
            }
        }
    }

    public void setCategory(Category category) {
        this.category = category;

    }

    @Override
    public void onDestroy() {

        // Same release as onDestroyView, run again as the fragment itself ends.
        for (ImageView imageView : imageViews) {
            if (imageView != null) {
                Drawable d = imageView.getDrawable();
                if (d != null) d.setCallback(null);
                imageView.setImageDrawable(null);
                imageView.setBackgroundDrawable(null);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        //在这里去进行解绑
        for (ImageView imageView : imageViews) {
            if (imageView != null) {
                // setCallback(null) detaches the drawable from its view so the drawable no longer
                // refers back to it once the view is gone.
                Drawable d = imageView.getDrawable();
                if (d != null) d.setCallback(null);
                imageView.setImageDrawable(null);
                imageView.setBackgroundDrawable(null);
            }
        }
        // adapter is cleared along with the view. initRecyclerView builds a new one if the view is
        // created again; goods that come in between are kept in goodList for it.
        adapter = null;
        super.onDestroyView();
    }

    /**
     * Keeps img for the success handler and posts the item id through the base class under request
     * code 81.
     */
    public void addToCart(long id, ImageView img) {
        cartImage = img;
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.itemIdKey, id);
        postRequest(ApiUrls.directSaveUrl, map, 81);
    }


    @Override
    protected void handleSuccess(int requestCode, String result) {
        super.handleSuccess(requestCode, result);
        // On success of request 81 the activity reloads its cart count and receives the image kept
        // by addToCart.
        if (requestCode == 81) {
            ((MainActivity) getActivity()).getShoppingCartNum();
            ((MainActivity) getActivity()).addCart(cartImage);//更新购物车信息
        }
    }

    @Override
    protected void handleError(int requestCode, String errorMsg) {
        super.handleError(requestCode, errorMsg);
        // A failure with request code 26 closes whichever of refresh or load-more loadType marks
        // as running, leaving pageNum as it is.
        if (requestCode == 26) {
            if (loadType == 0) {
                refreshView.stopRefresh();
            } else {
                refreshView.stopLoadMore();
            }
        }
    }
}
