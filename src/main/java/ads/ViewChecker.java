/*
 * Measures how much of a view is on screen and records it in hiddenRatio, with the view's measured
 * size in width and height. checkVisible sets these fields on every call and returns isQualified,
 * which is true when less than half the view is hidden.
 */
package ads;

import android.graphics.Rect;
import android.view.View;

/**
 * Class:ViewChecker
 *
 * Function: View可见性检测
 */
public class ViewChecker {
    /** 被遮挡的比例 可见0 不可见1 */
    public float hiddenRatio = 0;

    /**
     * View的宽高
     */
    public int width, height;

    /**
     * 检测View的可见性
     *
     * @param view 被检测的View
     */
    public boolean checkVisible(View view) {
        if (null == view) {
            /*
             * 当view为null时，视为不可见
             */
            hiddenRatio = 1;

            // A null view leaves width and height at their previous values.
            return isQualified();
        }

        width = view.getMeasuredWidth();
        height = view.getMeasuredHeight();
        // 当view被隐藏时，视为不可见
        if (view.getVisibility() != View.VISIBLE) {
            hiddenRatio = 1;

            return isQualified();
        }

        hiddenRatio = 0;

        Rect bounds = new Rect();
        if (width > 0 && height > 0) {
            boolean result = view.getGlobalVisibleRect(bounds);
            // The view counts as fully shown only when its visible rectangle is at least its
            // measured size in both directions.
            boolean heightVisibility = (bounds.bottom - bounds.top) >= view.getMeasuredHeight();
            boolean widthVisibility = (bounds.right - bounds.left) >= view.getMeasuredWidth();
            boolean visibility = result && heightVisibility && widthVisibility;

            // 若view没有完全显示
            if (!visibility) {
                if (!result) {
                    // 若view完全遮挡
                    hiddenRatio = 1;
                    return isQualified();
                } else {

                    /** 曝光面积逻辑 **/
                    float rectArea = (bounds.right - bounds.left) * (bounds.bottom - bounds.top);
                    float viewArea = width * height;
                    // For example, a 100x200 view with a 100x80 visible rectangle gives
                    // hiddenRatio 1 - 8000/20000 = 0.6, so it does not qualify.
                    hiddenRatio = 1 - (rectArea / viewArea);
                }

            }

            return isQualified();
        } else {
            /*
             * 当view的width与height小于等于0时，视为不可见
             */
            hiddenRatio = 1;

            return isQualified();
        }
    }

    public boolean isQualified() {
        SdkUtils.logError(LogBuilder.buildLog("VIEWCHECKER is qualify===>").append(hiddenRatio).toString());
        // Logs the ratio on every check; a view exactly half hidden does not qualify.
        return hiddenRatio < 0.5;
    }

}
