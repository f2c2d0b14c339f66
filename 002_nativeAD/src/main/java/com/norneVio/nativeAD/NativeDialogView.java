/*
 * Shows one loaded native ad inside a square dialog and passes the ad SDK's callbacks on to a
 * caller's listener. loadAD (or loadInProcess) asks the SDK for a single ad through the inner
 * ADListener. onAdLoaded keeps the first item, downloads its large image, sets the ready flag and
 * only then passes the list on. showAD must come after that, because building the views reads
 * adItem: the first show() runs onCreate, which sizes the dialog from the screen and builds the
 * view tree with addView, while later calls rebuild the tree directly.
 */
package com.norneVio.nativeAD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.norneVio.Utils.AutoAdjustSizeTextView;
import com.norneVio.Utils.RoundImageView;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.norneVio.utils.NormalLoadPictrue;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class NativeDialogView extends Dialog {

    private Context mContext;

    private AQuery aQuery;

    private ImageView mCloseImgView;

    private RoundImageView icon;
    private TextView title;
    private AutoAdjustSizeTextView description;

    private LinearLayout rootContanier;
    private LinearLayout titleContanier;

    /**
     * Becomes true only once the large image of the loaded ad has downloaded; isReady reports it.
     */
    private boolean mIsReady = false;

    private NativeADDataRef adItem;

    private Handler mHandler = new Handler();

    private boolean mbShowInClient = false;
    private NativeAD nativeAD;
    /**
     * Caller's listener, replaced on every loadAD and null until then, so every forward checks it
     * first.
     */
    private NativeAD.NativeAdListener mListener = null;
    private Bitmap mWebBitmap;
    /**
     * Side in pixels of the square ad area, set in onCreate; it is zero until then, so addView
     * must not run before onCreate.
     */
    private int width = 0;
    private FrameLayout frame;
    private ViewGroup rootLayout;// 全选内容父布局
    private ImageView mWebImgView;

    /**
     * Factor for the close-icon bitmap, set in onCreate from the screen size.
     */
    private float scaleX = 0f;
    private float scaleY = 0f;

    public NativeDialogView(Context context) {
        super(context);
        aQuery = new AQuery(context);
        mContext = context;
    }


    /**
     * Builds the whole view tree from adItem and width. A vertical column holds a title row (icon
     * plus bold title), a one-line description and the image area from creatRootLayout. The column
     * sits inside a white frame whose top-right corner holds the close button. With width 972 the
     * title row is 972 / 9 * 2 = 216 px high, the icon is 194 px square and the description is 108
     * px high.
     */
    private void addView() {

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(width, width);
        rootParams.gravity = Gravity.CENTER;

        rootContanier = new LinearLayout(getContext());
        rootContanier.setOrientation(LinearLayout.VERTICAL);
        rootContanier.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 9 * 2);
        contentParams.gravity = Gravity.CENTER_VERTICAL;

        titleContanier = new LinearLayout(getContext());
        titleContanier.setLayoutParams(contentParams);
        titleContanier.setOrientation(LinearLayout.HORIZONTAL);
        titleContanier.setGravity(Gravity.CENTER_VERTICAL);
        titleContanier.setPadding(dpToPx(8), 0, dpToPx(8), 0);

        rootContanier.addView(titleContanier);


        icon = new RoundImageView(getContext());
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(width / 5, width / 5);
        iconParams.gravity = Gravity.CENTER_VERTICAL;

        icon.setLayoutParams(iconParams);

        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        aQuery.id(icon).image(adItem.getIconUrl(), false, true);

        titleContanier.addView(icon);

        title = new TextView(getContext());
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, width / 9 * 2);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        title.setLayoutParams(titleParams);
        title.setPadding(dpToPx(8), 0, 0, 0);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // Enlarges the title by 4 px over the TextView's default size.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize() + 4);
        title.setTextColor(Color.BLACK);
        title.setSingleLine();

        aQuery.id(title).text(adItem.getTitle());

        titleContanier.addView(title);

        description = new AutoAdjustSizeTextView(getContext());
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(width, width / 9);
        descriptionParams.gravity = Gravity.CENTER;
        descriptionParams.setMargins(0, 0, 0, dpToPx(8));
        description.setLayoutParams(descriptionParams);
        description.setGravity(Gravity.CENTER_VERTICAL);
        description.setTypeface(Typeface.SANS_SERIF);
        description.setSingleLine();
        description.setTextColor(Color.BLACK);
        description.setPadding(dpToPx(8), 0, dpToPx(8), 0);

        aQuery.id(description).text(adItem.getDesc());

        rootContanier.addView(description);

        creatRootLayout();

        rootContanier.addView(rootLayout);

        // A tap anywhere in the ad column goes to the ad item, so the SDK handles the click.
        aQuery.id(rootContanier).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adItem.onClicked(v);
            }
        });

        // 关闭按钮
        ImageView imageView = new ImageView(mContext);
        this.mCloseImgView = imageView;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        imageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Closing is reported to the caller as onADError with the code -8888, and then the
                // dialog is dismissed.
                if (NativeDialogView.this.mListener != null) {
                    NativeDialogView.this.mListener.onADError(null, -8888);
                }

                NativeDialogView.this.dismiss();

            }
        });

        Bitmap bitmap = null;
        AssetManager assetManager = getContext().getResources().getAssets();
        InputStream is = null;
        // If the asset can't be opened, the IOException is printed, bitmap stays null and the
        // button shows no image.
        try {
            is = assetManager.open("gdt_bnclose.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

            Matrix matrix = new Matrix();
            // The same factor scales both axes of the asset bitmap.
            matrix.postScale(scaleX, scaleY);
            // With scaleX at about 3.09, a 30 px wide asset becomes about 93 px wide.
            Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            this.mCloseImgView.setImageBitmap(dstbmp);
        }

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.frame = new FrameLayout(getContext());
        this.frame.setLayoutParams(frameParams);
        // 布局 背景颜色：剩余的空的地方...
        this.frame.setBackgroundColor(Color.WHITE);
        // The column is added before the close button, so the button is drawn on top of it.
        this.frame.addView(this.rootContanier);
        this.frame.addView(imageView, lp);

    }


    /**
     * Keeps only the first ad of the list, since loadAD requests one; an empty list would throw
     * here. The ready flag and the caller's onADLoaded both wait for the large image to download,
     * so isReady stays false while it loads.
     */
    private void onAdLoaded(final List<NativeADDataRef> list) {
        adItem = list.get(0);

        new NormalLoadPictrue().getPicture(adItem.getImgUrl(), new NormalLoadPictrue.PicLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                mIsReady = true;

                mWebBitmap = bitmap;

                if (NativeDialogView.this.mListener != null)
                    NativeDialogView.this.mListener.onADLoaded(list);
            }
        });
    }

    /**
     * Turns on the SDK's multi-process flag and then runs the same load as loadAD.
     */
    public void loadInProcess(Context context, String appid, String code, NativeAD.NativeAdListener listener) {
        MultiProcessFlag.setMultiProcess(true);
        loadAD(context, appid, code, listener);
    }

    public void loadAD(Context context, String appid, String code, NativeAD.NativeAdListener listener) {

        // The SDK object is created once, with the first context, app id and code. Later calls
        // reuse it and only swap the caller's listener.
        if (nativeAD == null)
            nativeAD = new NativeAD(context, appid, code, new ADListener());
        this.mListener = listener;

        int count = 1;
        nativeAD.loadAD(count);
    }

    /**
     * Shows the dialog and reports the exposure of the ad column to the ad item; adItem must
     * already be set by a finished load.
     */
    public void showAD() {
        // A dialog already built for an earlier ad gets the views of the ad loaded since.
        if (this.frame != null) {
            this.addView();
            setContentView(this.frame, new FrameLayout.LayoutParams(width, width));
        }
        show();
        adItem.onExposured(rootContanier);
    }

    public boolean isReady() {
        return mIsReady;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs on the first show(). The no-title feature has to be requested before super.onCreate
        // and before any content is added.
        requestFeature();
        super.onCreate(savedInstanceState);

        int screenWidth = getScreenWidth(getContext());
        int screenHeight = getScreenHeight(getContext());
        if (screenWidth < screenHeight) {
            // Portrait uses 90% of the width: 1080 / 10 * 9 = 972 px. Integer division drops the
            // remainder first, so 1085 also gives 972.
            width = screenWidth / 10 * 9;
            // The close-icon scale is the screen's side over 350 px: 1080 / 350f is about 3.09.
            scaleX = screenWidth / 350f;
        } else {
            // Landscape uses 80% of the height: a screen 1080 px high gives 864 px.
            width = screenHeight / 10 * 8;
            scaleX = screenHeight / 350f;
        }

        scaleY = scaleX;

        this.addView();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);

        addContentView(this.frame, layoutParams);

        // Taps outside the square don't close the dialog.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the image area: the large ad image is stretched to fill it, one drawable sits in the
     * bottom-right corner and another, 25 x 13 dp, in the bottom-left. Both drawables are found by
     * name at run time, so renaming them in resources breaks the lookup without a compile error.
     */
    private void creatRootLayout() {
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        this.rootLayout = new FrameLayout(getContext());
        this.rootLayout.setLayoutParams(contentParams);

        mWebImgView = new ImageView(mContext);
        //使图片充满整个父布局
        mWebImgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.rootLayout.addView(mWebImgView);

        // 加载大图
        aQuery.id(mWebImgView).image(adItem.getImgUrl(), false, true);

        //GDT的Logo
        ImageView imageLogo = new ImageView(mContext);
        int idLogo = mContext.getResources().getIdentifier("gdt_logo", "drawable", mContext.getPackageName());
        imageLogo.setImageResource(idLogo);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        imageLogo.setLayoutParams(lp);
        this.rootLayout.addView(imageLogo);

        //左下角广告图片Icon
        ImageView imageIcon = new ImageView(mContext);
        int idIcon = mContext.getResources().getIdentifier("guanggao_logo", "drawable", mContext.getPackageName());
        imageIcon.setImageResource(idIcon);

        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(dpToPx(25), dpToPx(13));

        lp1.gravity = Gravity.LEFT | Gravity.BOTTOM;
        imageIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        imageIcon.setLayoutParams(lp1);

        this.rootLayout.addView(imageIcon);
    }

    /**
     * Registered with the SDK. It forwards each callback to the caller's listener when one is set,
     * except onADLoaded, which first goes through onAdLoaded.
     */
    class ADListener implements NativeAD.NativeAdListener {
        public void onADError(NativeADDataRef adData, int errorCode) {
            if (NativeDialogView.this.mListener != null)
                NativeDialogView.this.mListener.onADError(adData, errorCode);
        }

        public void onADLoaded(List<NativeADDataRef> list) {
            NativeDialogView.this.onAdLoaded(list);
        }

        public void onADStatusChanged(NativeADDataRef adData) {
            if (NativeDialogView.this.mListener != null)
                NativeDialogView.this.mListener.onADStatusChanged(adData);
        }

        public void onNoAD(int errorCode) {
            if (NativeDialogView.this.mListener != null)
                NativeDialogView.this.mListener.onNoAD(errorCode);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void requestFeature() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Uses the system display density: 8 dp at density 3 gives 24 px.
     */
    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Adds 0.5 before truncating, so positive values round to nearest: 14 sp at scale 2.75 is
     * 38.5, which gives 39.
     */
    public static int sp2px(float spValue) {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Reads the height in pixels from the default display's metrics.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Reads the width in pixels from the default display's metrics.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Shrinks the text 1 px at a time on a copy of the view's paint until content fits, then
     * applies that size to the view. The width allowed is what is left after the padding and a
     * further 10 px: maxWidth 300 with 24 px padding on each side leaves 242 px. If no width is
     * left, the size stays unchanged.
     */
    private void autoAdjustTextSize(TextView tv, int maxWidth, String content) {
        int avaiWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight() - 10;
        if (avaiWidth > 0) {
            TextPaint textPaintClone = new TextPaint(tv.getPaint());
            float trySize = textPaintClone.getTextSize();
            while (textPaintClone.measureText(content) > avaiWidth) {
                textPaintClone.setTextSize(--trySize);
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }
}
