/*
 * Builds the view tree of an in-app browser inside an Android Dialog: a vertical layout with an
 * optional header row (title text, a small spinner on the left, a close button on the right) above
 * a WebView. The constructor connects the back key, the close button and both web clients back to
 * this panel, so page events come back as NotifyingNode events. getView hands the root to the
 * caller for placement; dismiss and the inherited cancel end the dialog.
 */
package mojo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class BrowserDialog extends WebPanel {

    /**
     * Guards dismiss so the underlying Dialog is dismissed at most once.
     */
    private boolean dismissed;
    private Dialog dialog;
    private View rootView;
    private WebView webView;
    private TextView titleView;
    /**
     * Null when the header is off; BrowserViewClient checks for that before showing or hiding it.
     */
    protected ProgressBar progress;
    private Context context;

    BrowserDialog(Dialog dialog, DialogParams params) {
        this.dialog = dialog;
        this.context = dialog.getContext();

        // CookieManager is a process-wide singleton, so this enables cookies for every WebView in
        // the app, not only this one.
        CookieManager.getInstance().setAcceptCookie(true);

        this.dialog.setOnKeyListener(new BackKeyListener(this));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(params.backColor);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT
        ));

        if (params.hasTitle) {
            RelativeLayout header = new RelativeLayout(context);
            header.setBackgroundColor(Color.TRANSPARENT);
            header.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT
            ));
            layout.addView(header);

            titleView = new TextView(context);
            titleView.setBackgroundColor(Color.TRANSPARENT);
            titleView.setTextColor(params.titleColor);
            titleView.setPadding(0, 4, 0, 0);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            // The header shows the localized "Connecting" text until a title or status replaces
            // it.
            titleView.setText(Platform.lookupString("Connecting"));
            titleView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT
            ));
            header.addView(titleView);

            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setIndeterminate(true);
            RelativeLayout.LayoutParams layoutParams
                    = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if (PlatformHelper.sdkVersion > Build.VERSION_CODES.CUPCAKE) {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            progress.setLayoutParams(layoutParams);
            // Stays hidden until BrowserViewClient reports a page start.
            progress.setVisibility(View.INVISIBLE);
            progress.setPadding(2, 4, 2, 4);
            header.addView(progress);

            // The close button exists only with a header and a closeIcon path; it cancels rather
            // than dismisses, so a listener can decide.
            if (params.closeIcon != null) {
                Bitmap bitmap = Platform.loadBitmap(params.closeIcon);
                BitmapDrawable icon = PlatformHelper.instance.toDrawable(bitmap);

                ImageButton btn = new ImageButton(context);
                // Keeps the button's default horizontal padding and sets only the vertical padding
                // to 4.
                int padding = btn.getPaddingLeft();
                btn.setPadding(padding, 4, padding, 4);
                btn.setBackgroundColor(Color.TRANSPARENT);
                btn.setImageDrawable(icon);
                btn.setFocusable(true);
                btn.setOnClickListener(new CloseClickListener(this));
                layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                );
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (PlatformHelper.sdkVersion > Build.VERSION_CODES.CUPCAKE) {
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                }
                btn.setLayoutParams(layoutParams);
                header.addView(btn);
            }
        }

        this.webView = new WebView(context);
        this.webView.setLayoutParams(new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT
        ));
        this.webView.setClickable(true);
        this.webView.requestFocus();

        this.webView.setWebViewClient(new BrowserViewClient(this));
        this.webView.setWebChromeClient(new BrowserChromeClient(this));

        layout.addView(this.webView);

        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        this.rootView = layout;
    }

    @Override
    public final void dismiss() {
        if (!dismissed) {
            dismissed = true;
            dialog.dismiss();
        }
    }

    /**
     * Does nothing when the dialog was built without a header.
     */
    @Override
    public final void setStatus(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * A URL without a colon has no scheme and is read as a path inside the app's assets folder, so
     * "help.html" becomes an asset-file URL.
     */
    @Override
    public final void loadUrl(String url) {
        if (url.indexOf(':') == -1) {
            url = "file:///android_asset/" + url;
        }
        webView.loadUrl(url);
    }

    public final View getView() {
        return rootView;
    }
}
