/*
 * Shares a web page link to a WeChat chat or the timeline from a bottom sheet with two buttons. A
 * tap, when WeChat is installed and the link is non-empty, disables that button and loads the
 * thumbnail on a worker thread: fitted into 150x150, blended onto white and shrunk under 32000
 * bytes, or else the asset icon. It then posts to the main thread to send a SendMessageToWX
 * request. The result comes back through the static response handler, which reads the static
 * listener, dialog and platform. These statics are shared by every instance, so the dialog shown
 * last owns them until it is dismissed.
 */
package com.cyvonex.song.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.R;
import com.cyvonex.song.base.BaseApplication;
import com.cyvonex.song.bean.SongsBean;
import com.cyvonex.song.renet.APIConfig;
import com.cyvonex.song.utils.DisplayUtil;
import com.cyvonex.song.utils.NetworkInfoUtils;
import com.cyvonex.song.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 微信聊天/朋友圈分享工具
 */

public class ShareUtils {
    private static final String TAG = "ShareUtils";
    /**
     * Used both to create the API object and to register it, so both calls see the same ID.
     */
    public static final String APP_ID_WX = "YOUR_WECHAT_APP_ID";

    /**
     * Static so the static response handler can reach the listener of the dialog shown last;
     * nulled on dismiss, so a response after dismissal notifies no one.
     */
    private static ShareListener mShareListener;
    /**
     * Dialog shown last; closed by dismissDialog after a successful share and nulled by the
     * dismiss listener.
     */
    private static Dialog mDialog;

    private Context context;
    /**
     * Bound to the main looper because thumbnail results arrive on a worker thread, while view
     * changes and the send must run here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private IWXAPI mWXApi;

    /**
     * Keeps the application context for toasts and resources; the API is registered with the app
     * ID before any send can happen.
     */
    private ShareUtils(Context context) {
        this.context = context.getApplicationContext();
        mWXApi = WXAPIFactory.createWXAPI(context, APP_ID_WX);
        mWXApi.registerApp(APP_ID_WX);
    }

    /**
     * Creates a new instance on each call, so each dialog gets its own API object and handler;
     * only the static fields are shared.
     */
    public static ShareUtils getInstance(Context context) {
        return new ShareUtils(context);
    }

    /**
     * Same as the full overload with no extra dismiss listener.
     */
    public void showShareDialog(Activity activity, String title, String desc, String thumbnail,String link, ShareListener shareListener) {
        showShareDialog(activity, title, desc, thumbnail, link, shareListener, null);
    }

    /**
     * Set by the tapped button. The send keeps the value of its own tap; the WeChat response reads
     * this field.
     */
    private static SharePlatform sharePlatform;

