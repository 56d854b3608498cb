/*
 * Configures an AppCompatActivity's toolbar as its support action bar and puts the title into a
 * separate text view instead of the built-in title. Both methods look up the toolbar and the title
 * view by id in the activity, so the layout must already contain them. The toolbar is used without
 * a null check in several branches. Each method returns the title view so the caller can change it
 * further.
 */
package util.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import kotlin.text.StringsKt;

public final class ToolbarHelper {
    public static final ToolbarHelper INSTANCE = new ToolbarHelper();


    public final TextView setupToolbarWithTitle(AppCompatActivity activityContext, boolean hasUpIconBack, String title, boolean isReceiptPage, int partnerNameTextColor) {
        Toolbar myToolbar = (Toolbar) activityContext.findViewById(eu.quamera.netsid.internal.a.e.t0);
        TextView partnerNameTextView = (TextView) activityContext.findViewById(eu.quamera.netsid.internal.a.e.s0);
        ImageView logo = (ImageView) activityContext.findViewById(eu.quamera.netsid.internal.a.e.S);
        // The title is applied only off receipt pages, when the title view exists and the title is
        // non-empty. A title equal, ignoring case, to one particular string resource blanks the
        // text and clears the toolbar background.
        if (!isReceiptPage && partnerNameTextView != null && !TextUtils.isEmpty(title)) {
            if (StringsKt.equals(title, activityContext.getString(eu.quamera.netsid.internal.a.l.f1), true)) {
                partnerNameTextView.setText("");
                myToolbar.setBackground(null);
            } else {
                partnerNameTextView.setText(title);
            }
        }
        // Both branches set the same logo image; only the background colour differs.
        // partnerNameTextColor is compared with a colour resource id, not a colour value, so
        // callers pass an id. The logo view must exist on receipt pages.
        if (isReceiptPage) {
            if (partnerNameTextColor == eu.quamera.netsid.internal.a.a_2.s) {
                logo.setImageResource(eu.quamera.netsid.internal.a.c.w);
                myToolbar.setBackground(new ColorDrawable(ContextCompat.getColor(activityContext, eu.quamera.netsid.internal.a.a_2.s)));
            } else {
                logo.setImageResource(eu.quamera.netsid.internal.a.c.w);
                myToolbar.setBackground(new ColorDrawable(ContextCompat.getColor(activityContext, eu.quamera.netsid.internal.a.a_2.p)));
            }
        }
        // Two title strings select the navigation icon. Any other title, including null, gets the
        // same icon as the first of them.
        if (hasUpIconBack) {
            if (StringsKt.equals(title, activityContext.getString(eu.quamera.netsid.internal.a.l.F1), true)) {
                myToolbar.setNavigationIcon(eu.quamera.netsid.internal.a.c.d);
            } else if (StringsKt.equals(title, activityContext.getString(eu.quamera.netsid.internal.a.l.Q), true)) {
                myToolbar.setNavigationIcon(eu.quamera.netsid.internal.a.c.f);
            } else {
                myToolbar.setNavigationIcon(eu.quamera.netsid.internal.a.c.d);
            }
        }
        // The toolbar must be set as the support action bar before getSupportActionBar can return
        // it for the display flags below.
        activityContext.setSupportActionBar(myToolbar);
        ActionBar actionBar = activityContext.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(hasUpIconBack);
            actionBar.setDisplayShowHomeEnabled(hasUpIconBack);
            actionBar.setHomeButtonEnabled(true);
            // The built-in title is hidden because the title is shown in the separate text view.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // May be null when the layout has no title view.
        return partnerNameTextView;
    }


    /**
     * Works like setupToolbarWithTitle without the receipt-page branch. It uses one fixed up icon
     * whatever the title, and tints the overflow icon with a fixed colour resource.
     */
    public final TextView setupToolbarBasic(AppCompatActivity activityContext, boolean hasUpIconBack, String title) {
        Toolbar myToolbar = (Toolbar) activityContext.findViewById(eu.quamera.netsid.internal.a.e.t0);
        TextView partnerNameTextView = (TextView) activityContext.findViewById(eu.quamera.netsid.internal.a.e.s0);
        if (partnerNameTextView != null && !TextUtils.isEmpty(title)) {
            if (StringsKt.equals(title, activityContext.getString(eu.quamera.netsid.internal.a.l.f1), true)) {
                partnerNameTextView.setText("");
                myToolbar.setBackground(null);
            } else {
                partnerNameTextView.setText(title);
            }
        }
        if (hasUpIconBack) {
            myToolbar.setNavigationIcon(eu.quamera.netsid.internal.a.c.d);
        }
        Drawable overflowIcon = myToolbar.getOverflowIcon();
        // getOverflowIcon can return null, and then no tint is applied.
        if (overflowIcon != null) {
            overflowIcon.setTint(activityContext.getColor(eu.quamera.netsid.internal.a.a_2.l));
        }
        activityContext.setSupportActionBar(myToolbar);
        ActionBar actionBar = activityContext.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(hasUpIconBack);
            actionBar.setDisplayShowHomeEnabled(hasUpIconBack);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        return partnerNameTextView;
    }
}
