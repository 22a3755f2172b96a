/*
 * Shows the shopping-cart tab: it flattens a server cart response grouped by warehouse into one
 * list of items, tracks which rows are selected, totals their price, and offers an edit mode for
 * deleting rows. When the cart is empty it shows a list of recommended goods instead. All server
 * requests go through the host MainActivity (cart info, quantity change, delete, recommendations).
 * The public methods loadCart, changeAmount, removeSelectedItems and loadRecommend apply results
 * to the same lists. cartItems is the list the cart adapter renders, selectedItems is rebuilt by
 * the adapter's selection callback and consumed by delete and checkout, and clickedPosition links
 * a quantity click to the later changeAmount call.
 */
package com.ixtetia.international.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.andview.refreshview.XRefreshView;
import com.ixtetia.international.R;
import com.ixtetia.international.common.BaseNetFragment;
import com.ixtetia.international.pay.ToastUtil;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.bean.ShopCart;
import com.ixtetia.international.bean.ShopCartItem;
import com.ixtetia.international.bean.ShopInfo;
import com.ixtetia.international.ui.adapter.GoodListAdapter;
import com.ixtetia.international.ui.adapter.ShopCartAdapter;
import com.ixtetia.international.ui.act.BuyConfirmActivity;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.utils.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_third)
public class ShopCartFragment extends BaseNetFragment {
    /**
     * Host activity, cast in onViewCreated; every server request in this fragment is made through
     * it.
     */
    private MainActivity activity;
    @ViewInject(R.id.list_view)
    private ListView listView;

    @ViewInject(R.id.ll_no_list)
    private LinearLayout noListLayout;
    /**
     * Title bar inside the recommend-list header, hidden by loadRecommend when there are no
     * recommendations.
     */
    private RelativeLayout titleLayout;

    @ViewInject(R.id.rl_shopcart_have)
    private RelativeLayout haveCartLayout;
    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    @ViewInject(R.id.rlv_shopcart)
    private RecyclerView cartRecyclerView;
    @ViewInject(R.id.tv_shopcart_addselect)
    private TextView selectAllText;
    @ViewInject(R.id.tv_shopcart_submit)
    private TextView submitText;
    @ViewInject(R.id.tv_shopcart_totalprice)
    private TextView totalPriceText;
    @ViewInject(R.id.tv_eidt)
    private TextView editText;
    @ViewInject(R.id.tv_shopcart_delete)
    private TextView deleteText;
    @ViewInject(R.id.ll_price)
    private LinearLayout priceLayout;

