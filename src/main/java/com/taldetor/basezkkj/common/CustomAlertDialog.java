/*
 * Builds a centred alert dialog from the dialog_my_alert layout and shows it as soon as it is
 * constructed. The constructor shows the dialog first, then sets the window's content to the
 * layout and looks up the title, message and button row, so every setter works on a dialog that is
 * already visible. Buttons are created in code, and their backgrounds depend on the order in which
 * they are added.
 */
package com.taldetor.basezkkj.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldetor.basezkkj.R;
import com.taldetor.basezkkj.utils.FormatUtils;

/* 功能描述:自定义Alertdialog，布局文件是dialog_my_alert。
* 可添加一个左按钮和一个右按钮，只有一个按钮时使用单按钮背景；
* 两个按钮同时存在时，先添加的按钮改用左侧背景，中间加入一条分隔线，后添加的按钮使用右侧背景。
* 按返回键时，若cancelable为true，则触发右按钮的点击事件。*/


public class CustomAlertDialog {
    Context context;
    AlertDialog dialog;
    Button leftButton;
    Button rightButton;
    TextView titleView;
    TextView messageView;
    LinearLayout buttonLayout;
    /**
     * Holds the listener from the most recent addRightButton call. The back-key handler calls it
     * with rightButton as the clicked view.
     */
    View.OnClickListener backListener;

    /**
     * Starts false, and nothing in this class changes it. While it is false, the back key runs no
     * button listener.
     */
    private boolean cancelable = false;

    public CustomAlertDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Needs addRightButton to have run first, so that backListener is set. Returning
                // false leaves the back key to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && cancelable)
                    backListener.onClick(rightButton);
                return false;
            }
        });
        // show comes before setContentView and the findViewById lookups, which read from the
        // window's replaced content.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_my_alert);

        titleView = (TextView) window.findViewById(R.id.title);
        messageView = (TextView) window.findViewById(R.id.message);
        buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);

        WindowManager wm = window.getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();

        Point outSize = new Point();
        outSize.x = display.getWidth();
        // Only x of the Point is used: the dialog width is the display width minus
        // FormatUtils.dip2px(context, 40).
        lp.width = outSize.x - FormatUtils.dip2px(context, 40);

        lp.gravity = Gravity.CENTER;

        // Applied after show, so the visible window takes the new width and centred gravity.
        dialog.getWindow().setAttributes(lp);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void addRightButton(String text, View.OnClickListener listener) {
        backListener = listener;
        rightButton = new Button(context);
        // MATCH_PARENT width with weight 1 on each button makes two buttons share the row equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                FormatUtils.dip2px(context, 48), 1);
        // With no left button yet this is the only one and gets the single-button background.
        // Otherwise the earlier button switches to the left background, and a 2px divider goes
        // between them.
        if (leftButton == null) {
            rightButton.setBackgroundResource(R.drawable.my_alert_one_btn);
            rightButton.setTextColor(context.getResources().getColor(R.color.my_text_black));
            rightButton.setText(text);
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            rightButton.setLayoutParams(params);
            rightButton.setOnClickListener(listener);
        } else {
            leftButton.setBackgroundResource(R.drawable.my_alert_left_btn);
            TextView tvLine = new TextView(context);
            tvLine.setHeight(FormatUtils.dip2px(context, 40));
            tvLine.setWidth(2);
            tvLine.setBackgroundColor(context.getResources().getColor(R.color.line_color));

            rightButton.setBackgroundResource(R.drawable.my_alert_right_btn);
            rightButton.setTextColor(context.getResources().getColor(R.color.my_text_black));
            rightButton.setText(text);
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            rightButton.setLayoutParams(params);
            rightButton.setOnClickListener(listener);
            buttonLayout.addView(tvLine);
        }
        // Each call appends a new button, so calling it twice leaves both in the row, and only the
        // newest is kept in rightButton.
        buttonLayout.addView(rightButton);
    }

    public void addLeftButton(String text, View.OnClickListener listener) {
        leftButton = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                FormatUtils.dip2px(context, 48), 1);
        if (rightButton == null) {
            leftButton.setBackgroundResource(R.drawable.my_alert_one_btn);
            leftButton.setTextColor(context.getResources().getColor(R.color.my_text_gray));
            leftButton.setText(text);
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            leftButton.setLayoutParams(params);
            leftButton.setOnClickListener(listener);
        } else {
            // Views are appended in call order, so a left button added after the right one appears
            // to its right; that is why the right button takes the left background here.
            rightButton.setBackgroundResource(R.drawable.my_alert_left_btn);

            TextView tvLine = new TextView(context);
            tvLine.setHeight(FormatUtils.dip2px(context, 40));
            tvLine.setWidth(2);
            tvLine.setBackgroundColor(context.getResources().getColor(R.color.line_color));

            leftButton.setBackgroundResource(R.drawable.my_alert_right_btn);
            leftButton.setTextColor(context.getResources().getColor(R.color.my_text_gray));
            leftButton.setText(text);
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            leftButton.setLayoutParams(params);
            leftButton.setOnClickListener(listener);
            buttonLayout.addView(tvLine);
        }
        // As with addRightButton, a second call adds another button, and leftButton then points
        // only at the newest one.
        buttonLayout.addView(leftButton);
    }

    public void dismiss() {
        // Closes the dialog shown by the constructor; the listeners stay attached to their
        // buttons.
        dialog.dismiss();
    }
}
