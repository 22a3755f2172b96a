/*
 * Keeps one process-wide stack of live BaseActivity instances, so other code can reach the
 * foreground activity or close them all at once. BaseActivity pushes itself in onCreate and
 * removes itself in onDestroy. The top of the stack is therefore the most recently created
 * activity that is still alive, and hideKeyboard uses it for both focus and the input method
 * service.
 */
package com.taldetor.basezkkj.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Stack;

/**
 * 描述：activtiy的堆栈管理<br>
 */
public class ActivityStack {
    private static ActivityStack instance;

    /**
     * Static and filled by the constructor. getActivityStack returns this same object, so any
     * change made through it alters the shared stack.
     */
    private static Stack<BaseActivity> activityStack;

    public Stack<BaseActivity>  getActivityStack(){
        return activityStack;
    }

    private ActivityStack() {
        activityStack = new Stack<BaseActivity>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(BaseActivity activity) {
        activityStack.add(activity);
    }

    public void remove(BaseActivity activity) {
        activityStack.remove(activity);
    }
    /** 获取当前Activity **/
    public BaseActivity getTopActivity(){
        // Stack.lastElement throws NoSuchElementException when the stack is empty, for example
        // before any BaseActivity has run onCreate.
        return activityStack.lastElement();
    }

    public void finishActivity(BaseActivity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }


    public void finishAll() {
        for (int i = 0; i < activityStack.size(); i++) {
            BaseActivity activity = activityStack.get(i);
            if (activity != null)
                activity.finish();
        }

        // The entries are cleared here instead of waiting for each activity's onDestroy, because
        // finish only asks for destruction. Each later remove then finds nothing to remove.
        activityStack.clear();
    }

    public void exitApp(Context context) {
        finishAll();
    }

    /** 隐藏软键盘，tokenView为空时使用当前Activity的焦点View **/
    public static void hideKeyboard(View tokenView) {
        if (tokenView == null) {
            // With no view given, the focused view of the top activity supplies the window token.
            // If nothing has focus, the method returns without doing anything.
            tokenView = instance.getTopActivity().getCurrentFocus();
            if(tokenView == null){
                return;
            }
        }
        InputMethodManager imm = (InputMethodManager) instance.getTopActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tokenView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
