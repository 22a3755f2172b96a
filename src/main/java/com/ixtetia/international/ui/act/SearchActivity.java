/*
 * Shows a two-column product grid for a keyword search, with sort tabs, pull-to-refresh paging, a
 * stored search history and an add-to-cart animation. getGoodList sends every search, and
 * handleSuccess and handleError read the shared currentPage and loadType to decide whether a page
 * replaces or extends goodItems and which loading state to stop. Enter and history tags call
 * getGoodList directly; the search icon and sort tabs go through refreshView.startRefresh and
 * onRefresh. History lives in the xUtils database, capped by saveHistory and shown as tags in the
 * empty view.
 */
package com.ixtetia.international.ui.act;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.andview.refreshview.XRefreshView;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.bean.HistorySearch;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.adapter.GoodAdapter;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.ixtetia.international.ui.widget.FluidLayout;
import com.ixtetia.international.ui.widget.GridSpacingItemDecoration;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.common.ActivityStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class SearchActivity extends AppBaseActivity {

	@ViewInject(R.id.xrefreshview)
	private XRefreshView refreshView;

	@ViewInject(R.id.recycler_view)
	private RecyclerView recyclerView;

	@ViewInject(R.id.tv_renqi)
	private TextView popularityText;

	@ViewInject(R.id.tv_sel_num)
	private TextView salesText;

	@ViewInject(R.id.tv_price)
	private TextView priceText;

	@ViewInject(R.id.vw_renqi)
	private View popularityIndicator;

	@ViewInject(R.id.vw_sel_num)
	private View salesIndicator;

	@ViewInject(R.id.vw_price)
	private View priceIndicator;

	@ViewInject(R.id.et_keyword)
	private EditText keywordEdit;

	private GoodAdapter goodAdapter;
	/**
	 * The adapter holds this same list, so the grid updates by changing it here and then calling
	 * notifyDataSetChanged.
	 */
	private List<GoodItem> goodItems;
	private FluidLayout historyLayout;
	
	@ViewInject(R.id.container)
	private RelativeLayout rootLayout;
	
	@ViewInject(R.id.img_shopping_car)
	private ImageView cartIcon;
	
	@ViewInject(R.id.tv_shopping_car_count)
	private TextView cartCountText;
	
	/**
	 * Image from the latest add2Cart call; the request-81 success branch animates from it.
	 */
	private ImageView lastAddedImage;
	
	@ViewInject(R.id.rel_shopping_car)
	private RelativeLayout cartLayout;

	/**
	 * Page last requested: load-more raises it, refresh and new searches reset it to 1, and a
	 * failed load-more lowers it again.
	 */
	private int currentPage = 1;
	private int loadType = 0; // 0 下拉加载 ，1 上拉加载
	/**
	 * getGoodList maps 1, 2 and 3 to the favoriteNum, sellNum and sellPrice order fields.
	 */
	private int sortType = 1; // 1 人气 2 销量 3 价格
	private String sortOrder = "desc"; // 升序 --> asc; 降序 --> desc
	
	/**
	 * Reused by every animation frame as the output of getPosTan; each frame writes it and reads
	 * it straight away.
	 */
	private float[] flyPosition = new float[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	private void setupViews() {
		goodItems = new ArrayList<GoodItem>();
		recyclerView.setHasFixedSize(true);
		goodAdapter = new GoodAdapter(this, goodItems);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(goodAdapter);
		recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, FormatUtils.dip2px(this, 8), false));

		goodAdapter.setCustomLoadMoreView(new CustomFooterView(this));
		
		goodAdapter.setItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(SearchActivity.this, GoodDetailActivity.class);
				// The position indexes goodItems directly, because the adapter shows that list in
				// order.
				intent.putExtra("goodid", goodItems.get(position).getId());
				startActivity(intent);
			}
		});

		refreshView.setPinnedTime(200);
		refreshView.setPullLoadEnable(true);
		refreshView.setMoveForHorizontal(true);
		// Auto load-more calls onLoadMore near the bottom; the empty view layout is where the
		// history tags live.
		refreshView.setAutoLoadMore(true);
		refreshView.setEmptyView(R.layout.layout_emptyview_search);
		refreshView.setCustomHeaderView(new CustomGifHeader(this));
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh() {
				// Both callbacks wait 500 ms before requesting, and the keyword and sort are read
				// only when getGoodList runs.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// The shown goods stay until handleSuccess replaces them with page 1.
						currentPage = 1;
						loadType = 0;
						getGoodList(currentPage, false);
					}
				}, 500);
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// The page is raised before the request. Trace: with pages 1 and 2 shown,
						// load-more asks for 3; if that fails, handleError sets currentPage back
						// to 2 so the next load-more asks for 3 again.
						currentPage++;
						loadType = 1;
						getGoodList(currentPage, false);
					}
				}, 500);
			}
		});

		// The clear icon and history tags sit inside the empty view, so they show only while the
		// result list is empty.
		View emptyView = refreshView.getEmptyView();
		ImageView iv_delete = (ImageView) emptyView.findViewById(R.id.iv_delete);
		historyLayout = (FluidLayout) emptyView.findViewById(R.id.fluid_layout);
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every HistorySearch row is deleted; a database error is only printed, and the
				// tags are rebuilt from whatever rows remain.
				try {
					DbManager db = x.getDb(InternationalApp.getInstance().getDaoConfig());
					db.delete(HistorySearch.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				refreshHistoryTags();
			}
		});

		// 向视图中填充条目
		refreshHistoryTags();
		
		keywordEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter searches, so one press sends one request; other keys
				// and the key-up return false and go on to the edit text.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String keyword = keywordEdit.getText().toString();
					if (TextUtils.isEmpty(keyword)) {
						showToast("请输入关键字");
						return true;
					}
					saveHistory(keyword); // 保存搜索历史
					currentPage = 1;
					loadType = 0; // a new search: its first page replaces the list
					getGoodList(currentPage, true);
					return true;
				}
				return false;
			}
		});
		
		// The screen starts sorted by popularity, descending, and the tab handlers toggle from
		// this state.
		sortType = 1;
		sortOrder = "desc";
	}

	// 刷新历史标签 -- 数据库查询
	private void refreshHistoryTags() {
		// A database error leaves this list empty, so the tag layout is simply cleared. In xUtils
		// orderBy with true sorts descending, so the newest words come first.
		List<HistorySearch> histories = new ArrayList<HistorySearch>();
		try {
			DbManager db = x.getDb(InternationalApp.getInstance().getDaoConfig());
			List<HistorySearch> saved = db.selector(HistorySearch.class).orderBy("createtime", true).findAll();
			if (saved != null && saved.size() > 0) {
				histories.addAll(saved);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		historyLayout.removeAllViews();
		historyLayout.setGravity(Gravity.CENTER);
		if (histories.size() != 0) {
			for (int i = 0; i < histories.size(); i++) {
				// Final so each click listener keeps its own entry's word.
				final HistorySearch historySearch = histories.get(i);
				TextView tv = new TextView(this);
				tv.setText(historySearch.getWord());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				tv.setBackgroundResource(R.drawable.text_history_bg);
				tv.setTextColor(getResources().getColor(R.color.grey_08));
				tv.setClickable(true);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityStack.hideKeyboard(v);
						keywordEdit.setText(historySearch.getWord());
						keywordEdit.setSelection(historySearch.getWord().length());
						// Saving again updates the word's createtime, which moves it to the front
						// of the history, and the search then asks for page 1 with the current
						// sort.
						saveHistory(historySearch.getWord()); // 保存搜索历史
						currentPage = 1;
						loadType = 0; // a new search: its first page replaces the list
						getGoodList(currentPage, true);
					}
				});
				FluidLayout.LayoutParams lp = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
				// Margins of 12 dp left and right and 6 dp top and bottom, converted to pixels.
				lp.setMargins(FormatUtils.dip2px(this, 12), FormatUtils.dip2px(this, 6), FormatUtils.dip2px(this, 12), FormatUtils.dip2px(this, 6));
				historyLayout.addView(tv, lp);
			}
		}
	}

	@Event(value = R.id.iv_search)
	private void oniv_searchClick(View v) {
		
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		String keyword = keywordEdit.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			showToast(getString(R.string.toast_67));
		} else {
			saveHistory(keyword); // 保存搜索历史
			// Unlike the Enter key, this search runs through startRefresh, so the request is sent
			// by onRefresh after its 500 ms delay.
			refreshView.startRefresh();
		}
	}

	/**
	 * Upserts by word: a stored word keeps its id and gets the new time, otherwise a row is added.
	 * With more than 15 rows, the row with the smallest createtime is deleted. Trace: 15 stored
	 * plus a new word gives 16, the oldest goes, 15 remain; searching a stored word again leaves
	 * 15. Only one row is removed per call, and database errors are printed and ignored.
	 */
	private void saveHistory(String keyword) {
		HistorySearch hs = new HistorySearch();
		hs.setCreatetime(System.currentTimeMillis());
		hs.setWord(keyword);

		try {
			DbManager db = x.getDb(InternationalApp.getInstance().getDaoConfig());
			HistorySearch existing = db.selector(HistorySearch.class).where("word", "==", hs.getWord()).findFirst();
			if (existing != null) {
				hs.setId(existing.getId());
				db.update(hs);
			} else {
				db.save(hs);
			}
			// 删除多余
			int num = 0;
			List<HistorySearch> list = db.findAll(HistorySearch.class);
			if (list != null) {
				num = list.size();
			}
			if (num > 15) {
				HistorySearch oldest = db.selector(HistorySearch.class).orderBy("createtime", false).findFirst();
				if (oldest != null) {
					db.deleteById(HistorySearch.class, oldest.getId());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Event(value = R.id.ll_renqi)
	private void onll_renqiClick(View v) {
		// Without a keyword the tab only shows a toast. Tapping the active tab flips the order;
		// tapping another tab selects it, descending. Trace: popularity desc, tap popularity gives
		// asc with the up arrow, then tap sales gives sortType 2 desc with the down arrow. The
		// chosen tab turns red and shows its indicator before startRefresh reloads page 1.
		String keyword = keywordEdit.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			showToast(getString(R.string.toast_67));
		} else {
			popularityText.setTextColor(Color.parseColor("#c91521"));
			salesText.setTextColor(Color.parseColor("#333333"));
			priceText.setTextColor(Color.parseColor("#333333"));
			salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_nor, 0);
			priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_nor, 0);
			popularityIndicator.setVisibility(View.VISIBLE);
			salesIndicator.setVisibility(View.INVISIBLE);
			priceIndicator.setVisibility(View.INVISIBLE);

			if (sortType == 1) {
				if (sortOrder.equals("desc")) { // 降序，改升序
					sortOrder = "asc";
					popularityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_up, 0);
				} else { // 升序，改降序
					sortOrder = "desc";
					popularityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_down, 0);
				}
			} else {
				sortType = 1;
				sortOrder = "desc";
				popularityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_down, 0);
			}
			refreshView.startRefresh();
		}
	}

	@Event(value = R.id.ll_sel_num)
	private void onll_sel_numClick(View v) {
		// Same toggle as the popularity tab, for sortType 2.
		String keyword = keywordEdit.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			showToast(getString(R.string.toast_67));
		} else {
			popularityText.setTextColor(Color.parseColor("#333333"));
			salesText.setTextColor(Color.parseColor("#c91521"));
			priceText.setTextColor(Color.parseColor("#333333"));
			priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_nor, 0);
			popularityIndicator.setVisibility(View.INVISIBLE);
			salesIndicator.setVisibility(View.VISIBLE);
			priceIndicator.setVisibility(View.INVISIBLE);

			if (sortType == 2) {
				if (sortOrder.equals("desc")) { // 降序，改升序
					sortOrder = "asc";
					salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_up, 0);
				} else { // 升序，改降序
					sortOrder = "desc";
					salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_down, 0);
				}
			} else {
				sortType = 2;
				sortOrder = "desc";
				salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_down, 0);
			}
			refreshView.startRefresh();
		}
	}

	@Event(value = R.id.ll_price)
	private void onll_priceClick(View v) {
		// Same toggle as the popularity tab, for sortType 3.
		String keyword = keywordEdit.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			showToast(getString(R.string.toast_67));
		} else {
			popularityText.setTextColor(Color.parseColor("#333333"));
			salesText.setTextColor(Color.parseColor("#333333"));
			priceText.setTextColor(Color.parseColor("#c91521"));
			salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_nor, 0);
			popularityIndicator.setVisibility(View.INVISIBLE);
			salesIndicator.setVisibility(View.INVISIBLE);
			priceIndicator.setVisibility(View.VISIBLE);

			if (sortType == 3) {
				if (sortOrder.equals("desc")) { // 降序，改升序
					sortOrder = "asc";
					priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_up, 0);
				} else { // 升序，改降序
					sortOrder = "desc";
					priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_down, 0);
				}
			} else {
				sortType = 3;
				sortOrder = "desc";
				priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_down, 0);
			}
			refreshView.startRefresh();
		}
	}
	
	@Event(value = R.id.rel_shopping_car)
	private void onrel_shopping_carView(View v){
		MainActivity.need2TabIndex = 2;
		goHome();
	}

	/**
	 * Builds the search from the current keyword, sort field and order; every search uses request
	 * code 27, which handleSuccess and handleError recognise.
	 */
	public void getGoodList(int pagenum, boolean isShowPd) {
		String keyword = keywordEdit.getText().toString();
		Map<String, Object> map = new HashMap<String, Object>();
		if (sortType == 1) {
			map.put(RequestKeys.orderKey, "favoriteNum");
		} else if (sortType == 2) {
			map.put(RequestKeys.orderKey, "sellNum");
		} else if (sortType == 3) {
			map.put(RequestKeys.orderKey, "sellPrice");
		}
		map.put(RequestKeys.orderTypeKey, sortOrder);
		map.put(RequestKeys.pageKey, pagenum);
		if (TextUtils.isEmpty(keyword)) {
			map.put(RequestKeys.keyKey, "");
		} else {
			map.put(RequestKeys.keyKey, keyword);
		}
		doPost(ApiUrls.searchUrl, map, 27, isShowPd);
	}
	
	public void getShoppingCartNum(){
		Map<String, Object> map = new HashMap<String, Object>();
		// The count request has no parameters and passes false, as the refresh-view searches do.
		doPost(ApiUrls.cartCountUrl, map, 72, false);
	}
	
	public void add2Cart(long id, ImageView img){
		// Kept until the code-81 response, which animates from it; a second call before that
		// response replaces the image used.
		lastAddedImage = img;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(RequestKeys.itemIdKey, id);
		doPost(ApiUrls.directSaveUrl, map, 81);
		
	}

	@Override
	protected void handleSuccess(int requestCode, String result) {
		// super.handleSuccess runs first for every request code.
		super.handleSuccess(requestCode, result);
		if (requestCode == 27) {
			RespData<List<GoodItem>> respData = JSON.parseObject(result, new TypeReference<RespData<List<GoodItem>>>() {
			});
			if (loadType == 0) { // 下拉加载: page 1 replaces the shown goods
				// A refresh or new search replaces the goods; a load-more page is appended to
				// them.
				goodItems.clear();
			}
			if(respData.getList() != null && respData.getList().size() > 0){
				goodItems.addAll(respData.getList());
				// The cart button shows only when this response has goods, and the count is
				// fetched only when a token is stored.
				cartLayout.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(InternationalApp.getInstance().getToken())){
					getShoppingCartNum();
				}
			} else {
				cartLayout.setVisibility(View.GONE);
			}
			goodAdapter.notifyDataSetChanged();
			if (loadType == 0) { // 下拉加载
				refreshView.stopRefresh();
				// Trace: with 3 pages and currentPage 3 loading is complete. A refresh with more
				// pages sets it back to false, so load-more works again after an earlier end.
				if (currentPage >= respData.getPage().getPages()) { // 所有分页加载结束
					refreshView.setLoadComplete(true);
				} else {
					refreshView.setLoadComplete(false);
				}
			} else { // 上拉加载
				refreshView.stopLoadMore();
				if (currentPage >= respData.getPage().getPages()) { // 所有分页加载结束
					refreshView.setLoadComplete(true);
				}
			}
		} else if(requestCode == 72){
			RespData<Integer> respData = JSON.parseObject(result, new TypeReference<RespData<Integer>>() {
			});
			
			// Zero or less hides the badge.
			if(respData.getObj() > 0){
				cartCountText.setText(String.valueOf(respData.getObj()));
				cartCountText.setVisibility(View.VISIBLE);
			} else {
				cartCountText.setVisibility(View.GONE);
			}
			
		} else if(requestCode == 81){
			getShoppingCartNum();
			// The badge count is requested again and the image of the latest add flies to the
			// cart.
			startAddToCartAnimation(lastAddedImage);
		}
	}

	@Override
	protected void handleError(int requestCode, String errorMsg) {
		super.handleError(requestCode, errorMsg);
		if (requestCode == 27) {
			if (loadType == 0) { // 下拉加载
				// A failed refresh keeps currentPage at 1 and leaves the goods shown before.
				refreshView.stopRefresh();
			} else { // 上拉加载
				currentPage--; // the failed page is asked for again at the next load-more
				refreshView.stopLoadMore();
			}
		}
	}
	
	/**
	 * Coordinates are made relative to rootLayout by subtracting its window position. The 100 by
	 * 100 px copy is added without layout rules, so it sits at rootLayout's top-left and its
	 * translation equals its position. The flight starts at the centre of the item image and ends
	 * a fifth of the way across the cart icon, at its top edge.
	 */
	private void startAddToCartAnimation(ImageView iv) {
		final ImageView goods = new ImageView(this);
		goods.setImageDrawable(iv.getDrawable());
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(100, 100);
		rootLayout.addView(goods, relParams);
		int[] parentLocation = new int[2];
		rootLayout.getLocationInWindow(parentLocation);
		int startLoc[] = new int[2]; // 商品图片在窗口中的X、Y坐标
		iv.getLocationInWindow(startLoc); // 动画开始的坐标

		int endLoc[] = new int[2]; // 购物车图标在窗口中的X、Y坐标
		cartIcon.getLocationInWindow(endLoc); // 动画结束的坐标

		float startX = startLoc[0] - parentLocation[0] + iv.getWidth() / 2; // 商品的起始点X坐标
		float startY = startLoc[1] - parentLocation[1] + iv.getHeight() / 2; // 商品的起始点Y坐标

		float toX = endLoc[0] - parentLocation[0] + cartIcon.getWidth() / 5; // 商品的终点X坐标
		float toY = endLoc[1] - parentLocation[1];

		// 开始绘制贝塞尔曲线
		Path path = new Path();
		// 移动到起始点（贝塞尔曲线的起点）
		path.moveTo(startX, startY);
		// The control point sits at the horizontal midpoint and the start height, so the flight
		// leaves level and then bends toward the icon. Trace: start (100, 800) and end (600, 100)
		// give control (350, 800).
		path.quadTo((startX + toX) / 2, startY, toX, toY);
		// pathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，
		//如果是true，path会形成一个闭环
		// Each flight keeps its own path, so a second one does not move the first.
		final PathMeasure pathMeasure = new PathMeasure(path, false);

		// 属性动画实现（从0到贝塞尔曲线的长度之间进行插值计算，获取中间过程的距离值）
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
		// One second with a linear interpolator, so the distance along the curve grows evenly.
		valueAnimator.setDuration(1000);
		// 匀速线性插值器
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// 当插值计算进行时，获取中间的每个值，
				// 这里这个值是中间过程中的曲线长度（下面根据这个值来得出中间点的坐标值）
				float value = (Float) animation.getAnimatedValue();
				// 获取当前点坐标封装到flyPosition
				// boolean getPosTan(float distance, float[] pos, float[] tan) ：
				// 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距
				// 离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
				// flyPosition此时就是中间距离点的坐标值
				pathMeasure.getPosTan(value, flyPosition, null);
				// 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
				goods.setTranslationX(flyPosition[0]);
				// The copy's top-left corner follows the curve, not its centre.
				goods.setTranslationY(flyPosition[1]);
			}
		});

		valueAnimator.start();
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}
			@Override
			public void onAnimationEnd(Animator animator) {
				// The copy is removed when its flight ends, so repeated adds do not pile up views.
				rootLayout.removeView(goods);
			}
			@Override
			public void onAnimationCancel(Animator animator) {
			}
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});

	}
}
