/*
 * Lets the user write a review of one ordered item, passed in as the "orderitemsku" extra, attach
 * up to three local photos, and post it. Picked photo paths build up in imagePaths, and that list
 * drives the three preview frames. Sending first uploads all photos in one multipart request (code
 * 999) and collects the returned addresses into uploadedImages. Only then is the review posted
 * (code 59) with those addresses. On Android M and later, picking goes through a storage and
 * camera permission check whose answer arrives under code 4; a successful post returns RESULT_OK
 * and closes the screen.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import baseenum.EnumPermission;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.yongchun.library.view.ImageSelectorActivity;
import com.ixtetia.international.R;
import com.ixtetia.international.pay.ToastUtil;
import com.ixtetia.international.bean.OrderItemSku;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.common.RequestKeys;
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

/**
 * 发表评论
 */
@ContentView(R.layout.activity_send_discuss)
public class SendDiscussActivity extends AppBaseActivity {
	@ViewInject(R.id.iv_pic) private ImageView ivPic;
	/**
	 * The frames and images for slots 1 to 3 are kept in step with imagePaths by index, so frame N
	 * is shown while the list holds at least N paths.
	 */
	@ViewInject(R.id.iv_img_1) private ImageView ivImg1;
	@ViewInject(R.id.iv_img_2) private ImageView ivImg2;
	@ViewInject(R.id.iv_img_3) private ImageView ivImg3;
	@ViewInject(R.id.fl_img_1) private FrameLayout flImg1;
	@ViewInject(R.id.fl_img_2) private FrameLayout flImg2;
	@ViewInject(R.id.fl_img_3) private FrameLayout flImg3;
	@ViewInject(R.id.tv_good_name) private TextView tvGoodName;
	@ViewInject(R.id.rg_good_status) private RadioGroup rgGoodStatus;
	@ViewInject(R.id.et_content) private EditText etContent;
	@ViewInject(R.id.cb_hide_name) private CheckBox cbHideName;


	private List<String> imagePaths; // 本地图片路径
	private List<String> uploadedImages; // 上传后的图片地址
	/**
	 * The item under review; it supplies the picture and name shown at the top and the order,
	 * item, quantity and SKU values sent with the review.
	 */
	private OrderItemSku orderItemSku;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActTitle(getString(R.string.publication_evaluation));

		imagePaths = new ArrayList<>();
		uploadedImages = new ArrayList<>();