    /**
     * Overwrites the static listener and dialog from any earlier call. onStart fires after
     * shareToWechat even when it returns early because WeChat is missing or the link is empty.
     */
    public void showShareDialog(final Activity activity, final String title, final String desc, final String thumbnail,final  String link,
                                ShareListener shareListener, final DialogInterface.OnDismissListener listener) {
        mShareListener = shareListener;
      mDialog = new Dialog(activity, R.style.dialog_share);
        LinearLayout root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        root.findViewById(R.id.share_to_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before shareToWechat, which copies it, so the send uses this tap's platform.
                sharePlatform =SharePlatform.WECHAT;
                shareToWechat(activity, title, desc, thumbnail,link, v);
                if (mShareListener!=null){
                    mShareListener.onStart(sharePlatform);
                }
            }
        });
        root.findViewById(R.id.share_to_moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePlatform =SharePlatform.WECHAT_TIMELINE;
                shareToWechat(activity, title, desc, thumbnail,link, v);
                if (mShareListener!=null){
                    mShareListener.onStart(sharePlatform);
                }
            }
        });
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(root);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_share);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With bottom gravity the y offset lifts the sheet by the virtual navigation bar height.
        int virtualBarHeigh = DisplayUtil.getVirtualBarHeigh(activity);
        lp.x = -1000;
        lp.y = virtualBarHeigh;
        // Full screen width in pixels, taken from the application context's display metrics.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        // 高度设置为LinearLayout的高度
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 1f;
        dialogWindow.setAttributes(lp);
        // The dismiss listener clears the statics before forwarding to the caller's listener.
        mDialog.show();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mShareListener = null;
                mDialog = null;
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });
    }

    /**
     * 分享网页到微信
     *
     * @param data        缩略图数据
     * @param url         url
     * @param title       title
     * @param description description
     * @return 请求是否已发出
     */
    public boolean shareWebPageToWX(SharePlatform platform, byte[] data, String url, String title, String description) {
        // Uses this instance's API object; true only means sendReq was called, not that the share
        // succeeded.
        return shareWebPageToWX(mWXApi,platform, data, url, title, description);
    }

    /**
     * Static so the response handler can close the sheet; does nothing when no dialog is showing.
     */
    public static void dismissDialog(){
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 分享网页到微信
     *
     * @param wxApi        WXAPI
     * @param data        缩略图数据
     * @param url         url
     * @param title       title
     * @param description description
     * @return 请求是否已发出
     */
    private static boolean shareWebPageToWX(IWXAPI wxApi,SharePlatform platform, byte[] data, String url, String title, String description) {
        // Any exception, including the one for an unsupported platform, is logged and returned as
        // false.
        try {
            //初始化一个WXWebpageObject，填写url
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;

            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            // May be null when both thumbnail sources failed; it is passed on unchanged.
            msg.thumbData = data;

            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // If currentTimeMillis returns 12345, the transaction is "webPage12345".
            req.transaction = buildTransaction("webPage"); //transaction字段用于唯一标识一个请求
            req.message = msg;

            //调用api接口发送数据到微信
            if(platform==SharePlatform.WECHAT){
                req.scene = SendMessageToWX.Req.WXSceneSession;  //支持发送到聊天
            }else if(platform==SharePlatform.WECHAT_TIMELINE){
                req.scene =  SendMessageToWX.Req.WXSceneTimeline;  //支持分享到朋友圈
            }else {
                // Reached only with a null platform, since both enum values are handled above.
                throw new RuntimeException("Not support value to == " + platform);
            }
            wxApi.sendReq(req);
            return true;
        } catch (Exception e) {
            DebugLog.e(TAG, "Share web page to WeiXin error!", e);
            try {
                return false;
            } catch (Exception ex) {
                return false;
            }
        }
    }

    private static String buildTransaction(final String type) {
        // A null type yields just the millisecond timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private static final String ASSETS_SHARE_DEFAULT_ICON_PATH = "share/default_icon.png";

    /**
     * Runs on a new thread because target.get() blocks. The callback also runs on that worker
     * thread, so callers must post UI work themselves, as shareToWechat does. With a null callback
     * it is never invoked.
     */
    public static void load(Context context, final String imgUrl,
                      final LoadImageCallback callback) {
        DebugLog.d(TAG, "load(Context, String, LoadImageCallback)");
        DebugLog.d(TAG, "param[imgUrl]: " + imgUrl);

        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                // Glide request for a bitmap fitted into a 150x150 box; get() blocks until the
                // load finishes or throws.
                FutureTarget<Bitmap> target = Glide.with(appContext).load(imgUrl).asBitmap().fitCenter().into(150,150);
                if (callback != null&&data==null) {
                        if (target != null) {
                            DebugLog.d(TAG, "imageUrl target != null");
                            try {
                                // A throw from get() or later steps is swallowed and leaves data
                                // null, which triggers the asset fallback.
                                Bitmap bmp = target.get();
                                if (bmp != null) {
                                    bmp = changeColor(bmp);
                                }
                                // Shrinks the blended bitmap when it holds 32000 bytes or more;
                                // null stays null.
                                bmp=resizeBitmap(bmp);
                                if (bmp != null) {
                                    data = toByteArray(bmp);
                                    DebugLog.d(TAG, "data.length: " + data.length);
                                }
                            } catch (Throwable e) {
                            }
                            // Releases the Glide request after its bitmap has been converted.
                            Glide.clear(target);
                        }

                        // 网络图片不可用时使用默认图标
                        if (data == null) {
                            try {
                                // The asset icon is blended onto white but not resized.
                                InputStream in = appContext.getAssets().open(ASSETS_SHARE_DEFAULT_ICON_PATH);
                                Bitmap bmp = BitmapFactory.decodeStream(in);
                                in.close();
                                if (bmp != null) {
                                    bmp = changeColor(bmp);
                                }
                                if (bmp != null) {
                                    data = toByteArray(bmp);
                                }
                            } catch (Throwable e) {
                            }
                        }
                        // Called once per load, with null when both the network image and the
                        // asset icon failed.
                        callback.onResult(data);
                    }
                }

        }).start();
    }

    private static byte[] toByteArray(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    /**
     * Returns a new bitmap with every pixel blended onto white; the source is left as is.
     */
    private static Bitmap changeColor(Bitmap oldBitmap) {
        if (oldBitmap == null) {
            return null;
        }
        int width = oldBitmap.getWidth();   //读取图片宽度
        int height = oldBitmap.getHeight(); //读取图片高度
        int[] pixelArray = new int[width * height];
        int index = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int pixel = oldBitmap.getPixel(j, i); //获取i,j位置像素颜色
                int newPixel = getMixtureWhite(pixel);
                pixelArray[index++] = newPixel;
            }
        }
        // Color.rgb sets alpha to 255, so every pixel of the result is opaque.
        return Bitmap.createBitmap(pixelArray, width, height, Bitmap.Config.ARGB_4444);
    }

    private static int getMixtureWhite(int pixel) {
        int alpha = Color.alpha(pixel);
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        return Color.rgb(getSingleMixtureWhite(red, alpha),
                getSingleMixtureWhite(green, alpha),
                getSingleMixtureWhite(blue, alpha));
    }

    /**
     * 单色白色化
     *
     * @param pixel 单色
     * @param alpha 透明度
     * @return 与白色混合后的单色值
     */
    private static int getSingleMixtureWhite(int pixel, int alpha) {
        // Blend over white, c*a/255 + (255 - a). Red 200 at alpha 128 gives 25600/255 = 100, plus
        // 127, so 227. Alpha 255 keeps the value, and alpha 0 gives 255.
        int newPixel = (pixel * alpha) / 255 + 255 - alpha;
        return newPixel > 255 ? 255 : newPixel;
    }

    /**
     * Pixel buffer size: the allocation size from KitKat on, the byte count from Honeycomb MR1,
     * otherwise row bytes times height.
     */
    private static long getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Divides each side by the square root of size/32000, so the area shrinks by that ratio. A
     * 150x150 bitmap of 45000 bytes gives a ratio of 1.40625, a root near 1.186, and 126x126. A
     * scaled input is recycled, so callers must use only the return value.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap){
        if (bitmap==null){
            return null;
        }
        long max = 32000;
        long bitmapSize = getBitmapSize(bitmap);
        DebugLog.d(TAG, "bitmapSize:"+bitmapSize);
        if(bitmapSize >= max) {
            double maxBitmapSize = max;
            double ratio = bitmapSize*1.0/maxBitmapSize;
            double sqrt = Math.sqrt(ratio);
            int afterWidth = (int) (Math.floor(bitmap.getWidth()/sqrt));
            int afterHeight = (int) (Math.floor(bitmap.getHeight()/sqrt));
            Bitmap resizeBmp = Bitmap.createScaledBitmap(bitmap, afterWidth, afterHeight, true);
            bitmap.recycle();
            bitmap=resizeBmp;
        }
        DebugLog.d(TAG, "bitmapSize1:  "+bitmap.getWidth() +"----"+bitmap.getHeight());
        DebugLog.d(TAG, "bitmapSize1:"+getBitmapSize(bitmap));
        return bitmap;
    }

    /**
     * Receives the thumbnail as PNG bytes, or null, on the loader's worker thread.
     */
    public interface LoadImageCallback {
        void onResult(byte[] data);
    }

    /**
     * Only the tapped button is disabled while the thumbnail loads, so repeat taps start no second
     * load. The platform is the one of this tap, even if another button is tapped meanwhile.
     */
    private void shareToWechat(final Activity context,final String title, final String desc, final String thumbnail, final String link, final View view) {

        // These early exits come before the button is disabled, so there is nothing to restore.
        if (!isWechatInstalled()) {
            ToastUtil.showOriginalToast(this.context,this.context.getString(R.string.errcode_no_weixin_app));
            return;
        }

        if (TextUtils.isEmpty(link)) {
            return;
        }
        // Re-enabled in the posted result, which load always delivers because this callback is
        // non-null.
        view.setClickable(false);
        final SharePlatform platform = sharePlatform;
        ShareUtils.load(context, thumbnail, new ShareUtils.LoadImageCallback() {
            @Override
            public void onResult(final byte[] data) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                        // Return value ignored; the outcome arrives later through the static
                        // response handler.
                        shareWebPageToWX(platform, data, link, title, desc);
                    }
                });
            }
        });
    }


    /**
     * A missing package also shows the no-WeChat toast inside checkIsAppInstalled.
     */
    public static boolean isWechatInstalled(){
        return checkIsAppInstalled("com.tencent.mm");
    }

    /**
     * Uses BaseApplication's context, so it needs no caller context; getPackageInfo throws
     * NameNotFoundException when the package is absent.
     */
    public static boolean checkIsAppInstalled(String pakageName) {
        Context mContent = BaseApplication.getApplication().getApplicationContext();
        try {
            mContent.getPackageManager().getPackageInfo(pakageName, 0);
            return true;

        }catch (PackageManager.NameNotFoundException e){
            ToastUtil.showOriginalToast(mContent, mContent.getResources().getString(R.string.errcode_no_weixin_app));
            return false;
        }
    }

    /**
     * 断网直接提示
     * */
    public static void showShareDialog(final Activity activity, SongsBean songsBean, int isVideo, ShareListener shareListener) {
        // A null song returns silently; with no network a toast is shown and no dialog opens.
        if(songsBean==null){
            return;
        }
        if (!NetworkInfoUtils.isNetworkConnected(activity)) {
            ToastUtil.showOriginalToast(activity, activity.getString(R.string.exception_msg_default));
            return;
        }


        String title = songsBean.getTitle();
        String desc  = "唱儿歌 学英语";
        String thumbnail = songsBean.getCoverUrl();
        String id = songsBean.getId();
        // With id 42 and isVideo 1, the link is the sWebShare base followed by
        // "/share?id=42&isVideo=1".
        String link =APIConfig.sWebShare+"/share?id="+id+"&isVideo="+isVideo;

       ShareUtils.getInstance(activity).showShareDialog(activity,title, desc, thumbnail, link,shareListener);
}

    /**
     * Static because WeChat responses come back outside the instance that sent the request. Each
     * error code maps to a string resource that is shown as a toast.
     */
    public static IWXAPIEventHandler iwxapiEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {
        }

        @Override
        public void onResp(BaseResp baseResp) {

            // Every branch assigns a resource id, so the toast never looks up 0.
            int result = 0;

            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = R.string.errcode_success;
                    DebugLog.d(TAG, "分享成功");
                    if (mShareListener != null) {
                        mShareListener.onShareSuccess(sharePlatform);
                    }
                    // Only success closes the sheet; a cancel or failure leaves it open for
                    // another try.
                    dismissDialog();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = R.string.errcode_cancel;
                    DebugLog.d(TAG, "分享取消");
                    if (mShareListener != null) {
                        mShareListener.onShareCancel(sharePlatform);
                    }
                    break;
                // Auth denial and all other codes both report a failure with WeChat's code and
                // message; only the toast text differs.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = R.string.errcode_deny;
                    DebugLog.d(TAG, "分享失败");
                    if (mShareListener != null) {
                        mShareListener.onShareFail(sharePlatform,baseResp.errCode,baseResp.errStr);
                    }
                    break;
                default:
                    result = R.string.errcode_unknown;
                    DebugLog.d(TAG, "分享失败");
                    if (mShareListener != null) {
                        mShareListener.onShareFail(sharePlatform,baseResp.errCode,baseResp.errStr);
                    }
                    break;
            }

            //结果回调
            ToastUtil.showOriginalToast(BaseApplication.getApplication(),BaseApplication.getApplication().getResources().getString(result));

        }
    };
}
