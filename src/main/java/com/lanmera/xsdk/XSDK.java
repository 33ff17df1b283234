/*
 * Entry point that hands callers an SdkInterface. First it registers the application with both
 * ApplicationUtils classes. On the first run, while a stored preference flag is still true, it
 * shows a non-cancelable personal-information consent dialog. Agreeing clears the flag and
 * requests the GP API, while refusing ends the process. Later runs skip the dialog and request the
 * API directly. The callback receives XSDK2GPApi wrapping the IGPApi. Links inside the dialog
 * build a policy URL from the SDK type and open it in a WebView dialog.
 */
package com.lanmera.xsdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.sdk.access.GPApiFactory;
import com.veltevio.sdk.access.IGPApi;
import com.veltevio.sdk.plugin.config.SdkConfig;
import com.veltevio.sdk.plugin.util.DisplayUtils;
import com.veltevio.sdk.plugin.util.SPCenter;
import com.veltevio.sdk.view.TextViewWithPartialClickable;
import com.lanmera.https.Urls;
import com.lanmera.sdk.XSDK2GPApi;
import com.lanmera.utils.ApplicationUtils;
import com.lanmera.utils.LogTool;

public class XSDK {

    private static String TAG = "XSDK";

    /**
     * Must run before any code that reads the application from ApplicationUtils, such as
     * ToastUtils. The callback may be null, in which case the API is still requested but the
     * result is discarded.
     */
    public static void getSdkInterface(final Context context, final Callback callback) {
        ApplicationUtils.setYourApplication((Application) context.getApplicationContext());
        com.veltevio.sdk.plugin.util.ApplicationUtils
                .setYourApplication((Application) context.getApplicationContext());
        // The flag defaults to true, so a fresh install always sees the dialog. It is set to false
        // only when the user agrees.
        final boolean isNeedShow = SPCenter.getBoolean("BIG_TREE_GAME_AGREE_PROTO", true);
        if (isNeedShow) {
            // The dialog is posted to the main looper because it builds views, while this method
            // may be called from any thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showUserAgreementDialog(context, callback);
                }
            });
        } else {
            GPApiFactory.getGPApiForMarshmellow(context, new com.veltevio.sdk.access.Callback() {
                @Override
                public void onCallBack(IGPApi igpApi) {
                    if (callback != null) {
                        callback.onCallBack(XSDK2GPApi.getInstance(igpApi));
                    }
                }
            });
        }
    }

    /**
     * Builds the consent layout in code: a title, clickable text, then a row with the disagree and
     * agree buttons. The dialog shows it inside a rounded white window.
     */
    private static void showUserAgreementDialog(final Context cxt, final Callback callback) {
        // dp is a pixel multiplier used for margins, heights and corner radii. For example, 10 *
        // dp with dp 2.0 gives a 20px margin.
        float dp = DisplayUtils.getDp();
        LinearLayout root = new LinearLayout(cxt);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        // 创建TextView
        TextView title = new TextView(cxt);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        title.setText("个人信息保护指引");
        root.addView(title);

        // 创建TextView
        TextView content = new TextView(cxt);
        content.setTextColor(Color.BLACK);
        content.setTextSize(14);
        content.setLineSpacing(6, 1.2f);
        SpannableString ss = new SpannableString(
                "感谢您使用本游戏。我们非常重视您的个人信息和隐私保护，为了更好保护您的个人权益，在您进入游戏前，请您充分阅读并理解《用户协议》、《隐私政策》 内的所有条款。\n\n您点击“同意”的行为即表示您已阅读完毕并同意《用户协议》及《隐私政策》的全部内容。");
        // The span ranges 57–63 and 64–70 are character offsets into the text above. If the
        // wording changes, the offsets must be recomputed or the links will cover the wrong
        // characters.
        int linkColor = Color.parseColor("#2A84FE");
        // 第一处《用户协议》
        ss.setSpan(new TextViewWithPartialClickable(
                linkColor,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 1 requests the user agreement page. The dialog's own context cxt is
                        // passed to buildUrl, so the manifest lookup reads the host package.
                        openNewWebView(v.getContext(), buildUrl(cxt, 1));
                    }
                }
        ), 57, 63, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 第一处《隐私政策》
        ss.setSpan(new TextViewWithPartialClickable(
                linkColor,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 2 requests the privacy policy page.
                        openNewWebView(v.getContext(), buildUrl(cxt, 2));
                    }
                }
        ), 64, 70, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(ss);
        // Without LinkMovementMethod, the clickable spans would receive no touch events.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.topMargin = (int) (10 * dp);
        root.addView(content, contentLayoutParams);

        // 按钮栏：不同意 同意
        LinearLayout buttonLayout = new LinearLayout(cxt);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.topMargin = (int) (10 * dp);
        root.addView(buttonLayout, buttonLayoutParams);

        // 不同意按钮
        TextView disAgreeBt = new TextView(cxt);
        disAgreeBt.setTextSize(16);
        disAgreeBt.setTextColor(Color.GRAY);
        disAgreeBt.setText("不同意");
        disAgreeBt.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 on both buttons splits the row in half, whatever the length
        // of each label.
        LinearLayout.LayoutParams disAgreeBtParams = new LinearLayout.LayoutParams(
                0, (int) (36 * dp));
        disAgreeBtParams.weight = 1;
        buttonLayout.addView(disAgreeBt, disAgreeBtParams);

        // 同意按钮
        TextView agreeBt = new TextView(cxt);
        agreeBt.setTextSize(16);
        agreeBt.setTextColor(Color.WHITE);
        agreeBt.setText("同意");
        agreeBt.setGravity(Gravity.CENTER);
        int[] colorOKButton = new int[]{
                Color.parseColor("#00BC75"),
                Color.parseColor("#00BC75")
        };
        GradientDrawable bgOKButton = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                colorOKButton);
        // The corner radius is in raw pixels, not multiplied by dp, unlike the window corners
        // below.
        bgOKButton.setCornerRadius(48);
        agreeBt.setBackground(bgOKButton);
        LinearLayout.LayoutParams agreeBtParams = new LinearLayout.LayoutParams(
                0, (int) (36 * dp));
        agreeBtParams.weight = 1;
        buttonLayout.addView(agreeBt, agreeBtParams);

        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        // Making the dialog non-cancelable blocks back presses and outside taps, so the user must
        // choose one of the two buttons.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        float[] radius = new float[]{
                10 * dp, 10 * dp, 10 * dp, 10 * dp,
                10 * dp, 10 * dp, 10 * dp, 10 * dp};
        RoundRectShape roundRectShape = new RoundRectShape(radius, null, null);
        ShapeDrawable cardDrawable = new ShapeDrawable(roundRectShape);
        cardDrawable.getPaint().setColor(Color.parseColor("#FFFFFF"));
        dialog.getWindow().setBackgroundDrawable(cardDrawable);
        dialog.setView(root);

        // 不同意
        disAgreeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing ends the whole process, and the callback is never invoked.
                dialog.dismiss();
                System.exit(0);
            }
        });
        // 同意
        agreeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is saved before the API is requested, so later calls skip the dialog
                // even if the request does not complete.
                SPCenter.putBoolean("BIG_TREE_GAME_AGREE_PROTO", false);
                GPApiFactory.getGPApiForMarshmellow(cxt, new com.veltevio.sdk.access.Callback() {
                    @Override
                    public void onCallBack(IGPApi igpApi) {
                        if (callback != null) {
                            callback.onCallBack(XSDK2GPApi.getInstance(igpApi));
                        }
                    }
                });
            }
        });
        // The dialog must be shown first, because the parent views checked below exist only once
        // the window is attached.
        dialog.show();
        // 去掉父窗口背景
        if (root.getParent() != null && root.getParent().getParent() != null
                && root.getParent().getParent() instanceof ViewGroup
        ) {
            ((ViewGroup) (root.getParent().getParent())).setBackground(null);
        }
    }

    /**
     * Returns the address of the legal page, where type 1 is the agreement and 2 is the privacy
     * policy. Only SDK types 2 and 5 are handled, and any other SDK type returns "", which then
     * goes to loadUrl.
     */
    private static String buildUrl(Context cxt, int type) {
        String url = "";
        switch (SdkConfig.getInstance().getSdkType()) {
            case 2:
                if (type == 1) {
                    url = "http://sdkapi.example/game_sdk/static_html/agreement.html";
                } else {
                    url = "http://sdkapi.example/game_sdk/static_html/conceal.html";
                }
                break;
            case 5:
                // These stay 0 if the meta-data lookup fails or finds nothing, and the URL is
                // still built.
                int appId = 0;
                int subChannelId = 0;
                try {
                    ApplicationInfo appInfo = cxt.getPackageManager()
                            .getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
                    // Bundle.getInt returns 0 when the key is absent, and a manifest with no
                    // meta-data gives no Bundle, so missing meta-data sends 0.
                    if (appInfo.metaData != null) {
                        appId = appInfo.metaData.getInt("xsdk_app_id");
                        subChannelId = appInfo.metaData.getInt("xsdk_sub_cid");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed lookup is only logged, and the method goes on with zero ids.
                    LogTool.i(TAG, e.getMessage());
                }
                // Example: appId 7, sub channel 3 and type 2 give
                // "privacy_policy?appid=7&sub_channel_id=3&policy_type=2" appended to the formal
                // host.
                url = Urls.HOST_URL_FORMAL + "privacy_policy?appid=" + appId
                        + "&sub_channel_id=" + subChannelId
                        + "&policy_type=" + type;
                break;
        }
        return url;
    }

    /**
     * Shows the page at url in a dialog with a close label above the WebView. Closing only
     * dismisses this dialog, and the consent dialog beneath stays open.
     */
    private static void openNewWebView(Context cxt, String url) {
        float dp = DisplayUtils.getDp();
        // Screen metrics come from the application's WindowManager. They are read before the
        // dialog is built and later size the window.
        WindowManager wm = (WindowManager) ApplicationUtils.getApplication().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        LinearLayout simpleWebViewRoot = new LinearLayout(cxt);
        simpleWebViewRoot.setOrientation(LinearLayout.VERTICAL);

        TextView closeTv = new TextView(cxt);
        closeTv.setTextColor(Color.parseColor("#272b37"));
        closeTv.setTextSize(16);
        closeTv.setGravity(Gravity.CENTER);
        closeTv.setText("关闭");
        int padding = (int) (dp * 10);
        closeTv.setPadding(padding, 0, padding, padding);

        LinearLayout.LayoutParams closeTvParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        simpleWebViewRoot.addView(closeTv, closeTvParams);

        WebView wv = new WebView(cxt);
        wv.setBackgroundColor(Color.parseColor("#FFFFFF"));
        LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        simpleWebViewRoot.addView(wv, wvParams);
        wv.loadUrl(url);

        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        // As with the consent dialog, back presses cannot close this one, so the close label is
        // the only way out.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        float[] radius = new float[]{
                10 * dp, 10 * dp, 10 * dp, 10 * dp,
                10 * dp, 10 * dp, 10 * dp, 10 * dp};
        RoundRectShape roundRectShape = new RoundRectShape(radius, null, null);
        ShapeDrawable cardDrawable = new ShapeDrawable(roundRectShape);
        cardDrawable.getPaint().setColor(Color.parseColor("#FFFFFF"));
        dialog.getWindow().setBackgroundDrawable(cardDrawable);
        dialog.setView(simpleWebViewRoot);

        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // 去掉父窗口背景，并把窗口尺寸设为屏幕大小（不小于630x560）
        if (simpleWebViewRoot.getParent() != null
                && simpleWebViewRoot.getParent().getParent() != null
                && simpleWebViewRoot.getParent().getParent() instanceof ViewGroup
        ) {
            ((ViewGroup) (simpleWebViewRoot.getParent().getParent())).setBackground(null);
            // Each dimension is clamped to a minimum of 630 by 560 pixels. For example, a 480x800
            // screen gives width 630 (480 is below 630) and height 800.
            int fixedWidth = dm.widthPixels > 630 ? dm.widthPixels : 630;
            int fixedHeight = dm.heightPixels > 560 ? dm.heightPixels : 560;
            ((ViewGroup) (simpleWebViewRoot.getParent().getParent())).getLayoutParams()
                    .width = fixedWidth;
            ((ViewGroup) (simpleWebViewRoot.getParent().getParent())).getLayoutParams()
                    .height = fixedHeight;
        }
    }

    /**
     * Returns the current XSDK2GPApi instance without requesting the API or showing the consent
     * dialog.
     */
    private static SdkInterface getSdkInterface() {
        return XSDK2GPApi.getInstance();
    }
}