		// Without the item there is nothing to review, so the screen shows a toast and closes
		// instead of filling in the views.
		orderItemSku = (OrderItemSku) getIntent().getSerializableExtra("orderitemsku");
		if (orderItemSku == null) {
			showToast(getString(R.string.toast_68));
			finish();
		}
		else {
			showOrderInfo();
		}
	}

	private void showOrderInfo() {
		ImageLoaderUtil.loadImageNoCircle(ivPic, orderItemSku.getPicUrl());
		tvGoodName.setText(orderItemSku.getItemName());
	}

	@Event(R.id.iv_get_imgs)
	private void oniv_get_imgsClick(View view) {
		// Runtime permission prompts exist from Android M on, so older versions open the picker
		// straight away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPermissionsAndPick();
		} else {
			pickImages();
		}
	}

	@Event(R.id.iv_delete_1)
	private void oniv_delete_1Click(View view) {
		// Removing index 0 shifts the remaining paths down, so the branches below hide the last
		// frame no longer needed and reload the earlier slots from the shifted list. Example: with
		// three paths, removing the first leaves two, so frame 3 is hidden and slots 1 and 2 show
		// the former second and third photos.
		imagePaths.remove(0);
		if (imagePaths.size() == 0) {
			flImg1.setVisibility(View.GONE);
		}
		else if (imagePaths.size() == 1) {
			flImg2.setVisibility(View.GONE);
			Glide.with(this).load(new File(imagePaths.get(0))).into(ivImg1);
		}
		else if (imagePaths.size() == 2) {
			flImg3.setVisibility(View.GONE);
			Glide.with(this).load(new File(imagePaths.get(0))).into(ivImg1);
			Glide.with(this).load(new File(imagePaths.get(1))).into(ivImg2);
		}
	}


	@Event(R.id.iv_delete_2)
	private void oniv_delete_2Click(View view) {
		// Only slots from 2 onward can shift. With three paths, removing index 1 leaves two, so
		// frame 3 is hidden and slot 2 shows the former third photo; slot 1 is untouched.
		imagePaths.remove(1);
		if (imagePaths.size() == 1) {
			flImg2.setVisibility(View.GONE);
		}
		else if (imagePaths.size() == 2) {
			flImg3.setVisibility(View.GONE);
			Glide.with(this).load(new File(imagePaths.get(1))).into(ivImg2);
		}

	}

	@Event(R.id.iv_delete_3)
	private void oniv_delete_3Click(View view) {
		// The last slot has nothing after it to shift, so only its frame is hidden.
		imagePaths.remove(2);
		if (imagePaths.size() == 2) {
			flImg3.setVisibility(View.GONE);
		}
	}

	@Event(R.id.iv_img_1)
	private void oniv_img_1Click(View view) {
		// Opens the full-screen preview with the local path under "respath", which that screen
		// decodes from disk instead of loading a URL; the other two slots do the same with their
		// own index.
		Intent intent = new Intent(this, SingleImagePreviewActivity.class);
		intent.putExtra("respath",imagePaths.get(0));
		startActivity(intent);
	}

	@Event(R.id.iv_img_2)
	private void oniv_img_2Click(View view) {
		Intent intent = new Intent(this, SingleImagePreviewActivity.class);
		intent.putExtra("respath",imagePaths.get(1));
		startActivity(intent);
	}

	@Event(R.id.iv_img_3)
	private void oniv_img_3Click(View view) {
		Intent intent = new Intent(this, SingleImagePreviewActivity.class);
		intent.putExtra("respath",imagePaths.get(2));
		startActivity(intent);
	}

	@Event(R.id.btn_send)
	private void onbtn_sendClick(View view) {
		String content = etContent.getText().toString();
		// Empty text blocks sending, even when photos are attached.
		if (TextUtils.isEmpty(content)) {
			showToast(getString(R.string.toast_69));
			return;
		}
		// With images, the comment is sent only after the upload succeeds, so it carries the
		// returned addresses; those of an earlier try are not sent again.
		uploadedImages.clear();
		if (imagePaths.size() > 0) {
			// 先上传图片
			uploadImages(imagePaths);
		} else {
			// 上传评论
			submitEvaluation();
		}
	}

	/**
	 * 上传图片文件到服务器
	 */
	private void uploadImages(List<String> files) {
		// With nothing to upload, no request is made and no review is posted, because the review
		// is sent only from the upload's success branch.
		if (files == null || files.size() == 0) {
			return;
		}
		RequestParams requestParams = new RequestParams(ApiUrls.batchUploadUrl);
		requestParams.setMultipart(true);

		// Every file goes under the same form key in one request, so the server answers once for
		// the whole batch.
		for (String path : files) {
			requestParams.addBodyParameter(RequestKeys.filesKey, new File(path), "multipart/form-data");
		}

		// Code 999 routes the reply to the upload branch of handleSuccess.
		doPost(requestParams, 999);
	}


	/**
	 * 提交评论信息
	 */
	private void submitEvaluation() {
		Map<String, Object> map = new HashMap<>();
		// The image key is left out entirely when nothing was uploaded, rather than sent as an
		// empty list.
		if (uploadedImages != null && uploadedImages.size() > 0) {
			map.put(RequestKeys.imgsKey, uploadedImages);
		}
		String content = etContent.getText().toString();
		map.put(RequestKeys.contentKey,content);

		// The rating maps good to 2, normal to 1 and bad to 0; if no button is checked, no star
		// value is sent at all.
		if(rgGoodStatus.getCheckedRadioButtonId() == R.id.rb_good) {
			map.put(RequestKeys.starKey, 2);// 好评
		} else if(rgGoodStatus.getCheckedRadioButtonId() == R.id.rb_normal) {
			map.put(RequestKeys.starKey, 1);// 中等
		} else if(rgGoodStatus.getCheckedRadioButtonId() == R.id.rb_bad) {
			map.put(RequestKeys.starKey, 0);// 差评
		}

		map.put(RequestKeys.orderNoKey, orderItemSku.getOrderNo());
		map.put(RequestKeys.itemIdKey, orderItemSku.getItemId());
		map.put(RequestKeys.quantityKey, orderItemSku.getQuantity());
		map.put(RequestKeys.skuIdKey, orderItemSku.getSkuId());

		// The anonymous flag is sent as 1 when the box is checked and 0 otherwise.
		if (cbHideName.isChecked()) {
			map.put(RequestKeys.anonymousKey, 1);
		} else {
			map.put(RequestKeys.anonymousKey, 0);
		}
		// Code 59 routes the reply to the branch of handleSuccess that closes the screen.
		doPost(ApiUrls.commentSaveUrl, map, 59);
	}

	@Override
	protected void handleSuccess(int requestCode, String result) {
		// The upload reply is read as an object whose "list" array holds address strings. They are
		// appended in reply order, and then the review is posted.
		if (requestCode == 999) {
			JSONObject jsonObject = JSON.parseObject(result);
			JSONArray array = jsonObject.getJSONArray("list");
			for (int i = 0; i < array.size(); i++) {
				uploadedImages.add(array.getString(i));
			}

			// 上传评论
			submitEvaluation();
		} else if(requestCode == 59) {
			// Only the review reply runs the base class handling; the upload reply goes straight
			// on to the second request.
			super.handleSuccess(requestCode, result);
			showToast(getString(R.string.toast_70));
			//返回参数
			setResult(RESULT_OK);
			finish();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the list and the frames as they were.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				// 选择相册后的回调
				case ImageSelectorActivity.REQUEST_IMAGE:
					ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
					// New picks are appended after the existing ones, and the branch for the
					// resulting count shows every frame up to that count and reloads all of its
					// images. Example: one photo kept plus two new gives three, so all three
					// frames show paths 0, 1 and 2.
					imagePaths.addAll(images);
					if (imagePaths.size() == 1) {
						flImg1.setVisibility(View.VISIBLE);
						Glide.with(this).load(new File(imagePaths.get(0))).into(ivImg1);
					}
					else if (imagePaths.size() == 2) {

						flImg1.setVisibility(View.VISIBLE);
						flImg2.setVisibility(View.VISIBLE);
						Glide.with(this).load(new File(imagePaths.get(0))).into(ivImg1);
						Glide.with(this).load(new File(imagePaths.get(1))).into(ivImg2);
					}
					else if (imagePaths.size() == 3) {

						flImg1.setVisibility(View.VISIBLE);
						flImg2.setVisibility(View.VISIBLE);
						flImg3.setVisibility(View.VISIBLE);
						Glide.with(this).load(new File(imagePaths.get(0))).into(ivImg1);
						Glide.with(this).load(new File(imagePaths.get(1))).into(ivImg2);
						Glide.with(this).load(new File(imagePaths.get(2))).into(ivImg3);
					}
					break;
			}
		}
	}

	private void checkPermissionsAndPick() {
		HashMap<String, String> permissions = new HashMap<>();
		permissions.put(EnumPermission.STORAGE.getPermission(), EnumPermission.STORAGE.getDescription());
		permissions.put(EnumPermission.CAMERA.getPermission(), EnumPermission.CAMERA.getDescription());

		// When checkPermissions returns true the picker opens here; after a prompt, the code-4
		// branch of onRequestPermissionsResult opens it on a grant.
		if (PermissionHelper.checkPermissions(this, permissions, 4)) {
			pickImages();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case 4:
				// An interrupted request answers no results, which grants nothing.
				boolean allPermissonsHasPassed = grantResults.length > 0;
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						allPermissonsHasPassed = false;
						break;
					}
				}
				if (allPermissonsHasPassed) {
					pickImages();
				} else {
					ToastUtil.showLongToast(this, getString(R.string.permission_refused_01));
				}
				break;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// 最多选择3张图片
	private void pickImages() {
		// The count passed to the selector is the room left: with one photo already chosen it is
		// started with 2, and with three chosen a toast is shown instead.
		if (3 == imagePaths.size()) {
			showToast(getString(R.string.toast_30));
		} else {
			ImageSelectorActivity.start(this, 3 - imagePaths.size(), ImageSelectorActivity.MODE_MULTIPLE, true, true, false);
		}

	}
}
