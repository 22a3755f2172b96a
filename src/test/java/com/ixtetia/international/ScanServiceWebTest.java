/*
 * Robolectric tests of the QR scan screen, the customer-service entry, in-app web pages and
 * picture previews. The scan helpers drive the app's own camera path: openScan fires the preview
 * surface's callbacks so the camera opens, showCamera draws a QR code into a preview frame, and
 * pickPicture writes a QR picture into the media store and returns it as the gallery result.
 * Before each test the static camera manager, the media-player setup and the last customer-service
 * source are reset, so nothing carries over between tests. Tests that put extra data into the
 * shared server store take it out again in finally.
 */
package com.ixtetia.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.SliderLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.ImagePagerActivity;
import com.ixtetia.international.ui.act.LoginActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.MyOrderReturnDetailActivity;
import com.ixtetia.international.ui.act.MyOrdersReturnActivity;
import com.ixtetia.international.ui.act.QiyuKfActivity;
import com.ixtetia.international.ui.act.QrCodeScanActivity;
import com.ixtetia.international.ui.act.SingleImagePreviewActivity;
import com.ixtetia.international.ui.act.WebActivity;
import com.ixtetia.international.zxing.camera.CameraManager;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.List;

/** Issue 18: QR code scanning, customer service, web pages and picture previews. */
public class ScanServiceWebTest extends ShopTestBase {

    /**
     * The most recently created media player, set by the create listener so the first test can
     * check the beep.
     */
    private MediaPlayer beep;

    /** A new process: no camera manager yet, and the device plays the scan screen's beep (raw/beep, 0.3 s) as any sound. */
    @Before
    public void newProcess18() {
        // Clears the static so a camera manager from an earlier test is not reused with a released
        // camera.
        ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
        // Every media source reports a 300 ms duration and no preparation delay, so the beep can
        // be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep = player);
        // Cleared so assertions on Unicorn see only the calls made in the current test.
        Unicorn.lastSource = null;
    }

    /** The goods page link a shared goods carries, as its QR code holds it. */
    private static String goodsLink(long id) {
        return server.baseUrl() + "htdocs/wap/itemdetail.html?id=" + id;
    }

    /** From the home tab's scan button to the scan screen, its camera preview running. */
    private static QrCodeScanActivity openScan(MainActivity main) {
        click(main, R.id.iv_scan);
        QrCodeScanActivity scan = follow(main, QrCodeScanActivity.class);
        // The fake surface holder does not report creation on its own; calling each callback's
        // surfaceCreated starts the camera preview.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scan;
    }

