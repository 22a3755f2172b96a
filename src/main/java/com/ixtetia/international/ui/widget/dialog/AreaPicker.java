/*
 * Shows a dialog anchored to the bottom of the screen, with three linked wheels for choosing a
 * province, a city in it and an area in that city from a ProvinceCity tree. It reports the chosen
 * indexes to OnConfirmListener. show builds a fresh view and Dialog on each call, fills the wheels
 * from the first province and its first city, then moves them to the requested items. onChanged is
 * registered on all three wheels; it keeps the three index fields in step and refills the lower
 * wheels whenever a higher one changes.
 */
package com.ixtetia.international.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.bean.ProvinceCity;
import com.ixtetia.international.ui.widget.wheel.ArrayWheelAdapter;
import com.ixtetia.international.ui.widget.wheel.WheelChangeListener;
import com.ixtetia.international.ui.widget.wheel.WheelDistrictPicker;
import com.ixtetia.international.ui.widget.wheel.WheelView;

public  class AreaPicker implements WheelChangeListener{
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView areaWheel;

    /**
     * These change only in onChanged, and confirm reports them as they are, so they stay 0 unless
     * a wheel has sent a change.
     */
    private int provinceIndex = 0;
    private int cityIndex = 0;
    private int areaIndex = 0;

    public Context context;
    private ProvinceCity provinceCity;
    public OnConfirmListener confirmListener;

    private Dialog dialog;

    /**
     * Receives the province, city and area indexes into the ProvinceCity lists as they stand when
     * confirm is pressed.
     */
    public interface OnConfirmListener{
        public void onConfirm(int p, int c, int a);
    }

    public AreaPicker(Context context, ProvinceCity data,OnConfirmListener onConfirmListener) {
        super();
        this.context = context;
        this.provinceCity = data;
        this.confirmListener = onConfirmListener;
    }

    /**
     * Needs a non-empty province list and a non-empty city list in the first province, since
     * element 0 is read at both levels before any choice is made. The three arrays then go to
     * WheelDistrictPicker.setData.
     */
    private void initWheels(View v) {
        provinceWheel = (WheelView) v.findViewById(R.id.province);
        provinceWheel.addChangingListener(this);
        cityWheel = (WheelView)v.findViewById(R.id.city);
        cityWheel.addChangingListener(this);
        areaWheel = (WheelView)v.findViewById(R.id.area);
        areaWheel.addChangingListener(this);

        WheelDistrictPicker wheelChoseDistrictPicker = new WheelDistrictPicker(provinceWheel, cityWheel, areaWheel);

        // 省份
        String[] provinces = new String[provinceCity.getList().size()];
        int i;
        for (i = 0; i < provinceCity.getList().size(); i++) {
            provinces[i] = provinceCity.getList().get(i).getCityname();
        }

        String[] cities = new String[provinceCity.getList().get(0).getList().size()];
        for (i = 0; i < provinceCity.getList().get(0).getList().size(); i++) {
            cities[i] = provinceCity.getList().get(0).getList().get(i).getCityname();
        }

        String[] areas = new String[provinceCity.getList().get(0).getList().get(0).getList().size()];
        for (i = 0; i < provinceCity.getList().get(0).getList().get(0).getList().size(); i++) {
            areas[i] = provinceCity.getList().get(0).getList().get(0).getList().get(i).getCityname();
        }

        wheelChoseDistrictPicker.setData(provinces, cities, areas);
    }

    /**
     * Sets the province, then the city, then the area, so any rebuild that a province change
     * triggers in onChanged happens before the city and area items are applied.
     */
    private void setCurrentItems(int curP, int curC, int curA){
        provinceWheel.setCurrentItem(curP);
        cityWheel.setCurrentItem(curC);
        areaWheel.setCurrentItem(curA);
    }

    public void show(String titleStr, int curP, int curC, int curA) {
        View daView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_chose_area,null);
        assert daView != null;
        daView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button btnConfirm = (Button) daView.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying. confirmListener is called without a null check, so
                // it must be supplied to the constructor.
                dialog.dismiss();
                confirmListener.onConfirm(provinceIndex, cityIndex, areaIndex);
            }
        });
        Button btnCancel = (Button) daView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = (TextView) daView.findViewById(R.id.dialog_title);
        title.setText(titleStr);

        initWheels(daView);
        setCurrentItems(curP, curC, curA);
        // Each call builds a new Dialog and stores it in dialog, which both buttons dismiss.
        if(dialog != null){
            dialog = null;
        }
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(daView);
        dialog.show();
        // Window attributes are changed after show(): full display width and anchored to the
        // bottom.
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point size = new Point();
        size.x = display.getWidth();
        lp.width = size.x; // 设置宽度
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Dispatches on the wheel's view id, so the province, city and area ids in the layout must
        // belong to the three wheels this listener is added to.
        int vid = wheel.getId();
        switch (vid) {
            case R.id.province:
                // Province change: the cities are rebuilt for the new province, both city and area
                // reset to item 0, and the areas come from that province's first city. Example:
                // moving to province 2 gives cityIndex 0, areaIndex 0 and the areas of province 2,
                // city 0.
                provinceIndex = newValue;
                String[] cities = new String[provinceCity.getList().get(provinceIndex).getList().size()];

                int i;
                for (i = 0; i < provinceCity.getList().get(provinceIndex).getList().size(); i++) {
                    cities[i] = provinceCity.getList().get(provinceIndex).getList().get(i).getCityname();
                }

                cityWheel.setAdapter(new ArrayWheelAdapter<String>(cities));
                cityWheel.setCyclic(false);
                cityWheel.setCurrentItem(0);
                cityIndex = 0;

                String[] areas = new String[provinceCity.getList().get(provinceIndex).getList().get(cityIndex).getList().size()];

                for (i = 0; i < provinceCity.getList().get(provinceIndex).getList().get(cityIndex).getList().size(); i++) {
                    areas[i] = provinceCity.getList().get(provinceIndex).getList().get(cityIndex).getList().get(i).getCityname();
                }

                areaWheel.setAdapter(new ArrayWheelAdapter<String>(areas));
                areaWheel.setCyclic(false);
                areaWheel.setCurrentItem(0);
                areaIndex = 0;
                break;
            case R.id.city:
                // City change keeps the province, rebuilds the areas of the chosen city and resets
                // the area to 0.
                cityIndex = newValue;
                String[] cityAreas = new String[provinceCity.getList().get(provinceIndex).getList().get(cityIndex).getList().size()];

                for (int i1 = 0; i1 < provinceCity.getList().get(provinceIndex).getList().get(cityIndex).getList().size(); i1++) {
                    cityAreas[i1] = provinceCity.getList().get(provinceIndex).getList().get(cityIndex).getList().get(i1).getCityname();
                }

                areaWheel.setAdapter(new ArrayWheelAdapter<String>(cityAreas));
                areaWheel.setCyclic(false);
                areaWheel.setCurrentItem(0);
                areaIndex = 0;
                break;
            case R.id.area:
                areaIndex = newValue;
                break;
        }
    }

}
