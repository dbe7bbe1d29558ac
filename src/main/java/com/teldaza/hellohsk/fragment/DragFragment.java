/*
 * Lets the user drag a handle view up and down to resize the primary container inside main_lin.
 * The second container takes whatever space is left. Subclasses assign main_lin, both containers
 * and mHandler, then call DragListener. A press records the offset between the finger's screen Y
 * and the primary container's height. Each move sets a new height, clamped to a range, and a
 * release ends the drag.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.teldaza.hellohsk.utils.Utils;

@SuppressLint("ClickableViewAccessibility")
public class DragFragment extends Fragment implements View.OnTouchListener {

    /**
     * mHandler must already be assigned here, since it is dereferenced.
     */
    protected void DragListener() {
        mHandler.setOnTouchListener(this);
    }

    protected LinearLayout main_lin;
    protected View primaryContainer;
    protected View secondContainer;
    protected View mHandler;

    // 对拖拽功能进行处理的地方
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mHandler) {
            boolean result = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDragging = true;
                // The offset keeps the height from jumping to the finger. With the finger at 900
                // and the height at 600, the offset is 300, so moving to 950 gives a height of
                // 650.
                mPointerOffset = event.getRawY() - primaryContainer.getMeasuredHeight();
                result = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float rawY = event.getRawY();
                if (mDragging) {
                    // Moves only resize while the finger is more than TOP dp below the top of the
                    // screen.
                    if (rawY > Utils.dp2px(TOP))
                        setPrimaryContentHeight((int) (rawY
                                - mPointerOffset));
                }
                result = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mDragging = false;
                result = true;
            } else {
                result = true;
            }
            return result;
        }
        // Touches on other views are not consumed.
        return false;
    }


    // 对拖拽的处理
    private static final int MAXIMIZED_VIEW_TOP_DIP = 300;
    private static final int MAXIMIZED_VIEW_BOTTOM_DIP = 250;
    private static final int TOP = MAXIMIZED_VIEW_TOP_DIP;
    private boolean mDragging; // 是否正在拖拽
    private float mPointerOffset; // 位置偏移

    // 调整主容器的高度
    private boolean setPrimaryContentHeight(int height) {
        boolean result = false;

        int windowHeight = main_lin.getMeasuredHeight();

        // This leaves MAXIMIZED_VIEW_BOTTOM_DIP below the primary container. For example, with a
        // window of 2000 px and dp2px giving 750, the maximum height is 1250.
        int maxHeight = windowHeight - Utils.dp2px(MAXIMIZED_VIEW_BOTTOM_DIP);

        int newHeight = Math.max(0, height);
        newHeight = Math.min(newHeight, maxHeight);


        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) primaryContainer
                .getLayoutParams();
        // Once the second container has collapsed to under 1 px, the primary container can shrink
        // but not grow.
        if (secondContainer.getMeasuredHeight() < 1
                && newHeight > params.height) {
            // 次容器已收起时不再继续增大主容器
        } else {
            if (newHeight >= 0) {
                params.height = newHeight;
                // The weight is set to zero so the fixed height is honoured.
                params.weight = 0;
            }
            result = true;
            unMinimizeSecondaryContent();
            primaryContainer.setLayoutParams(params);
        }
        return result;
    }

    private void unMinimizeSecondaryContent() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) secondContainer.getLayoutParams();
        // A weight of one makes the second container fill the remaining space.
        params.weight = 1;
        secondContainer.setLayoutParams(params);
    }
}
