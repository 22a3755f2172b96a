/*
 * Shows one good's detail page. It reads the good id from the launching intent, posts a detail
 * request, and on success binds the name, prices (held in cents and divided by 100), pictures,
 * first comment, coupons, sale countdown and bottom buttons. Every network call goes through
 * doPost with an integer request code, and handleSuccess branches on that code, so each request
 * method and its branch must share the same number. When the countdown finishes it requests the
 * detail again, which rebinds the whole page. The SKU dialog stores the chosen SKU and quantity in
 * fields that addToCart and buyNow read when confirm is tapped.
 */
package com.ixtetia.international.ui.act;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.pay.DateUtil;
import com.ixtetia.international.pay.DensityUtil;
import com.ixtetia.international.pay.ShareUtil;
import com.ixtetia.international.pay.ToastUtil;
import com.ixtetia.international.bean.Coupon;
import com.ixtetia.international.bean.Good;
import com.ixtetia.international.bean.GoodSku;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.ui.adapter.CouponLabelAdapter;
import com.ixtetia.international.ui.adapter.CouponListAdapter;
import com.ixtetia.international.ui.fragment.GoodImageFragment;
import com.ixtetia.international.ui.view.ArticleView;
import com.ixtetia.international.ui.widget.FlowRadioGroup;
import com.ixtetia.international.ui.widget.CircleTransform;
import com.ixtetia.international.ui.widget.listener.ItemClickCallback;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 商品详情页
 */
@ContentView(R.layout.activity_good_detail)
public class GoodDetailActivity extends AppBaseActivity {
	@ViewInject(R.id.tv_hour)
	private TextView hourText;			// 小时数
	@ViewInject(R.id.tv_min)
	private TextView minuteText;		// 分钟数
	@ViewInject(R.id.tv_sec)
	private TextView secondText;		// 秒数
	@ViewInject(R.id.lin_rest_time)
	private LinearLayout restTimeLayout;	// 剩余时间layout
	@ViewInject(R.id.tv_rest_time_toast)
	private TextView restTimeToast;		// 倒计时toast
	/**
	 * Milliseconds left on the sale countdown. bindGoodData first sets it from the server end
	 * time, then updateActionButtons overwrites it with the intent extra, which is 0 when absent.
	 */
	private long restTimeLeft;			// 剩余时间
	/**
	 * At most one timer is kept here. updateActionButtons cancels the old one before replacing it,
	 * and onDestroy cancels it so its onFinish cannot start a request after the page is gone.
	 */
	private RestCountDownTimer countDownTimer;	// 倒计时

	/**
	 * Shown in place of the add-to-cart and buy buttons while the sale has not started or the good
	 * is disabled.
	 */
	@ViewInject(R.id.btn_unstart)
	private Button unstartButton;		// 活动未开始

	/**
	 * Hidden together with buyButton whenever unstartButton is shown.
	 */
	@ViewInject(R.id.btn_add2cart)
	private Button addToCartButton;		// 加入购物车button
	@ViewInject(R.id.btn_buy)
	private Button buyButton;			// 立即购买button

	/**
	 * Hidden when the good has no comment, visible otherwise.
	 */
	@ViewInject(R.id.lin_discuss)
	private LinearLayout discussLayout;		// 用户评论layout

	// ------------------优惠券------------------
	@ViewInject(R.id.recyclerView)
	private RecyclerView couponRecycler;
	/**
	 * Built on the first showCouponPopup call and reused afterwards, so its list stays bound to
	 * the coupon list of the good loaded at that time.
	 */
	private PopupWindow couponPopup;
	/**
	 * Anchor for showing the coupon popup at the bottom of the screen.
	 */
	@ViewInject(R.id.container)
	private RelativeLayout rootLayout;
	@ViewInject(R.id.lin_coupon)
	private LinearLayout couponLayout;
	/**
	 * Id of the coupon last sent to getCoupon. The code 80 success branch uses it to find which
	 * coupon's remaining count to lower.
	 */
	private long pendingCouponId;
	/**
	 * Created together with couponPopup and refreshed after a coupon is claimed.
	 */
	private CouponListAdapter popupCouponAdapter;

	// 购物车数量相关
	@ViewInject(R.id.tv_shopping_car_count)
	private TextView cartCountText;

	// 图片页码
	private int currentPicIndex;

