/*
 * Builds small UI pieces and sends content to social platforms through the Umeng share SDK.
 * createFeature and setSelectorDrawable produce styled tag views and checked-state backgrounds,
 * and getBitMBitmap downloads an image over a blocking URL connection. The share entry points
 * either show a ShareDialog whose numeric choice is mapped to a SHARE_MEDIA platform, or share
 * directly; every path ends in a ShareAction that reports to the single shared umShareListener.
 * That listener reads the static context field to show toasts and send Zhuge tracking events
 * labelled by getShareChannel, so the field must be set before a share result arrives.
 */
package com.umeng.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.DensityUtils;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:<视图相关工具类>
 */
public class ViewUtils {
    /**
     * Activity used by umShareListener for toasts and tracking; openShare, openSharePicture and
     * sharePicture1 overwrite it, while sharePicture does not, so a direct sharePicture call
     * reports through whichever activity was stored last.
     */
    private static Activity context;
/**
 * Inflates a tag TextView with attachToRoot false, so viewGroup only supplies layout params and
 * the caller must add the view itself; colors fall back to the e5e5e5 border and 797979 text
 * resources when the strings are blank or unparsable.
 */
@NonNull
    public static TextView createFeature(@NonNull Context context, String text, String fontColor, String borderColor, ViewGroup viewGroup) {
        TextView tvFeature;
        tvFeature = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_list_feature, viewGroup, false);
        // Border width is 1dp and corner radius 3dp, converted to pixels for the current screen
        // density.
        int borderWidth = DensityUtils.dpToPx(context, 1);
        int cornerRadius = DensityUtils.dpToPx(context, 3);

        int borderColorId = context.getResources().getColor(R.color.color_e5e5e5);
        int fontColorId = context.getResources().getColor(R.color.color_797979);