    /**
     * Flat list handed to cartAdapter once, so it is only changed in place (clear, add, remove)
     * and never reassigned; otherwise the adapter would keep rendering the old list.
     */
    private List<ShopCartItem> cartItems;
    private ShopCartAdapter cartAdapter;
    /**
     * Row whose quantity change was last requested; changeAmount adjusts this row.
     */
    private int clickedPosition;
    private boolean allSelected;//是否全选
    /**
     * Sum of amount times sell price over selected rows, in hundredths of the displayed currency
     * unit, since the label divides it by 100.
     */
    private int totalPrice;
    private List<GoodItem> goodItems;
    private GoodListAdapter goodListAdapter;
    /**
     * Rebuilt on every selection-state callback; delete and checkout read it, and
     * removeSelectedItems empties it.
     */
    private List<ShopCartItem> selectedItems = new ArrayList<ShopCartItem>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment requires a MainActivity host, or this cast throws. initRecommendList and
        // initCartView run before the first cart request because loadCart fills cartItems and
        // notifies the adapter created in initCartView.
        activity = (MainActivity) getActivity();
        initRecommendList();
        initCartView();
        activity.getShopCartInfo();
    }

    private void initCartView() {
        cartItems = new ArrayList<>();
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        cartAdapter = new ShopCartAdapter(activity, cartItems);
        cartRecyclerView.setAdapter(cartAdapter);

        cartAdapter.setOnDeleteClickListener(new ShopCartAdapter.OnDeleteClickListener() {
        });

        cartAdapter.setOnEditClickListener(new ShopCartAdapter.OnQuantityClickListener() {
            @Override
            public void onQuantityClicked(int position, boolean plus) {
                // A decrease is ignored when the amount is already 1, so this button never asks
                // for less than 1; an increase is always sent. The local amount changes only
                // later, in changeAmount.
                if (plus || cartItems.get(position).getAmount() > 1) {
                    clickedPosition = position;
                    activity.changeShopCartNum(cartItems.get(position).getId(), plus ? 1 : -1);
                }
            }
        });

        cartAdapter.setOnRefreshListener(new ShopCartAdapter.OnSelectStateListener() {
            @Override
            public void onSelectStateChanged(boolean isAllSelect) {
                // Keeps the select-all flag matching the adapter's reported state, so the next tap
                // on selectAllText flips from the correct value.
                allSelected = isAllSelect;
                if (isAllSelect) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.shopcart_selected);
                    selectAllText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                } else {
                    Drawable drawable = getResources().getDrawable(R.mipmap.shopcart_unselected);
                    selectAllText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }

                // Rows and price are recomputed from scratch. For example, a selected row with
                // amount 2 at 1500 and another with amount 1 at 999 give 3999, shown as ¥ with
                // formatPrice(39.99), and a count of 2. The count is selected rows, not units.
                int mTotalPrice = 0;//售价
                int mTotalNum = 0;
                totalPrice = 0;
                selectedItems.clear();
                for (int i = 0; i < cartItems.size(); i++) {
                    if (cartItems.get(i).isSelect()) {
                        int sellPrice = cartItems.get(i).getSellPrice();
                        mTotalPrice += cartItems.get(i).getAmount() * sellPrice;

                        mTotalNum++;
                        selectedItems.add(cartItems.get(i));
                    }
                }
                totalPrice = mTotalPrice;
                totalPriceText.setText("¥" + FormatUtils.formatPrice(mTotalPrice / 100.0));
                // The selected-row count and a closing parenthesis are appended to the settlement
                // label.
                submitText.setText(getString(R.string.settlement) + mTotalNum + ")");

            }
        });

        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both the item flag and the shop-level flag on every row, then redraws the
                // list.
                allSelected = !allSelected;
                if (allSelected) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.shopcart_selected);
                    selectAllText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    for (int i = 0; i < cartItems.size(); i++) {
                        cartItems.get(i).setSelect(true);
                        cartItems.get(i).setShopSelect(true);
                    }
                } else {
                    Drawable drawable = getResources().getDrawable(R.mipmap.shopcart_unselected);
                    selectAllText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    for (int i = 0; i < cartItems.size(); i++) {
                        cartItems.get(i).setSelect(false);
                        cartItems.get(i).setShopSelect(false);
                    }
                }
                cartAdapter.notifyDataSetChanged();
            }
        });

        // Pull-to-refresh only: load-more is disabled, horizontal moves are allowed so swipes
        // inside rows still work, and a custom GIF header is used.
        refreshView.setPinnedTime(200);
        refreshView.setPullLoadEnable(false);//设置上拉加载是否可见
        refreshView.setMoveForHorizontal(true);  // 设置滑动冲突
        refreshView.setAutoLoadMore(false);
        refreshView.setCustomHeaderView(new CustomGifHeader(activity));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                // Waits 500 ms before re-requesting the cart; loadCart or stopRefresh ends the
                // refresh animation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.getShopCartInfo();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 1000);
            }
        });
    }

    @Event(R.id.tv_eidt)
    private void ontv_eidtClick(View view) {
        // Does nothing when the cart is empty, so edit mode can't be entered with no rows.
        if (cartItems == null || cartItems.size() <= 0) return;
        if (cartAdapter == null) return;
        // Entering edit mode swaps the settle button for the delete button and hides the price
        // row. INVISIBLE keeps the row's space so the bar layout doesn't shift. Leaving edit mode
        // restores all three.
        if (!cartAdapter.isEditMode()) {//进入编辑模式
            cartAdapter.setEditMode(true);
            editText.setText(getString(R.string.complete));
            cartAdapter.notifyDataSetChanged();
            submitText.setVisibility(View.GONE);
            deleteText.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.INVISIBLE);

        } else {
            cartAdapter.setEditMode(false);
            editText.setText(getString(R.string.edit));
            cartAdapter.notifyDataSetChanged();
            submitText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.GONE);
            priceLayout.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.tv_shopcart_delete)
    private void ontv_shopcart_deleteClick(View view) {
        // With nothing selected a toast is shown. Otherwise the selected ids go to the activity,
        // and the local list is only pruned in removeSelectedItems.
        if (selectedItems == null || selectedItems.size() == 0) {
            activity.showToast(getString(R.string.toast_73));
        } else {
            List<Long> ids = new ArrayList<Long>();
            for (ShopCartItem sct : selectedItems) {
                ids.add(sct.getId());
            }
            activity.deleteShopCart(ids);
        }
    }

    @Event(R.id.tv_shopcart_submit)
    private void ontv_shopcart_submitClick(View view) {
        if (selectedItems == null || selectedItems.size() == 0) {
            activity.showToast(getString(R.string.toast_73));
        } else {
            Intent intent = new Intent(activity, BuyConfirmActivity.class);

            ArrayList<Map<String, Object>> buylist = new ArrayList<Map<String, Object>>();

            for (ShopCartItem item : selectedItems) {
                // Checkout stops at the first selected item whose amount exceeds its stock, and
                // nothing is sent; no partial order is started.
                if (item.getAmount() > item.getStorageNum()) {
                    ToastUtil.showShortToast(getActivity(), item.getItemName() + getActivity().getString(R.string.toast_13));
                    return;
                }
                // Each selected row becomes a map of skuId, amount and unit sell price. The
                // resulting ArrayList is passed as the serializable extra "buylist".
                Map<String, Object> mp = new HashMap<String, Object>();
                mp.put("skuId", item.getItemSkuId());
                mp.put("amount", item.getAmount());
                mp.put("price", item.getSellPrice());
                buylist.add(mp);
            }
            intent.putExtra("buylist", buylist);

            startActivity(intent);
        }
    }

    private void initRecommendList() {
        //适配器
        goodItems = new ArrayList<>();
        goodListAdapter = new GoodListAdapter(getActivity(), goodItems);
        listView.setAdapter(goodListAdapter);

        //设置头部
        View view = LayoutInflater.from(activity).inflate(R.layout.view_shopcart_nolist_header, null);
        // The header holds the empty-cart message, the go-shopping button and the recommendation
        // title.
        listView.addHeaderView(view);
        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
        Button btn_gogo = (Button) view.findViewById(R.id.btn_gogo);
        btn_gogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the host to tab index 1.
                activity.setCurrentFragment(1);
            }
        });

        //设置监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1) return;
                // List positions are shifted by one for the header, so position 3 opens
                // goodItems[2].
                Intent intent = new Intent(activity, GoodDetailActivity.class);
                intent.putExtra("goodid", goodItems.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Re-fetches the cart each time the tab is shown again. onResume skips hidden tabs, so
        // only the visible tab requests.
        if (!hidden) {
            activity.getShopCartInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            activity.getShopCartInfo();
        }
    }

    public void loadCart(String result) {
        // Ends the refresh animation first, whether the response has rows or not.
        refreshView.stopRefresh();
        RespData<List<ShopCart>> respData = JSON.parseObject(result, new TypeReference<RespData<List<ShopCart>>>() {
        });

        // Every item in a warehouse group gets that warehouse's id and name copied onto it. Items
        // are appended group by group, so rows of one warehouse stay adjacent for markFirstOfShop.
        if (respData.getList() != null && respData.getList().size() > 0) {
            haveCartLayout.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
            noListLayout.setVisibility(View.GONE);
            cartItems.clear();

            for (int i = 0; i < respData.getList().size(); i++) {
                ShopInfo shopInfo = respData.getList().get(i).getWarehouse();
                for (ShopCartItem shopCartItem : respData.getList().get(i).getCartItems()) {
                    shopCartItem.setShopid(shopInfo.getId());
                    shopCartItem.setShopname(shopInfo.getName());
                    cartItems.add(shopCartItem);
                }
            }
            markFirstOfShop(cartItems);
            cartAdapter.notifyDataSetChanged();
        } else {
            haveCartLayout.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            noListLayout.setVisibility(View.VISIBLE);

            // Recommendations are requested only while none are loaded, so repeated empty-cart
            // loads don't re-fetch them.
            if (goodItems == null || goodItems.size() == 0) {
                activity.getShopCartRecomend("shoppingcart_item_recomd");
            }
        }
    }

    public void stopRefresh() {
        refreshView.stopRefresh();
    }

    public void removeSelectedItems() {
        for (int i = 0; i < selectedItems.size(); i++) {
            for (int j = 0; j < cartItems.size(); j++) {
                // Matches by id and removes only the first matching row for each selected item.
                if (selectedItems.get(i).getId() == cartItems.get(j).getId()) {
                    cartItems.remove(j);
                    break;
                }
            }
        }
        selectedItems.clear();
        cartAdapter.notifyDataSetChanged();

        // The host badge shows the number of rows left, not total units, and is hidden at zero.
        if (cartItems.size() > 0) {
            activity.tv_shoppingcart_num.setText(cartItems.size() + "");
            activity.tv_shoppingcart_num.setVisibility(View.VISIBLE);
        } else {
            activity.tv_shoppingcart_num.setVisibility(View.GONE);
        }
        // An emptied cart also leaves edit mode and restores the normal button bar, so the next
        // non-empty load doesn't start in delete mode.
        if (cartItems.size() == 0) {
            haveCartLayout.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            editText.setText(getString(R.string.edit));
            submitText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.GONE);
            priceLayout.setVisibility(View.VISIBLE);
            cartAdapter.setEditMode(false);
            cartAdapter.notifyDataSetChanged();
            noListLayout.setVisibility(View.VISIBLE);

            if (goodItems == null || goodItems.size() == 0) {
                activity.getShopCartRecomend("shoppingcart_item_recomd");
            }
        }
    }

    public void changeAmount(boolean isAdd) {
        if (isAdd) {
            // Applies the ±1 to the row recorded by the last quantity click.
            cartItems.get(clickedPosition).setAmount(cartItems.get(clickedPosition).getAmount() + 1);
        } else {
            cartItems.get(clickedPosition).setAmount(cartItems.get(clickedPosition).getAmount() - 1);
        }
        cartAdapter.notifyDataSetChanged();
    }

    public void loadRecommend(String result) {
        RespData<List<GoodItem>> respData = JSON.parseObject(result, new TypeReference<RespData<List<GoodItem>>>() {
        });

        // Cleared even when the response is empty; the title bar is then hidden.
        goodItems.clear();
        if (respData.getList() != null && respData.getList().size() > 0) {
            goodItems.addAll(respData.getList());
        }
        goodListAdapter.notifyDataSetChanged();
        if (goodItems.size() == 0) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets isFirst to 1 on a row that starts a run of one shop and to 2 on a row that continues
     * it, comparing each row only with the one before it. For example, shop ids 5, 5, 7, 5 give 1,
     * 2, 1, 1. An empty list is left unchanged.
     */
    public static void markFirstOfShop(List<ShopCartItem> list){
        if(list.size()>0){
            list.get(0).setIsFirst(1);
            for(int i=1;i<list.size();i++){
                if(list.get(i).getShopid()==list.get(i-1).getShopid())
                    list.get(i).setIsFirst(2);
                else
                    list.get(i).setIsFirst(1);
            }
        }
    }
}
