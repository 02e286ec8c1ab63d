/*
 * Static helpers for Android views. Four methods map a golf club's drawable ID between its plain,
 * "_up", pick and pick-selected images. Two apply margins and measure views against their parent.
 * A last one turns underscore-marked text in a TextView into a clickable link.
 */
package com.raldabex.base.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldabex.base.R;

public class ViewUtils {

    /**
     * Maps an "_up" club drawable to its plain variant. Any other ID, plain ones included, falls
     * back to the plain wood image.
     */
    public static int getReverseClubImageId(int imageId) {
        int reverseImageId;
        if (imageId == R.drawable.driver_up) {
            reverseImageId = R.drawable.driver;
        } else if (imageId == R.drawable.iron_up) {
            reverseImageId = R.drawable.iron;
        } else if (imageId == R.drawable.rescue_up) {
            reverseImageId = R.drawable.rescue;
        } else if (imageId == R.drawable.wedge_up) {
            reverseImageId = R.drawable.wedge;
        } else if (imageId == R.drawable.wood_up) {
            reverseImageId = R.drawable.wood;
        } else {
            reverseImageId = R.drawable.wood;
        }
        return reverseImageId;
    }

    /**
     * Inverse of getReverseClubImageId, so driver_up becomes driver and back again. Unknown IDs
     * fall back to wood_up.
     */
    public static int getOriginalClubImageId(int imageId) {
        int originalImageId;
        if (imageId == R.drawable.driver) {
            originalImageId = R.drawable.driver_up;
        } else if (imageId == R.drawable.iron) {
            originalImageId = R.drawable.iron_up;
        } else if (imageId == R.drawable.rescue) {
            originalImageId = R.drawable.rescue_up;
        } else if (imageId == R.drawable.wedge) {
            originalImageId = R.drawable.wedge_up;
        } else if (imageId == R.drawable.wood) {
            originalImageId = R.drawable.wood_up;
        } else {
            originalImageId = R.drawable.wood_up;
        }
        return originalImageId;
    }

    /**
     * Accepts only "_up" IDs. Passing a plain ID such as driver matches no branch and yields
     * wood_pick.
     */
    public static int getPickClubImageId(int imageId) {
        int reverseImageId;
        if (imageId == R.drawable.driver_up) {
            reverseImageId = R.drawable.driver_pick;
        } else if (imageId == R.drawable.iron_up) {
            reverseImageId = R.drawable.iron_pick;
        } else if (imageId == R.drawable.rescue_up) {
            reverseImageId = R.drawable.rescue_pick;
        } else if (imageId == R.drawable.wedge_up) {
            reverseImageId = R.drawable.wedge_pick;
        } else if (imageId == R.drawable.wood_up) {
            reverseImageId = R.drawable.wood_pick;
        } else {
            reverseImageId = R.drawable.wood_pick;
        }
        return reverseImageId;
    }

    /**
     * Like getPickClubImageId but returns the selected pick image, again keyed on "_up" IDs with
     * wood as the fallback.
     */
    public static int getPickClubSelectedImageId(int imageId) {
        int imagePickSelImageId;
        if (imageId == R.drawable.driver_up) {
            imagePickSelImageId = R.drawable.driver_pick_sel;
        } else if (imageId == R.drawable.iron_up) {
            imagePickSelImageId = R.drawable.iron_pick_sel;
        } else if (imageId == R.drawable.rescue_up) {
            imagePickSelImageId = R.drawable.rescue_pick_sel;
        } else if (imageId == R.drawable.wedge_up) {
            imagePickSelImageId = R.drawable.wedge_pick_sel;
        } else if (imageId == R.drawable.wood_up) {
            imagePickSelImageId = R.drawable.wood_pick_sel;
        } else {
            imagePickSelImageId = R.drawable.wood_pick_sel;
        }
        return imagePickSelImageId;
    }

    public static void setMargins(final View v, int l, int t, int r, int b) {
        // The cast throws ClassCastException when the view's layout params are not margin-aware,
        // and a view with no layout params fails with NullPointerException on the next call.
        final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        marginLayoutParams.setMargins(l, t, r, b);
        // The params are set back on the view because changing the margins alone does not request
        // a new layout.
        v.setLayoutParams(marginLayoutParams);
    }

    public static int measureWidth(final View view) {
        // The view must already be attached to a parent that is itself a View.
        final View parentView = (View) view.getParent();
        view.measure(parentView.getWidth(), parentView.getHeight());
        return view.getMeasuredWidth();
    }

    public static int measureHeight(final View view) {
        final View parentView = (View) view.getParent();
        view.measure(parentView.getWidth(), parentView.getHeight());
        return view.getMeasuredHeight();
    }

    /**
     * Example: "Tap _here_ now" gives start 4 and a last underscore at 9, so end is 8. The cleaned
     * text is "Tap here now", and the span over 4 to 8 covers exactly "here".
     */
    public static void clickify(final TextView textView, final ClickSpan.OnClickListener listener) {
        final String text = textView.getText().toString();
        final int start = text.indexOf("_");
        final int end = text.lastIndexOf("_") - 1;

        // With no underscore the text is left as it was and no span or movement method is set.
        if (start == -1) {
            return;
        }

        // Every underscore is removed. The first one shifts the characters after it left by one,
        // which is why end is one less than the last underscore's index.
        String clickText = text.replaceAll("_", "");

        final ClickSpan clickableSpan = new ClickSpan(listener);
        final SpannableString spannableString = SpannableString.valueOf(clickText);
        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        final MovementMethod m = textView.getMovementMethod();
        // Clickable spans only receive taps through a link movement method, so one is installed
        // unless the view already has one.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