	/**
	 * Hidden together with couponLayout and bottomLine when the good has no coupons.
	 */
	@ViewInject(R.id.view_top_line)
	private View topLine;
	@ViewInject(R.id.view_bootm_line)
	private View bottomLine;
	// 商品图文
	@ViewInject(R.id.ll_sub_view)
	private LinearLayout subViewLayout;
	// 小图
	@ViewInject(R.id.ll_small_pic)
	private LinearLayout smallPicLayout;
	// 大图
	@ViewInject(R.id.view_pager)
	private ViewPager picPager;
	// 名称
	@ViewInject(R.id.tv_good_name)
	private TextView nameText;
	// 简介
	@ViewInject(R.id.tv_good_intro)
	private TextView introText;
	// 售价
	@ViewInject(R.id.tv_good_price)
	private TextView priceText;
	// 原价
	@ViewInject(R.id.tv_good_old_price)
	private TextView oldPriceText;
	// 包邮
	@ViewInject(R.id.tv_freight_zero)
	private TextView freightZeroText;
	// 商品简介
	@ViewInject(R.id.tv_intro_detail)
	private TextView detailText;
	// 关税
	@ViewInject(R.id.tv_tax)
	private TextView taxText;
	// 运费
	@ViewInject(R.id.tv_freight)
	private TextView freightText;
	// 售出数量
	@ViewInject(R.id.tv_sell_num)
	private TextView sellNumText;

	// 用户头像
	@ViewInject(R.id.iv_header)
	private ImageView avatarImage;
	// 评价图片
	@ViewInject(R.id.iv_discuss_img)
	private ImageView discussImage;

	// 收藏
	@ViewInject(R.id.btn_collect)
	private Button collectButton;
	// 用户昵称
	@ViewInject(R.id.tv_user_name)
	private TextView userNameText;
	// 评论文字
	@ViewInject(R.id.tv_content)
	private TextView contentText;
	// 图片数量
	@ViewInject(R.id.tv_img_num)
	private TextView imgNumText;
	// 用户评论
	@ViewInject(R.id.ll_discuss)
	private LinearLayout discussContentLayout;
	// 图片frame
	@ViewInject(R.id.fl_img)
	private FrameLayout imgFrame;

	/**
	 * Anchor for the drop-down menu opened by its own click.
	 */
	@ViewInject(R.id.iv_message_more)
	private ImageView moreImage;

	// 缓存小图控件
	private ImageView[] smallPicViews;

	// 图文详情
	private ArticleView articleView;

	/**
	 * Taken from the "goodid" extra, with -1 meaning the extra was missing.
	 */
	private long goodId;
	/**
	 * Null until the detail request succeeds, so click handlers check it before use.
	 */
	private Good good;
	/**
	 * Set to the first SKU when the dialog opens and replaced on each radio change. addToCart and
	 * buyNow read it.
	 */
	private GoodSku selectedSku;

	private float[] coordinates = new float[2];
	private int counter = 0;

	// SKU选择中的购买数量记录
	private int buyQuantity = 0;

