/*
 * Shows a two-level browser of GoodType entries: a ListView of top-level entries, and a container
 * rebuilt with the selected entry's nested list, each child shown as a title with an optional
 * three-column grid of its own children. The host MainActivity is asked for the list when the view
 * is created and again each time the fragment is shown after being hidden. onGoodTypesLoaded
 * parses the JSON response into the shared goodTypes list and selects the first entry. Tapping a
 * top-level entry moves the check flag and re-renders the container, and tapping a grid cell opens
 * GoodTypeDetailActivity with that cell's id and name. The search view opens SearchActivity, and
 * the more button shows a popup that opens notifications or switches the host's fragment.
 */
package com.ixtetia.international.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.GoodType;
import com.ixtetia.international.common.BaseNetFragment;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.adapter.GoodTypeBigAdapter;
import com.ixtetia.international.ui.adapter.GoodTypeSmallAdapter;
import com.ixtetia.international.ui.act.GoodTypeDetailActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.NotificationActivity;
import com.ixtetia.international.ui.act.SearchActivity;
import com.ixtetia.international.ui.widget.WrapGridLayoutManager;
import com.ixtetia.international.pay.DensityUtil;
import com.taldetor.basezkkj.bean.RespData;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 分类
 */
@ContentView(R.layout.fragment_second)
public class GoodTypeFragment extends BaseNetFragment {

    /**
     * Host activity cast from getActivity(), so this fragment only works inside MainActivity;
     * every list request and fragment switch goes through it.
     */
    private MainActivity activity;

    @ViewInject(R.id.type_list)
    private ListView typeList;

    @ViewInject(R.id.iv_message_more)
    private ImageView moreButton;

    private GoodTypeBigAdapter adapter;
    /**
     * Created once in setupTypeList and afterwards only cleared and refilled in place, with the
     * adapter notified after each change.
     */
    private List<GoodType> goodTypes;

    /**
     * Holds the views for whichever top-level entry is selected; renderSubCategories empties it
     * before each rebuild.
     */
    @ViewInject(R.id.ll_type_small_list)
    private LinearLayout subCategoryContainer;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This has to come before setupTypeList, which passes activity to the adapter.
        activity = (MainActivity) getActivity();
        setupTypeList();

        activity.getGoodTypeList();
    }

    @Event(value = R.id.tv_search)
    private void ontv_searchClick(View view) {
        startActivity(new Intent(activity, SearchActivity.class));
    }

    private void setupTypeList() {
        goodTypes = new ArrayList<>();
        adapter = new GoodTypeBigAdapter(activity, goodTypes);
        typeList.setAdapter(adapter);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: every entry is unchecked before the tapped one is checked, and
                // notifyDataSetChanged redraws the whole list so the old highlight disappears.
                for (GoodType type : goodTypes) {
                    type.setCheck(false);
                }
                goodTypes.get(position).setCheck(true);
                adapter.notifyDataSetChanged();

                renderSubCategories(goodTypes.get(position).getSubCategoryList());
            }
        });
    }

    public void onGoodTypesLoaded(String result) {
        // The TypeReference keeps the generic element type, so fastjson builds GoodType objects
        // and not plain maps.
        RespData<List<GoodType>> respData = JSON.parseObject(result, new TypeReference<RespData<List<GoodType>>>() {
        });
        // A null or empty list leaves the current entries, selection and container exactly as they
        // were.
        if (respData.getList() != null && respData.getList().size() > 0) {
            goodTypes.clear();
            goodTypes.addAll(respData.getList());

            // The first entry is selected by default and its nested list rendered, so each reload
            // from onHiddenChanged moves the selection back to the top.
            goodTypes.get(0).setCheck(true);
            adapter.notifyDataSetChanged();

            renderSubCategories(goodTypes.get(0).getSubCategoryList());
        }
    }

    private void renderSubCategories(List<GoodType> listData) {
        // Emptying first keeps repeated selections from stacking views; a null or empty list
        // leaves the container blank.
        subCategoryContainer.removeAllViews();

        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                final GoodType goodType = listData.get(i);
                // Each child gets a title view, even one with no children of its own.
                View view = LayoutInflater.from(activity).inflate(R.layout.view_goodtype_title, null);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(goodType.getName());

                subCategoryContainer.addView(view);

                // The grid is added under the title only when the child has a non-empty list of
                // its own; for example, a child with 7 entries gives three rows of 3, 3 and 1.
                if (goodType.getSubCategoryList() != null && goodType.getSubCategoryList().size() > 0) {
                    RecyclerView recyclerView = new RecyclerView(activity);
                    recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    GoodTypeSmallAdapter mAdapter = new GoodTypeSmallAdapter(activity, goodType.getSubCategoryList());

                    WrapGridLayoutManager layoutManager = new WrapGridLayoutManager(activity, 3);
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    layoutManager.setSmoothScrollbarEnabled(true);

                    // Nested scrolling is turned off, so the grid does not join in the nested
                    // scrolling of the views around it.
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent(activity, GoodTypeDetailActivity.class);
                            // goodType is captured fresh on each loop pass, so a click reads the
                            // list of the entry this grid was built for, and position indexes that
                            // same list that was handed to the adapter.
                            intent.putExtra("cateid", goodType.getSubCategoryList().get(position).getId());
                            intent.putExtra("catname", goodType.getSubCategoryList().get(position).getName());
                            startActivity(intent);
                        }
                    });
                    subCategoryContainer.addView(recyclerView);
                }
            }
        }
    }

    @Event(value = R.id.iv_message_more)
    private void oniv_message_moreClick(View view) {

        View popupView = LayoutInflater.from(activity).inflate(R.layout.view_pop_home_info, null);
        popupView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout ll_message = (LinearLayout) popupView.findViewById(R.id.ll_message);
        LinearLayout ll_home = (LinearLayout) popupView.findViewById(R.id.ll_home);
        LinearLayout ll_my = (LinearLayout) popupView.findViewById(R.id.ll_my);

        // A new popup is built on every click; focusable lets it take focus while it is shown.
        final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();

        // The negative y offset lifts the popup by dip2px(getActivity(), 15) pixels, so it
        // overlaps the lower edge of the more button.
        window.showAsDropDown(moreButton, 0, -DensityUtil.dip2px(getActivity(), 15.0F));

        ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NotificationActivity.class));
                window.dismiss();
            }
        });

        // The home and my entries dismiss the popup first and then switch the host to fragment
        // index 0 or 3.
        ll_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                activity.setCurrentFragment(0);
            }
        });

        ll_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                activity.setCurrentFragment(3);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // This runs on show and hide, not on first creation, so the list is fetched again each
        // time the fragment becomes visible; the first fetch happens in onViewCreated.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.getGoodTypeList();
        }
    }
}
