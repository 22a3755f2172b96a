/*
 * Robolectric tests of the address list and edit screens, run as a logged-in user from
 * UserTestBase whose addresses live in user's addresses array. Each test opens the manager from
 * the mine tab via openManager, which waits for the two seeded rows, then acts through taps,
 * confirm dialogs and the area picker and checks both the rendered list and the stored JSON.
 * Finished child screens are passed back with returnResult so the manager or order page reloads as
 * on a device.
 */
package com.ixtetia.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtetia.international.ui.act.AddressAddActivity;
import com.ixtetia.international.ui.act.AddressManagerActivity;
import com.ixtetia.international.ui.act.BuyConfirmActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressTest extends UserTestBase {

    @Test
    public void addsWithAreaPickerAsDefault() {
        AddressManagerActivity manager = openManager();
        ListView list = manager.findViewById(R.id.list_view);
        String shown = visibleTexts(list);
        // The first row shows the seeded address; the message shows the list's texts when it does
        // not.
        assertTrue(shown, shown.contains("王小海") && shown.contains("浙江省杭州市西湖区文三路200号"));

        click(manager, R.id.btn_add);
        AddressAddActivity add = (AddressAddActivity) startedActivity(shadowOf(manager).getNextStartedActivity());
        type(add, R.id.et_name, "张三丰");
        type(add, R.id.et_phone, "13700000000");
        // The ID number ends in lower-case x; the store must hold it upper-cased, checked below.
        type(add, R.id.et_idno, "11010519491231002x");
        type(add, R.id.et_address_detail, "科技园1号");
        click(add, R.id.rl_chose_area);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.province)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.city)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.area)).setCurrentItem(1);
        tap(picker.findViewById(R.id.btn_confirm));
        assertEquals("广东省深圳市南山区", text(add, R.id.tv_address));
        // Ticking default must take the flag from the first address, checked at the end.
        click(add, R.id.cb_defalut);
        click(add, R.id.tv_save);
        waitUntil("the save", add::isFinishing);
        // Passing the finished editor's result makes the manager reload and list three addresses.
        returnResult(manager, add);
        waitUntil("the new address listed", () -> list.getAdapter().getCount() == 3);
        assertTrue(visibleTexts(list).contains("广东省深圳市南山区科技园1号"));

        JSONArray kept = user.getJSONArray("addresses");
        // The new address is appended at index 2, after the two seeded ones.
        JSONObject added = kept.getJSONObject(2);
        assertEquals("张三丰", added.getString("name"));
        assertEquals("11010519491231002X", added.getString("identityCard"));
        assertEquals(1, added.getIntValue("defaultValue"));
        assertEquals(0, kept.getJSONObject(0).getIntValue("defaultValue"));
    }

    @Test
    public void editsWithItsAreaFilledIn() {
        AddressManagerActivity manager = openManager();
        ListView list = manager.findViewById(R.id.list_view);
        // The second row's edit button opens the editor filled with that address.
        tap(list.getChildAt(1).findViewById(R.id.tv_edit));
        AddressAddActivity edit = (AddressAddActivity) startedActivity(shadowOf(manager).getNextStartedActivity());
        assertEquals("李梅", text(edit, R.id.et_name));
        assertEquals("浙江省杭州市西湖区", text(edit, R.id.tv_address));
        type(edit, R.id.et_address_detail, "文三路300号");
        click(edit, R.id.tv_save);
        waitUntil("the save", edit::isFinishing);
        returnResult(manager, edit);
        waitUntil("the edited address listed", () -> visibleTexts(list).contains("浙江省杭州市西湖区文三路300号"));
        // Editing replaces in place, so the count stays 2.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("文三路300号", user.getJSONArray("addresses").getJSONObject(1).getString("address"));
    }

    @Test
    public void setsDefaultAndDeletesAfterConfirming() {
        AddressManagerActivity manager = openManager();
        ListView list = manager.findViewById(R.id.list_view);
        // Setting the second row as default needs the dialog's confirm; afterwards only index 1
        // has defaultValue 1.
        tap(list.getChildAt(1).findViewById(R.id.btn_defalut));
        tapDialog("确定");
        waitUntil("the new default", () -> user.getJSONArray("addresses").getJSONObject(1).getIntValue("defaultValue") == 1);
        assertEquals(0, user.getJSONArray("addresses").getJSONObject(0).getIntValue("defaultValue"));
        // Waits for both the success toast and the reloaded list before tapping rows again.
        waitUntil("the list reloaded", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 2);

        // Cancelled in the dialog, nothing is deleted; confirmed, the row goes.
        tap(list.getChildAt(0).findViewById(R.id.tv_delete));
        tapDialog("取消");
        tap(list.getChildAt(0).findViewById(R.id.tv_delete));
        tapDialog("确定");
        waitUntil("the address deleted", () -> list.getAdapter().getCount() == 1);
        // The deleted row was the first one, so its name is gone.
        assertFalse(visibleTexts(list).contains("王小海"));
        assertEquals(1, user.getJSONArray("addresses").size());
    }

    @Test
    public void refusesMissingOrBadFields() {
        AddressManagerActivity manager = openManager();
        click(manager, R.id.btn_add);
        AddressAddActivity add = (AddressAddActivity) startedActivity(shadowOf(manager).getNextStartedActivity());
        // Each row is field id name, text typed, expected toast; fields keep earlier values, so
        // each step answers the previous complaint and reaches the next check.
        String[][] steps = {
                {"et_name", "张", "请输入正确的收货人姓名"},
                {"et_name", "张三", "请输入收货人手机号"},
                {"et_phone", "13700000000", "请选择所在地区"},
                {"et_idno", "110105194912310021", "请输入正确的身份证号"},
                {"et_idno", "", "请选择所在地区"},
        };
        for (String[] step : steps) {
            // getIdentifier turns the id name from the table into a resource id at run time.
            type(add, add.getResources().getIdentifier(step[0], "id", add.getPackageName()), step[1]);
            click(add, R.id.tv_save);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        click(add, R.id.rl_chose_area);
        // Confirming the picker without turning a wheel still fills an area, so the detail address
        // is the next field refused.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        click(add, R.id.tv_save);
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Nothing was saved: only the two seeded addresses remain.
        assertEquals(2, user.getJSONArray("addresses").size());
    }

    @Test
    public void choiceGoesBackToTheOrder() {
        launchLoggedIn();
        // The order page as a good's "buy now" opens it.
        HashMap<String, Object> sku = new HashMap<>();
        // One sku 1021, amount 1, as a good's buy-now would send it.
        sku.put("skuId", 1021L);
        sku.put("amount", 1);
        // ArrayList and HashMap are Serializable, which putExtra needs for the buylist extra.
        ArrayList<Map<String, Object>> buy = new ArrayList<>(List.of(sku));
        BuyConfirmActivity order = (BuyConfirmActivity) startedActivity(new Intent(RuntimeEnvironment.getApplication(),
                BuyConfirmActivity.class).putExtra("buylist", buy));
        waitUntil("the default address", () -> visibleTexts(order.findViewById(R.id.rl_chose_address)).contains("王小海"));
        click(order, R.id.rl_chose_address);
        AddressManagerActivity manager = (AddressManagerActivity) startedActivity(shadowOf(order).getNextStartedActivity());
        ListView list = manager.findViewById(R.id.list_view);
        waitUntil("the addresses listed", () -> list.getChildCount() == 2);
        // Opened from the order, a row click picks the address and finishes the manager instead of
        // editing it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(manager.isFinishing());
        // The pick returns to the order, which then shows the second address.
        returnResult(order, manager);
        String shown = visibleTexts(order.findViewById(R.id.rl_chose_address));
        assertTrue(shown, shown.contains("李梅") && shown.contains("浙江省杭州市西湖区文三路200号"));
    }

    private static AddressManagerActivity openManager() {
        MainActivity main = mineTab();
        click(main, R.id.rl_address_manager);
        AddressManagerActivity manager = follow(main, AddressManagerActivity.class);
        ListView list = manager.findViewById(R.id.list_view);
        // The rows load asynchronously, so every test waits here for the two seeded addresses.
        waitUntil("the addresses listed", () -> list.getChildCount() == 2);
        return manager;
    }
}
