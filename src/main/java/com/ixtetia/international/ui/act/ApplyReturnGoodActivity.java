/*
 * Collects a return or refund request for the order passed in by intent. It flattens the
 * sub-orders' SKUs into a checkable list, lets the user attach up to three local photos, and then
 * posts the request. Photo paths live in imagePaths, and its size decides which of the three
 * preview frames show and whether the add button is visible. Picker results append to that list,
 * and the delete buttons remove from it and redraw the previews that moved. Submitting first
 * uploads any photos under request code 999; handleSuccess then fills uploadedUrls from the reply
 * and calls submit, which posts under code 60 and closes the screen with RESULT_OK on success.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import baseenum.EnumPermission;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.yongchun.library.view.ImageSelectorActivity;
import com.ixtetia.international.R;
import com.ixtetia.international.pay.ToastUtil;
import com.ixtetia.international.bean.Order;
import com.ixtetia.international.bean.OrderDO;
import com.ixtetia.international.bean.OrderItemSku;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.ui.adapter.BackGoodsAdapter;
import com.taldetor.basezkkj.view.MyListView;

import com.taldetor.basezkkj.utils.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_apply_return_good)
public class ApplyReturnGoodActivity extends AppBaseActivity {

    @ViewInject(R.id.rg_server_type)
    private RadioGroup serverTypeGroup;

    @ViewInject(R.id.et_content)
    private EditText contentEdit;

    @ViewInject(R.id.mylistview)
    private MyListView listView;

    @ViewInject(R.id.ll_add_img)
    private LinearLayout addImgLayout;

    @ViewInject(R.id.fl_img_1)
    private FrameLayout imgFrame1;

    @ViewInject(R.id.fl_img_2)
    private FrameLayout imgFrame2;

    @ViewInject(R.id.fl_img_3)
    private FrameLayout imgFrame3;

    @ViewInject(R.id.iv_img_1)
    private ImageView img1;

    @ViewInject(R.id.iv_img_2)
    private ImageView img2;

    @ViewInject(R.id.iv_img_3)
    private ImageView img3;

    /**
     * Set once in onCreate from the "order" extra; when it is null the activity finishes before
     * anything else reads it.
     */
    private Order order;
    /**
     * Flattened SKUs of every sub-order, handed to the adapter as the same list, so the checked
     * state and number on these objects are what submit later reads.
     */
    private List<OrderItemSku> skuList;
    private List<String> imagePaths;//选择的图片本地路径
    private List<String> uploadedUrls;//上传好的图片
    private BackGoodsAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePaths = new ArrayList<String>();
        uploadedUrls = new ArrayList<String>();
        order = (Order) getIntent().getSerializableExtra("order");
        // Without an order there is nothing to return, so loadSkus is skipped because it would
        // dereference order.
        if (order == null) {
            showToast(getString(R.string.toast_28));
            finish();
        } else {
            loadSkus();
        }


    }


    private void loadSkus() {
        List<OrderDO> orderDOs = order.getSubOrderList();
        skuList = new ArrayList<>();
        // Sub-orders whose SKU list is null or empty add nothing; for example, sub-orders with 2,
        // 0 and 1 SKUs give a list of 3.
        for (OrderDO orderDO : orderDOs) {
            if (orderDO.getSubOrderDO().getOrderItemSkuList() != null && orderDO.getSubOrderDO().getOrderItemSkuList().size() > 0) {
                skuList.addAll(orderDO.getSubOrderDO().getOrderItemSkuList());
            }
        }
        adapter = new BackGoodsAdapter(this, skuList);
        listView.setAdapter(adapter);
    }


    @Event(R.id.ll_add_img)
    private void onll_add_imgClick(View view) {

        // From Android 6.0 (M) on, storage and camera need runtime grants, so the picker opens
        // only after the permission check passes; older versions go straight to the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        } else {
            openImageSelector();
        }

    }

    @Event(R.id.iv_delete_1)
    private void oniv_delete_1Click(View view) {
        // Each delete handler removes the path at its slot, hides the frame that is now surplus
        // and redraws the previews whose paths shifted left. For example, with three photos,
        // deleting the first leaves two, so frame 3 hides and slots 1 and 2 are reloaded from the
        // former second and third paths. The add button shows again because fewer than three
        // remain.
        imagePaths.remove(0);
        if (imagePaths.size() == 0) {
            imgFrame1.setVisibility(View.GONE);
        } else if (imagePaths.size() == 1) {
            imgFrame2.setVisibility(View.GONE);
            Glide.with(this).load(new File(imagePaths.get(0))).into(img1);
        } else if (imagePaths.size() == 2) {
            imgFrame3.setVisibility(View.GONE);
            Glide.with(this).load(new File(imagePaths.get(0))).into(img1);
            Glide.with(this).load(new File(imagePaths.get(1))).into(img2);
        }
        addImgLayout.setVisibility(View.VISIBLE);
    }

    @Event(R.id.iv_delete_2)
    private void oniv_delete_2Click(View view) {
        // Removing slot 2 shifts only the third path, so img1 is left untouched.
        imagePaths.remove(1);
        if (imagePaths.size() == 1) {
            imgFrame2.setVisibility(View.GONE);
        } else if (imagePaths.size() == 2) {
            imgFrame3.setVisibility(View.GONE);
            Glide.with(this).load(new File(imagePaths.get(1))).into(img2);
        }
        addImgLayout.setVisibility(View.VISIBLE);
    }

    @Event(R.id.iv_delete_3)
    private void oniv_delete_3Click(View view) {
        // Nothing sits after the last slot, so no preview needs reloading.
        imagePaths.remove(2);
        if (imagePaths.size() == 2) {
            imgFrame3.setVisibility(View.GONE);
        }
        addImgLayout.setVisibility(View.VISIBLE);

    }


    @Event(R.id.iv_img_1)
    private void oniv_img_1Click(View view) {
        Intent intent = new Intent(this, SingleImagePreviewActivity.class);
        // The tapped slot's local path goes to the preview screen under "respath".
        intent.putExtra("respath", imagePaths.get(0));
        startActivity(intent);
    }

    @Event(R.id.iv_img_2)
    private void oniv_img_2Click(View view) {
        Intent intent = new Intent(this, SingleImagePreviewActivity.class);
        intent.putExtra("respath", imagePaths.get(1));
        startActivity(intent);
    }

    @Event(R.id.iv_img_3)
    private void oniv_img_3Click(View view) {
        Intent intent = new Intent(this, SingleImagePreviewActivity.class);
        intent.putExtra("respath", imagePaths.get(2));
        startActivity(intent);
    }


    @Event(R.id.btn_submit)
    private void onbtn_submitClick(View view) {
        // Images go up first. The upload's success handler then calls submit, so the returned URLs
        // can be sent with the request; those of an earlier try are not sent again.
        uploadedUrls.clear();
        if (imagePaths.size() > 0) {
            uploadImages(imagePaths);
        } else {
            submit();
        }
    }


    /**
     * 上传图片
     */
    private void uploadImages(List<String> files) {
        if (files == null || files.size() == 0) {
            return;
        }
        // All files go in one multipart request, each under the same files key; code 999 routes
        // the reply to the upload branch of handleSuccess.
        RequestParams params = new RequestParams(ApiUrls.batchUploadUrl);
        params.setMultipart(true);
        for (String path : files) {
            params.addBodyParameter(RequestKeys.filesKey, new File(path), "multipart/form-data");
        }
        doPost(params, 999);
    }


    /**
     * 提交申请
     */
    private void submit() {

        // The checks run in order: at least one checked SKU, then a non-empty reason. Each failure
        // shows a toast and sends nothing.
        boolean hasChecked = false;
        for (OrderItemSku sku : skuList) {
            if (sku.isChecked()) {
                hasChecked = true;
                break;
            }
        }
        if (!hasChecked) {
            showToast(getString(R.string.toast_29));
            return;
        }

        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            showToast(getString(R.string.return_reason_can_not_be_null));
            return;
        }


        Map<String, Object> params = new HashMap<>();

        // Picture URLs are included only when an upload produced some.
        if(uploadedUrls.size()>0) {
            params.put(RequestKeys.picsKey, uploadedUrls);
        }

        params.put(RequestKeys.orderNoKey, order.getOrderNo());

        String content = contentEdit.getText().toString();
        params.put(RequestKeys.reasonKey, content);

        // The checked radio button maps to return type 1 or 2; if neither is checked, no type key
        // is sent.
        if (serverTypeGroup.getCheckedRadioButtonId() == R.id.rb_tuikuantuihuo) {
            params.put(RequestKeys.returnTypeKey, 1);
        } else if (serverTypeGroup.getCheckedRadioButtonId() == R.id.rb_tuikuan) {
            params.put(RequestKeys.returnTypeKey, 2);
        }


        // Each checked SKU becomes a map of its id and quantity. A checked SKU with a number below
        // 1 aborts the whole submission with a toast, even when earlier SKUs were already added to
        // the list.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (OrderItemSku sku : skuList) {
            if (sku.isChecked()) {
                Map<String, Object> mp = new HashMap<String, Object>();
                mp.put(RequestKeys.skuIdKey, sku.getSkuId());
                if (sku.getNumber() < 1) {
                    showToast(getString(R.string.toast_01));
                    return;
                }
                mp.put(RequestKeys.quantityKey, sku.getNumber());
                list.add(mp);
            }
        }
        params.put(RequestKeys.skuListKey, list);

        // Code 60 ties the reply to the branch of handleSuccess that closes the screen.
        doPost(ApiUrls.refundsUrl, params, 60);

    }


    @Override
    protected void handleSuccess(int requestCode, String result) {
        // Only codes 999 and 60 are handled here; other codes do not reach super.handleSuccess
        // from this method.
        if (requestCode == 999) {
            super.handleSuccess(requestCode, result);
            // The upload reply is read as a JSON object whose "list" array holds URL strings.
            // These replace any earlier URLs, and submit runs only after that, so its checks
            // happen once the photos are already uploaded.
            JSONArray jsonArray = JSON.parseObject(result).getJSONArray("list");
            uploadedUrls.clear();
            for (int i = 0; i < jsonArray.size(); i++) {
                uploadedUrls.add(jsonArray.getString(i));
            }
            submit();
        } else if (requestCode == 60) {
            super.handleSuccess(requestCode, result);
            showToast(getString(R.string.application_submitted_successfully));
            // RESULT_OK tells the screen that launched this one that the request was accepted.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker adds nothing.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // The picker returns an ArrayList of paths under REQUEST_OUTPUT, and appending
                // keeps earlier picks. Since the picker was limited to 3 minus the current count,
                // the size lands between 1 and 3, and every frame up to that size is shown and
                // redrawn. At 3 the add button hides.
                case ImageSelectorActivity.REQUEST_IMAGE:
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
                    imagePaths.addAll(images);
                    if (imagePaths.size() == 1) {
                        imgFrame1.setVisibility(View.VISIBLE);
                        Glide.with(this).load(new File(imagePaths.get(0))).into(img1);
                    } else if (imagePaths.size() == 2) {
                        imgFrame1.setVisibility(View.VISIBLE);
                        imgFrame2.setVisibility(View.VISIBLE);
                        Glide.with(this).load(new File(imagePaths.get(0))).into(img1);
                        Glide.with(this).load(new File(imagePaths.get(1))).into(img2);
                    } else if (imagePaths.size() == 3) {
                        imgFrame1.setVisibility(View.VISIBLE);
                        imgFrame2.setVisibility(View.VISIBLE);
                        imgFrame3.setVisibility(View.VISIBLE);
                        Glide.with(this).load(new File(imagePaths.get(0))).into(img1);
                        Glide.with(this).load(new File(imagePaths.get(1))).into(img2);
                        Glide.with(this).load(new File(imagePaths.get(2))).into(img3);
                        addImgLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }


    private void requestPermissions() {
        // 检查存储和相机权限
        HashMap<String, String> permissions = new HashMap<>();
        permissions.put(EnumPermission.STORAGE.getPermission(), EnumPermission.STORAGE.getDescription());
        permissions.put(EnumPermission.CAMERA.getPermission(), EnumPermission.CAMERA.getDescription());
        // The request code 4 passed here is the one onRequestPermissionsResult handles; a true
        // result opens the picker at once.
        if (PermissionHelper.checkPermissions(this, permissions, 4)) {
            openImageSelector();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4:
                // An interrupted request answers no results, which grants nothing.
                boolean allPermissonsHasPassed = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    // Any denied permission blocks the picker.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allPermissonsHasPassed = false;
                        break;
                    }
                }
                if (allPermissonsHasPassed) {
                    openImageSelector();
                } else {
                    ToastUtil.showLongToast(ApplyReturnGoodActivity.this,getString(R.string.permission_refused_01));
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openImageSelector() {
        // With three photos the picker stays closed; otherwise it allows at most the free slots,
        // so one photo already chosen gives a limit of 2.
        if (3 == imagePaths.size()) {
            showToast(getString(R.string.toast_30));
        } else {
            ImageSelectorActivity.start(ApplyReturnGoodActivity.this, 3 - imagePaths.size(), ImageSelectorActivity.MODE_MULTIPLE, true, true, false);
        }

    }

}