	/**
	 * Needs a valid good id. Without one it shows a toast and closes; otherwise it starts the
	 * detail request and, when logged in, the cart count request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActTitle(getString(R.string.commodity_details));

		goodId = getIntent().getLongExtra("goodid", -1L);
		if (goodId == -1L){
			showToast(getString(R.string.toast_37));
			finish();
		} else {
			// The article view is added once here. Later binds only pass it new pictures, so a
			// reload reuses it.
			articleView = new ArticleView(this);
			subViewLayout.addView(articleView);

			requestGoodDetail();

			// The cart badge is only requested when a login token exists.
			if (!TextUtils.isEmpty(InternationalApp.getInstance().getToken())){
				getShoppingCartNum();
			}
		}
	}

	/**
	 * Runs on each successful detail response: the first load and every reload after the countdown
	 * ends. A null good closes the page.
	 */
	private void bindGoodData(){
		if (good == null){
			finish();
			return;
		}

		setupPicPager();

		if (good.isHasCollect()){
			collectButton.setText(getString(R.string.have_been_collected));
			collectButton.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.add2collect_sel, 0, 0);
		}else{
			collectButton.setText(getString(R.string.collection));
			collectButton.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.add2collect, 0, 0);
		}

		nameText.setText(good.getItem().getName());
		introText.setText(good.getItem().getTitle());
		detailText.setText(good.getItem().getDescription());

		// Prices arrive in cents, so a sell price of 12990 is formatted from 129.9.
		priceText.setText("" + FormatUtils.formatPrice(good.getItem().getSellPrice() / 100.0));
		oldPriceText.setText("¥" + FormatUtils.formatPrice(good.getItem().getMarketPrice() / 100.0));
		// The market price is drawn struck through to mark it as the old price.
		oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		freightZeroText.setText(good.getItem().getHuiTag());
		taxText.setText("" + FormatUtils.formatPrice(good.getTaxPrice() / 100.0));
		freightText.setText("" + FormatUtils.formatPrice(good.getFreightPrice() / 100.0));
		sellNumText.setText(getString(R.string.sold) + good.getItem().getVirtualNum() + getString(R.string.piece));

		// Article pictures are set only for a non-empty list. An empty or missing list leaves the
		// view unchanged.
		if (good.getItemArticle() != null && good.getItemArticle().getContextPics() != null && good.getItemArticle().getContextPics().size() > 0){
			articleView.setPics(good.getItemArticle().getContextPics());
		}

		// Only one comment is shown here. The full list opens from rl_all_discuss.
		if (good.getComment() != null){
			discussLayout.setVisibility(View.VISIBLE);
			discussContentLayout.setVisibility(View.VISIBLE);

			userNameText.setText(good.getComment().getUserName());
			contentText.setText(good.getComment().getContent());

			Glide.with(this).load(good.getComment().getUserAvatar()).transform(new CircleTransform(this)).placeholder(R.mipmap.icon_default_01).error(R.mipmap.icon_default_01).into(avatarImage);

			// The picture frame appears only when the comment is flagged as having pictures and
			// the list is non-empty. It shows the count and loads just the first picture.
			if (good.getComment().isHasPic() && good.getComment().getPicUrls() != null && good.getComment().getPicUrls().size() > 0){
				imgFrame.setVisibility(View.VISIBLE);
				imgNumText.setText(good.getComment().getPicUrls().size() + getString(R.string.toast_43));
				ImageLoaderUtil.loadImageNoCircle(discussImage, good.getComment().getPicUrls().get(0));
			}
		}else{
			discussLayout.setVisibility(View.GONE);
		}

		// 限时秒杀
		restTimeLayout.setVisibility(View.GONE);
		long nowTime = System.currentTimeMillis();
		// The countdown shows only when the end time is still ahead and falls on today's date. For
		// example, an end of 18:00 at 17:30 gives 1,800,000 ms, shown as 00:30:00.
		if (good.getEndTime() > nowTime && DateUtil.isSameDay(good.getEndTime(), nowTime)){
			String text = getString(R.string.rest_time_before_end);
			restTimeToast.setText(text);

			restTimeLeft = good.getEndTime() - nowTime;
			countDownTimer = new RestCountDownTimer(restTimeLeft, 1000L);
			updateTimerText(restTimeLeft);
			countDownTimer.start();

			restTimeLayout.setVisibility(View.VISIBLE);
		}

		// Runs after the server-based countdown, so a countdown from the intent extra replaces
		// that timer.
		updateActionButtons();

		// 可领取券
		setupCouponList();

	}

	/**
	 * Coupon labels scroll horizontally, and tapping any label opens the same full coupon popup.
	 * With no coupons, the row and both divider lines are hidden.
	 */
	private void setupCouponList(){
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		couponRecycler.setLayoutManager(linearLayoutManager);
		if (good != null && good.getCouponList() != null && good.getCouponList().size() != 0){
			CouponLabelAdapter adapter = new CouponLabelAdapter(this, good.getCouponList());
			adapter.setOnItemClickListener(new ItemClickCallback() {
				@Override
				public void onItemClick(View view, int position) {
					showCouponPopup();
				}
			});
			couponRecycler.setAdapter(adapter);
		}else{
			topLine.setVisibility(View.GONE);
			couponLayout.setVisibility(View.GONE);
			bottomLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Decides which bottom buttons show. With no rest-time extra and an enabled good, the buttons
	 * keep the visibility they already have.
	 */
	private void updateActionButtons() {
		// 根据商品状态设置按钮
		// 限时秒杀
		restTimeLeft = getIntent().getLongExtra(ExtraKeys.restTimeKey, 0L);
		// The time passed in counts from the tap that opened the page: it is used once, and a reload
		// at its end binds from the server's data alone.
		getIntent().removeExtra(ExtraKeys.restTimeKey);
		long endTime = getIntent().getLongExtra(ExtraKeys.endTimeKey, 0L);		// 该秒杀活动的结束时间
		String price = getIntent().getStringExtra(ExtraKeys.priceDetailKey);
		// On the first bind the sale state comes from the intent extras, not from the server data.
		// An end time on today's date means the sale is running and buying is allowed; any other
		// date means it has not started yet.
		if (restTimeLeft > 0L){
			String text;
			if (DateUtil.isSameDay(endTime, System.currentTimeMillis())){
				text = getString(R.string.rest_time_before_end);
				addToCartButton.setVisibility(View.VISIBLE);
				buyButton.setVisibility(View.VISIBLE);
				unstartButton.setVisibility(View.GONE);
			}else{
				text = getString(R.string.rest_time_before_start);
				addToCartButton.setVisibility(View.GONE);
				buyButton.setVisibility(View.GONE);
				unstartButton.setVisibility(View.VISIBLE);
			}
			restTimeToast.setText(text);

			if (!TextUtils.isEmpty(price)){
				priceText.setText(price);
			}

			// Cancelled first so two timers do not both tick into the same hour, minute and second
			// text views.
			if(countDownTimer != null){
				countDownTimer.cancel();
			}
			countDownTimer = new RestCountDownTimer(restTimeLeft, 1000L);
			updateTimerText(restTimeLeft);
			restTimeLayout.setVisibility(View.VISIBLE);
			countDownTimer.start();
		}

		// 商品下架
		if (!good.getItem().isEnabled()){
			addToCartButton.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
			unstartButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the large picture pager and a thumbnail strip that stay in step. Tapping a thumbnail
	 * moves the pager, and changing pages moves the highlight.
	 */
	private void setupPicPager() {
		// 设置图片宽度
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		// The pager height is set to the screen width, so each picture area is square.
		ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width);
		picPager.setLayoutParams(layoutParams);
		// 设置图片url
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), good.getItem().getPicUrls());
		picPager.setAdapter(mAdapter);

		// A reload (when the countdown ends) binds again: the old thumbnails go first.
		smallPicLayout.removeAllViews();
		if (good.getItem().getPicUrls() != null){
			// One thumbnail per picture URL. The array is rebuilt on every bind, and the page
			// listener indexes it by pager position.
			smallPicViews = new ImageView[good.getItem().getPicUrls().size()];
			for (int i=0; i < good.getItem().getPicUrls().size(); i++){
				String url = good.getItem().getPicUrls().get(i);

				smallPicViews[i] = new ImageView(this);
				// Each thumbnail is 42dp square with a 10dp right gap. The 1dp padding lets the
				// background show as a border, selected for index 0 only.
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(FormatUtils.dip2px(this,42), FormatUtils.dip2px(this,42));
				ll.rightMargin = FormatUtils.dip2px(this,10);
				smallPicViews[i].setLayoutParams(ll);
				if (i == 0){
					smallPicViews[i].setBackgroundResource(R.drawable.good_detail_pic_bg_sel);
				}else{
					smallPicViews[i].setBackgroundResource(R.drawable.good_detail_pic_bg);
				}
				int padding = FormatUtils.dip2px(this,1);
				smallPicViews[i].setPadding(padding, padding, padding, padding);
				smallPicLayout.addView(smallPicViews[i]);
				ImageLoaderUtil.loadImageNoCircle(smallPicViews[i], url);

				// The loop index is copied into a final local because the click listener captures
				// it.
				final int finalI = i;
				smallPicViews[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						picPager.setCurrentItem(finalI);
					}
				});
			}
		}

		// 选中图片变化监听; the listener of an earlier bind (a reload) goes first
		picPager.clearOnPageChangeListeners();
		picPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Every thumbnail is reset to the plain background before the selected one is
				// marked, so only one is highlighted at a time.
				for (ImageView view : smallPicViews){
					view.setBackgroundResource(R.drawable.good_detail_pic_bg);
				}
				smallPicViews[position].setBackgroundResource(R.drawable.good_detail_pic_bg_sel);
				currentPicIndex = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Releases the article view and stops the timer before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (articleView != null){
			articleView.release();
		}

		if (countDownTimer != null){
			countDownTimer.cancel();
		}
		countDownTimer = null;

		super.onDestroy();
	}

	/**
	 * A tap on the coupon row opens the same popup as tapping a label.
	 */
	@Event(R.id.lin_coupon)
	private void onlin_couponClick(View v){
		showCouponPopup();
	}

	@Event(R.id.btn_kf)
	private void onbtn_kfClick(View v){
		// Before the detail has come there is no good to ask about.
		if (good != null && isLogin()){
			// The "back" string is passed as the chat screen title.
			String title = getString(R.string.back);
			// The consult source carries an empty URI, the service title and the good's name. The
			// product card attached below sends the name, the price in yuan and the first picture,
			// if any.
			ConsultSource source = new ConsultSource("", getString(R.string.hbg_customer_service), good.getItem().getName());

			ProductDetail.Builder pb = new ProductDetail.Builder();
			pb.setDesc(good.getItem().getName());
			pb.setNote("￥" + FormatUtils.formatPrice(good.getItem().getSellPrice()/100.0));
			pb.setTitle(getString(R.string.hbg_customer_service));
			pb.setShow(1);	// 是否发送商品
			if (good.getItem().getPicUrls() != null && !good.getItem().getPicUrls().isEmpty()){
				pb.setPicture(good.getItem().getPicUrls().get(0));
			}
			pb.setAlwaysSend(true);	// 每次都发送商品
			source.productDetail = pb.create();
			Unicorn.openServiceActivity(this, title, source);
		}
	}

	/**
	 * Shares the name, description, first picture (an empty string when there is none) and a web
	 * link built from the base URL and the good's item id.
	 */
	@Event(R.id.iv_shared)
	private void oniv_sharedClick(View v){
		if (good != null){
			String imgUrl = "";
			if (good.getItem().getPicUrls() != null && !good.getItem().getPicUrls().isEmpty()){
				imgUrl = good.getItem().getPicUrls().get(0);
			}
			ShareUtil.showShare(this, good.getItem().getName(), good.getItem().getDescription(), imgUrl, ApiUrls.baseUrl + "htdocs/wap/itemdetail/shop_detail.html?id=" + good.getItem().getId());
		}
	}

	/**
	 * Requires a loaded good and a login. The server reply, handled under code 28, decides the
	 * button's final state.
	 */
	@Event(R.id.btn_collect)
	private void onbtn_collectClick(View v){
		if (good != null && isLogin()){
			collectGood();
		}
	}

	/**
	 * A new menu popup is built on every tap and shown 15dp higher than the plain drop-down
	 * position. Home and My set the main tab index before goHome; Messages opens the notification
	 * list.
	 */
	@Event(R.id.iv_message_more)
	private void oniv_message_moreClick(View v){
		View popupView = LayoutInflater.from(GoodDetailActivity.this).inflate(R.layout.view_pop_home_info, null);
		popupView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout ll_message= (LinearLayout) popupView.findViewById(R.id.ll_message);
		LinearLayout ll_home= (LinearLayout) popupView.findViewById(R.id.ll_home);
		LinearLayout ll_my= (LinearLayout) popupView.findViewById(R.id.ll_my);
		final PopupWindow window = new PopupWindow(popupView, ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.update();  //刷新状态
		window.showAsDropDown(moreImage , 0, -DensityUtil.dip2px(GoodDetailActivity.this,15));
		ll_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GoodDetailActivity.this, NotificationActivity.class));
				window.dismiss();
			}
		});
		ll_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				MainActivity.need2TabIndex = 0;
				goHome();
			}
		});
		ll_my.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				MainActivity.need2TabIndex = 3;
				goHome();
			}
		});
	}

	/**
	 * Both branches open the dialog in add-to-cart mode. showSkuDialog itself resets selectedSku
	 * to the first SKU.
	 */
	@Event(R.id.btn_add2cart)
	private void onbtn_add2cartClick(View v){
		if (good != null && isLogin()){
			if (good.getItem().getSkuCode1()!=null && good.getItem().getSkuCode1().equals("nosku")){
				selectedSku=good.getSkuList().get(0);
				showSkuDialog(1);
			}else{
				showSkuDialog(1);
			}
		}
	}

	// flag: 1 加入购物车, 2 立即购买
	private void showSkuDialog(final int flag){
		// A fresh dialog is built on every call, so its radio group and listeners never carry over
		// between openings.
		final Dialog dialog=new Dialog(this,R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_add2cart);
		Button btnConfirm=(Button)dialog.findViewById(R.id.btn_confirm);
		ImageView ivClose=(ImageView)dialog.findViewById(R.id.iv_close);
		final ImageView iv_pic= (ImageView) dialog.findViewById(R.id.iv_pic);
		final TextView tv_good_price= (TextView) dialog.findViewById(R.id.tv_good_price);
		final TextView tv_storage_num= (TextView) dialog.findViewById(R.id.tv_storage_num);
		final TextView tv_chosed= (TextView) dialog.findViewById(R.id.tv_chosed);
		TextView tv_sku_name= (TextView) dialog.findViewById(R.id.tv_sku_name);
		ImageView iv_add= (ImageView) dialog.findViewById(R.id.iv_add);
		final TextView tv_num= (TextView) dialog.findViewById(R.id.tv_num);
		ImageView iv_minus= (ImageView) dialog.findViewById(R.id.iv_minus);
		LinearLayout layout_extra= (LinearLayout) dialog.findViewById(R.id.layout_extra);
		RelativeLayout layout= (RelativeLayout) dialog.findViewById(R.id.rl_num);

		// The quantity starts at 1 each time the dialog opens.
		buyQuantity = 1;

		if (good != null){
			final List<GoodSku> goodSkus = good.getSkuList();
			// With no SKUs, only a toast is shown and the dialog never opens.
			if (goodSkus != null && goodSkus.size()!=0){
				selectedSku=goodSkus.get(0);
				ImageLoaderUtil.loadImageNoCircle(iv_pic,selectedSku.getPicUrl());
				tv_good_price.setText(""+ FormatUtils.formatPrice(selectedSku.getSellPrice()/ 100.0));
				tv_storage_num.setText(getString(R.string.toast_45)+selectedSku.getStorageNum());
				// For a good without specifications, the attribute label and a fixed "chosen" text
				// are shown instead of the SKU's own value.
				if ("nosku".equals(good.getItem().getSkuCode1())){
					tv_sku_name.setText(getString(R.string.attribute));
					tv_chosed.setText(getString(R.string.toast_44));
				}else{
					tv_sku_name.setText(""+good.getItem().getSkuCode1());
					tv_chosed.setText("已选："+selectedSku.getSkuValue());
				}
				final FlowRadioGroup flowRadioGroup = new FlowRadioGroup(this);
				LinearLayout.LayoutParams groupParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				flowRadioGroup.setLayoutParams(groupParams);
				flowRadioGroup.setOrientation(FlowRadioGroup.HORIZONTAL);
				layout_extra.addView(flowRadioGroup);
				for (int i = 0; i < goodSkus.size(); i++) {
					final GoodSku spec = goodSkus.get(i);
					// Only SKUs with a non-empty value get a button. Each button id is its list
					// index, so checkedId maps straight back into goodSkus.
					if (!TextUtils.isEmpty(spec.getSkuValue())) {
						final RadioButton rb = new RadioButton(this);
						rb.setId(i);
						rb.setTextColor(getResources().getColorStateList(R.color.spec_tb_text));
						// The default radio circle is removed so only the spec_tb_bg background
						// marks the choice.
						rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
						if (spec.getSkuValue().equals("nosku")) {
							rb.setText(getString(R.string.uniform_specification));
						} else {
							rb.setText(spec.getSkuValue());
						}
						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, FormatUtils.dip2px(this,40));
						params.setMargins(0, FormatUtils.dip2px(this,10), FormatUtils.dip2px(this,10), 0);
						rb.setLayoutParams(params);
						rb.setBackgroundResource(R.drawable.spec_tb_bg);
						rb.setButtonDrawable(null);
						int padding = FormatUtils.dip2px(this,10);
						rb.setPadding(padding, padding, padding, padding);
						// The first SKU is pre-checked to match selectedSku, which was set to
						// index 0 above.
						if (i == 0) {
							rb.setChecked(true);
						}
						flowRadioGroup.addView(rb);
					}
				}

				flowRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The id is checked against the list size before it is used as an index.
						if (checkedId  < goodSkus.size()){
							selectedSku=goodSkus.get(checkedId);
							ImageLoaderUtil.loadImageNoCircle(iv_pic,selectedSku.getPicUrl());
							tv_good_price.setText(""+ FormatUtils.formatPrice(selectedSku.getSellPrice() / 100.0));
							tv_storage_num.setText(getString(R.string.toast_45)+selectedSku.getStorageNum());
							tv_chosed.setText("已选："+selectedSku.getSkuValue());
						}
					}
				});

				iv_minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The quantity never goes below 1.
						if (buyQuantity > 1){
							buyQuantity--;
							tv_num.setText("" + buyQuantity);
						}
					}
				});

				iv_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The quantity stops at the selected SKU's stock. With stock 3 and
						// quantity 3, a tap shows a toast and the count stays 3.
						if (buyQuantity >= selectedSku.getStorageNum()){
							ToastUtil.showShortToast(GoodDetailActivity.this, getString(R.string.toast_04));
						}
						else {
							buyQuantity++;
							tv_num.setText("" + buyQuantity);
						}
					}
				});
				// Confirm runs add-to-cart for flag 1 or buy-now for flag 2, then closes the
				// dialog.
				btnConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if (flag==1){
							addToCart(buyQuantity);
						}else if (flag==2){
							buyNow(buyQuantity);
						}
						dialog.dismiss();
					}
				});

				ivClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				dialog.show();

				// After show, the dialog window is widened to the display width and pinned to the
				// bottom.
				Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.width = display.getWidth();
				lp.gravity = Gravity.BOTTOM;
				dialog.getWindow().setAttributes(lp);
			}else{
				ToastUtil.showShortToast(this, getString(R.string.toast_06));
			}

		}
	}

	/**
	 * Only a login is checked here. showSkuDialog does nothing when the good has not loaded.
	 */
	@Event(R.id.btn_buy)
	private void onbtn_buyClick(View v){
		if (isLogin()){
			showSkuDialog(2);
		}
	}

	/**
	 * Opens the full comment list, passing goodId as "itemId".
	 */
	@Event(R.id.rl_all_discuss)
	private void onrl_all_discussClick(View v){
		Intent intent = new Intent(this, GoodDiscussActivity.class);
		intent.putExtra("itemId", goodId);
		startActivity(intent);
	}

	/**
	 * Opens the main screen on tab 2.
	 */
	@Event(R.id.rel_shopping_car)
	private void onrel_shopping_carView(View v){
		MainActivity.need2TabIndex = 2;
		goHome();
	}

	/**
	 * Uses code 8. On failure, handleError closes the page.
	 */
	private void requestGoodDetail(){
		Map<String, Object> map = new HashMap<>();
		map.put(RequestKeys.idKey, goodId);
		doPost(ApiUrls.itemDetailUrl, map, 8);
	}

	/**
	 * Sends the selected SKU's id and the quantity under code 9. Success shows the server message
	 * and refreshes the cart badge.
	 */
	private void addToCart(int buynum){
		Map<String, Object> map = new HashMap<>();
		map.put(RequestKeys.itemSkuIdKey, selectedSku.getId());
		map.put(RequestKeys.amountKey, buynum);
		doPost(ApiUrls.cartSaveUrl, map, 9);
	}

	/**
	 * Uses code 28.
	 */
	private void collectGood(){
		Map<String, Object> map = new HashMap<>();
		map.put(RequestKeys.itemIdKey, good.getItem().getId());
		doPost(ApiUrls.collectSaveUrl, map, 28);
	}

	/**
	 * Opens the order confirmation page with a one-entry list holding the SKU id, quantity and
	 * sell price in cents, passed as the serializable "buylist" extra.
	 */
	private void buyNow(int buynum){
		// 购买确认页
		Intent intent = new Intent(this, BuyConfirmActivity.class);
		// The quantity is stored on the SKU, then read back into the map.
		selectedSku.setBuynum(buynum);
		ArrayList<Map<String, Object>> buylist = new ArrayList<>();
		Map<String, Object> buyItem = new HashMap<>();
		buyItem.put(RequestKeys.skuIdKey, selectedSku.getId());
		buyItem.put(RequestKeys.amountKey, selectedSku.getBuynum());
		buyItem.put(RequestKeys.priceKey, selectedSku.getSellPrice());
		buylist.add(buyItem);
		intent.putExtra("buylist", buylist);
		startActivity(intent);
	}
	//获取优惠券
	 public void getCoupon(long couponID){
		pendingCouponId = couponID;
		Map<String, Object> map = new HashMap<>();
		map.put(RequestKeys.couponIdKey, couponID);
		doPost(ApiUrls.activityCouponUrl, map, 80);
	}
	/**
	 * Uses code 72. Its result drives the cart badge.
	 */
	public void getShoppingCartNum(){
		Map<String, Object> map = new HashMap<>();
		doPost(ApiUrls.cartCountUrl, map, 72, false);
	}

	/**
	 * Routes each reply by the code its request used: 8 detail, 9 add to cart, 28 collect, 80
	 * claim coupon, 72 cart count.
	 */
	@Override
	protected void handleSuccess(int requestCode, String result) {
		super.handleSuccess(requestCode, result);
		if (requestCode == 8){
			// A reply without an object leaves good null, and bindGoodData then closes the page.
			RespData<Good> respData = JSON.parseObject(result, new TypeReference<RespData<Good>>(){});
			good = respData.getObj();
			bindGoodData();
		} else if (requestCode == 9){
			RespData<Object> respData = JSON.parseObject(result, new TypeReference<RespData<Object>>(){});
			showToast(respData.getMsg());
			getShoppingCartNum();
		} else if (requestCode == 28){
			RespData<Object> respData = JSON.parseObject(result, new TypeReference<RespData<Object>>(){});
			showToast(respData.getMsg());
			// The button is first set to collected; the check below puts it back when the reply's
			// object is false.
			collectButton.setText(getString(R.string.have_been_collected));
			collectButton.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.add2collect_sel, 0, 0);
			// Saving a collected good again un-collects it (obj false): the button goes back.
			if (Boolean.FALSE.equals(respData.getObj())) {
				collectButton.setText(getString(R.string.collection));
				collectButton.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.add2collect, 0, 0);
			}
		} else if (requestCode == 80){
			// The matching coupon's remaining claims drop by one, from 2 to 1 for example, but
			// never below 0. The popup list is then redrawn.
			ToastUtil.showShortToast(this, getString(R.string.receive_successful));
			for (Coupon coupon : good.getCouponList()){
				if (coupon.getId() == pendingCouponId){
					if (coupon.getCanReceiveNum() >= 1){
						coupon.setCanReceiveNum(coupon.getCanReceiveNum() - 1);
						popupCouponAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		} else if (requestCode == 72){
			RespData<Integer> respData = JSON.parseObject(result, new TypeReference<RespData<Integer>>(){});
			// A positive count shows the badge with that number, and 0 hides it.
			if (respData.getObj() > 0){
				cartCountText.setText(String.valueOf(respData.getObj()));
				cartCountText.setVisibility(View.VISIBLE);
			}else{
				cartCountText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only a failed detail request closes the page. Other failures only get the base class
	 * handling.
	 */
	@Override
	protected void handleError(int requestCode, String errorMsg) {
		super.handleError(requestCode, errorMsg);
		if (requestCode == 8){
			// 商品获取发生错误，关闭当前页面
			finish();
		}
	}

	/**
	 * Ticks every second to refresh the time text. On finish it hides the countdown and reloads
	 * the detail, so the page rebinds with the server's new state.
	 */
	class RestCountDownTimer extends CountDownTimer {
		public RestCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			restTimeLayout.setVisibility(View.GONE);
			requestGoodDetail();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			updateTimerText(millisUntilFinished);
		}
	}

	/**
	 * Converts milliseconds to whole seconds, then splits them. For example, 3,725,000 ms gives
	 * 3725 s, which is 1 h, 2 min and 5 s, shown as 01, 02, 05.
	 */
	private void updateTimerText(long restTime){
		long time = restTime / 1000L;
		int hour = toHours(time);
		int min = toMinutes(time);
		int sec = toSeconds(time);
		LogUtil.d("hour: " + hour + "min:" + min + "sec: " + sec);

		// Values below 10 get a leading zero, so every field shows two digits.
		hourText.setText(hour < 10 ? "0" + hour : "" + hour);
		minuteText.setText(min < 10 ? "0" + min : "" + min);
		secondText.setText(sec < 10 ? "0" + sec : "" + sec);
	}

	/**
	 * Whole hours in a count of seconds; 3725 gives 1.
	 */
	private int toHours(long restTime){
		return (int)Math.floor(restTime / (3600L));
	}

	private int toMinutes(long restTime){
		// Minutes from what remains after whole hours; 3725 minus 3600 is 125, which gives 2.
		return (int)Math.floor((restTime - toHours(restTime) * 3600) / (60L));
	}

	private int toSeconds(long restTime){
		// Seconds left after hours and minutes; 3725 minus 3600 minus 120 is 5.
		return (int)Math.floor(restTime - toHours(restTime) * 3600 - toMinutes(restTime) * 60);
	}


	/**
	 * Each page becomes an image fragment that receives its own URL, the whole list and its
	 * position. A null list gives zero pages.
	 */
	private class ImagePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
		public List<String> imageUrls;

		public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
			super(fm);
			this.imageUrls = fileList;
		}

		@Override
		public int getCount() {
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = imageUrls.get(position);
			return GoodImageFragment.newInstance(url, imageUrls, position);
		}
	}

	/**
	 * The popup is built once, covers the screen, and closes on a tap on its rest area or its
	 * close text. Its list adapter is set only when the good has loaded.
	 */
	private void showCouponPopup(){
		if (couponPopup == null) {
			View popupView = LayoutInflater.from(this).inflate(R.layout.pop_coupon, null);
			RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerView);
			TextView tv_close = (TextView) popupView.findViewById(R.id.tv_close);
			LinearLayout lin_rest = (LinearLayout) popupView.findViewById(R.id.lin_rest);
			couponPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			couponPopup.setFocusable(true);
			couponPopup.setOutsideTouchable(true);
			lin_rest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (couponPopup != null && couponPopup.isShowing()) {
						couponPopup.dismiss();
					}
				}
			});
			if (good != null) {
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
				linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				recyclerView.setLayoutManager(linearLayoutManager);
				popupCouponAdapter = new CouponListAdapter(this, good.getCouponList());
				recyclerView.setAdapter(popupCouponAdapter);
			}
			tv_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (couponPopup != null && couponPopup.isShowing()) {
						couponPopup.dismiss();
					}
				}
			});
		}
		// Runs on every call, so reopening shows the same popup again at the bottom of the root
		// layout.
		couponPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
	}

}