    /** The camera sees the QR code of text in the middle of its picture. */
    private static void showCamera(String text) throws WriterException {
        // The camera is held in a private field of the camera manager, so it is read by
        // reflection.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        // An NV21 preview frame is width×height luminance bytes followed by half as many chroma
        // bytes. For 640×480 that is 460800 bytes, of which 307200 are luminance.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Centres the 120-pixel code: for 640×480, left is 260 and top is 180.
        int left = (size.width - 120) / 2, top = (size.height - 120) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Code modules become luminance 0 and everything else 255; the chroma bytes stay
                // 0, so only brightness carries the code.
                boolean dark = x >= left && x < left + 120 && y >= top && y < top + 120 && code.get(x - left, y - top);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Sends the frame through the preview callback the scan screen registered, as if the
        // camera had captured it.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Scans the code of a goods with the camera and opens its page. */
    private static GoodDetailActivity scanGoods(MainActivity main, long id) throws WriterException {
        QrCodeScanActivity scan = openScan(main);
        showCamera(goodsLink(id));
        GoodDetailActivity goods = follow(scan, GoodDetailActivity.class);
        // The expected name is read from the server's store, so the wait cannot pass on a stale
        // page.
        String name = server.store.find("goods", "id", id).getString("name");
        waitUntil("the goods page", () -> name.equals(text(goods, R.id.tv_good_name)));
        return goods;
    }

    /** The user picks, from the gallery, a picture of text's QR code (a blank one for null). */
    private static void pickPicture(QrCodeScanActivity scan, String text) throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // A null text gives an all-false 400×400 matrix, which becomes a plain white picture with
        // no code in it.
        BitMatrix code = text == null ? new BitMatrix(400) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ContentResolver resolver = scan.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "code.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The picture is stored as PNG at the inserted URI, so the scan screen reads real image
        // bytes back.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first commit hides the gallery button; its click still asks for a picture.
        scan.findViewById(R.id.ib_right).performClick();
        // The click starts a chooser whose wrapped intent asks for content; the result is then
        // sent back for that chooser.
        Intent chooser = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(scan).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void cameraScanOfGoodsCodeOpensTheGoodsWithBeepAndVibration() throws Exception {
        GoodDetailActivity goods = scanGoods(launchTo(MainActivity.class), 101);
        // The beep player has left the PREPARED state, which shows the scan went on to play it.
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(beep).getState());
        // The scan screen vibrates for 200 ms on a successful decode.
        assertEquals(200L, shadowOf((Vibrator) goods.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * Native graphics make setPixel and compress produce real pixels, which the decoder needs to
     * find a code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPicturesAreDecodedAndRouted() throws Exception {
        QrCodeScanActivity scan = openScan(launchTo(MainActivity.class));
        pickPicture(scan, null);
        // A picture with no code shows the screen's Scan failed! message.
        waitUntil("the no-code message", () -> "Scan failed!".equals(ShadowToast.getTextOfLatestToast()));

        pickPicture(scan, "HBG-2024");
        // Text that is neither a goods link nor a page link is reported with toast_07.
        waitUntil("the unknown-code message", () -> scan.getString(R.string.toast_07).equals(ShadowToast.getTextOfLatestToast()));

        String page = server.baseUrl() + "page/spring-guide?from=qr";
        pickPicture(scan, page);
        WebActivity web = follow(scan, WebActivity.class);
        assertEquals(scan.getString(R.string.activity), text(web, R.id.title));
        // The page link already has a query, so the app appends &hbg=true with an ampersand.
        assertEquals(page + "&hbg=true", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        pickPicture(scan, goodsLink(103));
        // A goods link is routed to the goods page, with the id from the link passed as goodid.
        assertEquals(103L, follow(scan, GoodDetailActivity.class).getIntent().getLongExtra("goodid", 0));
    }

    @Test
    public void scanWaitsForTheCameraPermission() {
        MainActivity main = launchTo(MainActivity.class);
        // Without the camera permission, the scan button must request it with request code 8
        // instead of opening the scan screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(main, R.id.iv_scan);
        assertEquals(8, shadowOf(main).getLastRequestedPermission().requestCode);
        // Takes off anything the click may have started, so the null check below sees only what
        // the denial handler starts.
        shadowOf(main).getNextStartedActivity();
        String[] camera = {Manifest.permission.CAMERA};
        // A denial shows permission_refused_03 and never opens the scan screen.
        main.onRequestPermissionsResult(8, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permission_refused_03), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        // Once the permission is granted, the same result callback opens the scan screen.
        main.onRequestPermissionsResult(8, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(QrCodeScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customerServiceOpensWithTheSourceItsScreenBuilds() throws Exception {
        MainActivity main = launchTo(MainActivity.class);
        click(main, R.id.btn_four);
        click(main, R.id.rl_kf);
        // While logged out, customer service sends the user to the login screen and builds no
        // source.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(Unicorn.lastSource);

        logIn();
        click(main, R.id.rl_kf);
        assertEquals("返回", Unicorn.lastTitle);
        assertEquals("海外购客服", Unicorn.lastSource.title);
        assertNull(Unicorn.lastSource.productDetail);

        // From a goods page the consultation carries the goods' card.
        JSONObject goods = server.store.find("goods", "id", 101);
        // btn_first goes back to the home tab, where the scan button that scanGoods clicks lives.
        click(main, R.id.btn_first);
        click(scanGoods(main, 101), R.id.btn_kf);
        assertEquals(goods.getString("name"), Unicorn.lastSource.custom);
        assertEquals(goods.getString("name"), Unicorn.lastSource.productDetail.desc);
        // The note is the goods' price formatted with two decimals; a stored price of 19900 shows
        // as ￥199.00.
        assertEquals("￥199.00", Unicorn.lastSource.productDetail.note);
        assertEquals(server.baseUrl() + goods.getJSONArray("picUrls").getString(0), Unicorn.lastSource.productDetail.picture);

        // A tap on the notification of a service message comes back through QiyuKfActivity.
        Unicorn.lastSource = null;
        // Simulates a tap on a service-message notification; it must route through QiyuKfActivity.
        Unicorn.openNotification(RuntimeEnvironment.getApplication());
        Activity entrance = startedActivity(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The entrance activity passes the source on and finishes right away, leaving nothing on
        // screen.
        assertTrue(entrance instanceof QiyuKfActivity && entrance.isFinishing());
        assertEquals("海外购客服", Unicorn.lastSource.title);
    }

    @Test
    public void webPagesShowWhatTheirCallerPassesUnderItsTitle() {
        MainActivity main = launchTo(MainActivity.class);
        // A home banner linking to a page opens it under the banner's name.
        JSONObject banner = server.store.find("banners", "linkType", 9);
        // The slider is waited for until it exists and is visible, since the banners arrive from
        // the server.
        waitUntil("the banners", () -> main.findViewById(R.id.slider_layout) != null
                && main.findViewById(R.id.slider_layout).getVisibility() == View.VISIBLE);
        SliderLayout slider = main.findViewById(R.id.slider_layout);
        // Moves the slider to position 1 before clicking the current slide.
        slider.setCurrentPosition(1);
        slider.getCurrentSlider().getView().performClick();
        WebActivity web = follow(main, WebActivity.class);
        assertEquals(banner.getString("name"), text(web, R.id.title));
        // The banner's linkArgs are resolved against the server's base URL to form the loaded
        // address.
        assertEquals(server.baseUrl() + banner.getString("linkArgs"), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // About us: the page the server names for it.
        click(main, R.id.btn_four);
        click(main, R.id.rl_about_us);
        WebActivity about = follow(main, WebActivity.class);
        assertEquals("关于海外购", text(about, R.id.title));
        // The about page's address comes from the server and is resolved against its base URL.
        assertEquals(server.baseUrl() + "page/about", shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void goodsPicturesOpenInAPagerThatSwipes() throws Exception {
        GoodDetailActivity goods = scanGoods(launchTo(MainActivity.class), 101);
        ViewPager pictures = goods.findViewById(R.id.view_pager);
        pictures.getChildAt(0).performClick();
        ImagePagerActivity pager = follow(goods, ImagePagerActivity.class);
        TextView indicator = pager.findViewById(R.id.indicator);
        // Goods 101 has two pictures, so the pager indicator starts at 1/2.
        assertEquals("1/2", indicator.getText().toString());
        waitUntil("the first picture", () -> isServerPicture(pager.findViewById(R.id.pager)));

        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
        waitUntil("the second page", () -> "2/2".equals(indicator.getText().toString()));
        // The back button in the photo header finishes the pager.
        click(pager, R.id.header_bar_photo_back);
        assertTrue(pager.isFinishing());
    }

    /** Whether the picture under root has loaded: the server's 1x1 picture, not the 48 px failure image. */
    private static boolean isServerPicture(View root) {
        ImageView picture = root.findViewById(R.id.image);
        // A 1-pixel intrinsic width tells the server's picture apart from the 48-pixel failure
        // image; the hidden loading view shows loading has ended.
        return root.findViewById(R.id.loading).getVisibility() == View.GONE && picture.getDrawable().getIntrinsicWidth() == 1;
    }

    @Test
    public void returnPicturesOpenInThePreview() {
        // An after-sale request of the seed user, with two pictures of the goods sent back.
        String sku = "{orderNo:'R1',itemId:101,skuId:1011,itemName:'保湿修护面霜',picUrl:'img/goods_101_1.png',"
                + "sellPrice:19900,quantity:1,returnQuantity:1,orderReturnStatus:1}";
        // The after-sale request carries two picture paths, which the detail screen shows as image
        // slots.
        JSONObject request = JSON.parseObject("{orderNo:'R1',returnType:1,reason:'包装破损',itemPrice:19900,actualPrice:19900,"
                + "returnStatus:1,picUrls:['img/return_1.png','img/return_2.png'],orderReturnDetailList:[" + sku + "]}");
        JSONObject order = JSON.parseObject("{orderNo:'R1',orderStatus:3,orderReturnStatus:1,consigneeName:'王小海',"
                + "subOrderList:[{subOrderDO:{orderNo:'R1',subOrderNo:'R1-1',orderStatus:3,orderItemSkuList:[" + sku + "]}}]}");
        // The order links to the request through returnInfo, and the user's returns list holds the
        // same object.
        order.put("returnInfo", request);
        JSONObject user = seedUser();
        user.put("orders", new JSONArray(List.of(order)));
        user.put("returns", new JSONArray(List.of(request)));
        try {
            MainActivity main = launchLoggedIn();
            click(main, R.id.btn_four);
            click(main, R.id.btn_need_back);
            MyOrdersReturnActivity returns = follow(main, MyOrdersReturnActivity.class);
            RecyclerView rows = returns.findViewById(R.id.recycler_view);
            waitUntil("the after-sale request", () -> visibleTexts(rows).contains("R1"));
            // The first row of the after-sale list is request R1.
            rows.getChildAt(0).performClick();
            MyOrderReturnDetailActivity detail = follow(returns, MyOrderReturnDetailActivity.class);
            // isShown waits until the second image slot is laid out on screen, not just present in
            // the layout.
            waitUntil("its pictures", () -> detail.findViewById(R.id.iv_img_2).isShown());
            click(detail, R.id.iv_img_2);
            SingleImagePreviewActivity preview = follow(detail, SingleImagePreviewActivity.class);
            // The preview receives the picture path resolved against the server's base URL.
            assertEquals(server.baseUrl() + "img/return_2.png", preview.getIntent().getStringExtra("url"));
            waitUntil("the picture", () -> isServerPicture(preview.getWindow().getDecorView()));
        } finally {
            // Removes the orders and returns put on the seed user, so other tests see the user
            // without them.
            user.remove("orders");
            user.remove("returns");
        }
    }
}