        // Both parses share one try block: if borderColor is invalid, Color.parseColor throws
        // before fontColor is read, so the text keeps its default color even when fontColor is
        // valid; if only fontColor is invalid, the parsed border color is kept.
        try {
            if (StrUtils.isNotBlank(borderColor)) {
                borderColorId = Color.parseColor(borderColor);
            }
            if (StrUtils.isNotBlank(fontColor)) {
                fontColorId = Color.parseColor(fontColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Transparent fill with a rounded stroke gives an outlined tag with no background color.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(context.getResources().getColor(R.color.transparent));
        shape.setCornerRadius(cornerRadius);
        shape.setStroke(borderWidth, borderColorId);

        tvFeature.setText(text);
        tvFeature.setTextColor(fontColorId);
        // The single-argument setTextSize interprets 12 as scaled pixels (sp).
        tvFeature.setTextSize(12);
        // setBackground exists only from API 16 (JELLY_BEAN); older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tvFeature.setBackground(shape);
        } else {
            tvFeature.setBackgroundDrawable(shape);
        }
        return tvFeature;
    }

    /**
     * 动态生成selector
     */
    public static void setSelectorDrawable(@NonNull View view, Drawable normalDrawable, Drawable pressDrawable) {
        // StateListDrawable uses the first entry whose states match, so the checked entry comes
        // first and the negated entry covers every unchecked state; only views that expose a
        // checked state ever show pressDrawable.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, pressDrawable);
        drawable.addState(new int[]{-android.R.attr.state_checked}, normalDrawable);
        view.setBackground(drawable);
    }

    /**
     * Opens the URL and decodes the response body on the calling thread; returns null when the URL
     * is malformed, the connection fails with an IOException, or BitmapFactory cannot decode the
     * data.
     */
    @Nullable
    public static Bitmap getBitMBitmap(String urlpath) {
        Bitmap map = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            map = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Shows the share dialog and, for a web share, maps choice 1 to WeChat, 2 to WeChat Moments, 3
     * to QQ and 4 to Weibo; any other value does nothing. The activity is stored first so listener
     * callbacks can use it.
     */
    public static void openShare( final Activity activity, final String title, final String content, final UMImage umImage, final String targetUrl) {
        context = activity;
        new ShareDialog(activity, new ShareDialog.onClickback() {
            @Override
            public void onShare(int from) {
                switch (from) {
                    case 1:
                        share(SHARE_MEDIA.WEIXIN,title,content,umImage,targetUrl, activity);
                        break;
                    case 2:
                        share(SHARE_MEDIA.WEIXIN_CIRCLE,title,content,umImage,targetUrl,activity);
                        break;
                    case 3:
                        share(SHARE_MEDIA.QQ,title,content,umImage,targetUrl,activity);
                        break;
                    case 4:
                        share(SHARE_MEDIA.SINA,title,content,umImage,targetUrl,activity);
                        break;
                }
            }

        }).show();
    }

    /**
     * <p>打开分享图片的dialog<p/>
     *
     * @param activity
     */
    public static void openSharePicture(final Activity activity, final UMImage umImage) {
        context = activity;
        new ShareDialog(activity, new ShareDialog.onClickback() {
            @Override
            public void onShare(int from) {
                switch (from) {
                    case 1:
                        sharePicture(SHARE_MEDIA.WEIXIN,umImage,activity);
                        break;
                    case 2:
                        sharePicture(SHARE_MEDIA.WEIXIN_CIRCLE,umImage,activity);
                        break;
                    case 3:
                        sharePicture(SHARE_MEDIA.QQ,umImage,activity);
                        break;
                    case 4:
                        sharePicture(SHARE_MEDIA.QZONE,umImage,activity);
                        break;
                    case 5:
                        sharePicture(SHARE_MEDIA.SINA,umImage,activity);
                        break;
                }
            }
        }).show();

    }

    /**
     * <p>分享且带url<p/>
     *
     * @param media     分享渠道
     * @param content   内容
     * @param umImage   图片
     * @param targetUrl 网站地址
     */
    private static void share(SHARE_MEDIA media, String title, String content, UMImage umImage, String targetUrl, Activity activity) {
        UMWeb web = new UMWeb(targetUrl);
        web.setTitle(title);//标题
        web.setThumb(umImage);  //缩略图
        web.setDescription(content);//描述
        new ShareAction(activity).setPlatform(media).withMedia(web).setCallback(umShareListener).share();
    }

    /**
     * <p>分享图片<p/>
     *
     * @param media   分享渠道
     * @param umImage 图片
     */
    public static void sharePicture(@NonNull SHARE_MEDIA media, UMImage umImage, Activity activity) {
        if (media.equals(SHARE_MEDIA.QQ)) {
            UMWeb web = new UMWeb(ApiUrls.shareUrl + "?refcode=" + GlobalState.phone);
            UMImage image = new UMImage(activity, R.mipmap.logo);//资源文件
            web.setTitle("送你10元飞轮骑行红包！");//标题
            web.setThumb(image);  //缩略图
            web.setDescription("天生就是避累就轻，只为释放你的双腿！一起飞轮GO~");//描述
            new ShareAction(activity).setPlatform(media).withMedia(web).setCallback(umShareListener).share();
        }
        else if(media.equals(SHARE_MEDIA.WEIXIN)){
            UMWeb web = new UMWeb(ApiUrls.shareUrl + "?refcode=" + GlobalState.phone);
            UMImage image = new UMImage(activity, R.mipmap.logo);//资源文件
            web.setTitle("送你10元飞轮骑行红包！");//标题
            web.setThumb(image);  //缩略图
            web.setDescription("天生就是避累就轻，只为释放你的双腿！一起飞轮GO~");//描述
            new ShareAction(activity).setPlatform(media).withMedia(web).setCallback(umShareListener).share();
        }
        else if(media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)){
            new ShareAction(activity).setPlatform(media).withMedia(umImage).setCallback(umShareListener).share();
        }
        else if(media.equals(SHARE_MEDIA.SINA)){
            new ShareAction(activity).setPlatform(media).withMedia(umImage).setCallback(umShareListener).share();
        }
        else if(media.equals(SHARE_MEDIA.QZONE)){
            new ShareAction(activity).setPlatform(media).withMedia(umImage).setCallback(umShareListener).share();
        }
    }

    /**
     * Sends the same referral link card on all five supported platforms and ignores any other
     * platform. It uses the stored context instead of the argument directly, so the field is
     * assigned before the branches run.
     */
    public static void sharePicture1(@NonNull SHARE_MEDIA media, Activity activity) {
        context = activity;
        if (media.equals(SHARE_MEDIA.QQ)) {
            UMWeb web = new UMWeb(ApiUrls.shareUrl + "?refcode=" + GlobalState.phone);
            UMImage image = new UMImage(context, R.mipmap.logo);//资源文件
            web.setTitle("送你10元飞轮骑行红包！");//标题
            web.setThumb(image);  //缩略图
            web.setDescription("天生就是避累就轻，只为释放你的双腿！一起飞轮GO~");//描述
            new ShareAction(context).setPlatform(media).withMedia(web).setCallback(umShareListener).share();
        }
        else if(media.equals(SHARE_MEDIA.WEIXIN)){
            UMWeb web = new UMWeb(ApiUrls.shareUrl + "?refcode=" + GlobalState.phone);
            UMImage image = new UMImage(context, R.mipmap.logo);//资源文件
            web.setTitle("送你10元飞轮骑行红包！");//标题
            web.setThumb(image);  //缩略图
            web.setDescription("天生就是避累就轻，只为释放你的双腿！一起飞轮GO~");//描述
            new ShareAction(context).setPlatform(media).withMedia(web).setCallback(umShareListener).share();
        }
        else if(media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)){
            UMWeb web = new UMWeb(ApiUrls.shareUrl + "?refcode=" + GlobalState.phone);
            UMImage image = new UMImage(context, R.mipmap.logo);//资源文件
            web.setTitle("送你10元飞轮骑行红包！");//标题
            web.setThumb(image);  //缩略图
            web.setDescription("天生就是避累就轻，只为释放你的双腿！一起飞轮GO~");//描述
            new ShareAction(context).setPlatform(media).withMedia(web).setCallback(umShareListener).share();
        }
        else if(media.equals(SHARE_MEDIA.SINA)){
            UMWeb web = new UMWeb(ApiUrls.shareUrl + "?refcode=" + GlobalState.phone);
            UMImage image = new UMImage(context, R.mipmap.logo);//资源文件
            web.setTitle("送你10元飞轮骑行红包！");//标题
            web.setThumb(image);  //缩略图
            web.setDescription("天生就是避累就轻，只为释放你的双腿！一起飞轮GO~");//描述
            new ShareAction(context).setPlatform(media).withMedia(web).setCallback(umShareListener).share();
        }
        else if(media.equals(SHARE_MEDIA.QZONE)){
            UMWeb web = new UMWeb(ApiUrls.shareUrl + "?refcode=" + GlobalState.phone);
            UMImage image = new UMImage(context, R.mipmap.logo);//资源文件
            web.setTitle("送你10元飞轮骑行红包！");//标题
            web.setThumb(image);  //缩略图
            web.setDescription("天生就是避累就轻，只为释放你的双腿！一起飞轮GO~");//描述
            new ShareAction(context).setPlatform(media).withMedia(web).setCallback(umShareListener).share();
        }
    }
    /**
     * Single listener shared by every ShareAction in this class. Each outcome shows a toast and
     * sends a " 分享行程" tracking event, whose leading space is part of the event name, built from
     * GlobalState user, bike and city values.
     */
    @NonNull
    private static UMShareListener umShareListener = new UMShareListener() {
        private Dialog mDialogOrder;

        @Override
        public void onStart(SHARE_MEDIA media) {

        }

        @Override
        public void onResult(@NonNull SHARE_MEDIA platform) {
            // The toast is shown before the tracking payload is built, so a JSONException only
            // skips the tracking event and the user still sees the toast.
            ToastUtils.showShort(context, getShareChannel(platform) + "分享成功");
            try {
                JSONObject obj = new JSONObject();
                obj.put("用户ID", GlobalState.memberId);
                obj.put("用户性别", GlobalState.sex);
                // Success records "Y"; onError and onCancel both record "N", so the tracked data
                // cannot tell a failure from a cancellation, and only the toast text differs.
                obj.put("分享成功", "Y");
                obj.put("分享渠道", getShareChannel(platform) + "");
                obj.put("车辆编号", GlobalState.bikeId);
                obj.put("所在城市", GlobalState.city);
                obj.put("用户类型", GlobalState.memberType);
                ZhugeSDK.getInstance().track(context, " 分享行程", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(@NonNull SHARE_MEDIA platform, Throwable t) {
            // The leading space in " 分享失败" separates it from the channel label, e.g. QQ yields "QQ
            // 分享失败", while the success toast has no space, giving "QQ分享成功".
            ToastUtils.showShort(context, getShareChannel(platform) + " 分享失败");
            try {
                JSONObject obj = new JSONObject();
                obj.put("用户ID", GlobalState.memberId);
                obj.put("用户性别", GlobalState.sex);
                obj.put("分享成功", "N");
                obj.put("分享渠道", getShareChannel(platform) + "");
                obj.put("车辆编号", GlobalState.bikeId);
                obj.put("所在城市", GlobalState.city);
                obj.put("用户类型", GlobalState.memberType);
                ZhugeSDK.getInstance().track(context, " 分享行程", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel(@NonNull SHARE_MEDIA platform) {
            // Cancellation is reported the same way as an error apart from the toast wording.
            ToastUtils.showShort(context, getShareChannel(platform) + " 分享取消");
            try {
                JSONObject obj = new JSONObject();
                obj.put("用户ID", GlobalState.memberId);
                obj.put("用户性别", GlobalState.sex);
                obj.put("分享成功", "N");
                obj.put("分享渠道", getShareChannel(platform) + "");
                obj.put("车辆编号", GlobalState.bikeId);
                obj.put("所在城市", GlobalState.city);
                obj.put("用户类型", GlobalState.memberType);
                ZhugeSDK.getInstance().track(context, " 分享行程", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps the five platforms used here to display labels, e.g. WEIXIN_CIRCLE gives "朋友圈"; any
     * other platform falls back to its enum name through toString.
     */
    public static String getShareChannel(@NonNull SHARE_MEDIA media) {
        if (media.equals(SHARE_MEDIA.QQ)) return "QQ";
        if (media.equals(SHARE_MEDIA.WEIXIN)) return "微信";
        if (media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) return "朋友圈";
        if (media.equals(SHARE_MEDIA.SINA)) return "微博";
        if (media.equals(SHARE_MEDIA.QZONE)) return "QZONE";
        return media.toString();
    }
}
