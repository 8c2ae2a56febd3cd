// Stand-in for ShareSDK's OnekeyShare module (copied by the app into package onekeyshare): the share panel, with no WeChat on the device.
package onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class OnekeyShare {
    private static final String[] PLATFORM_LABELS = {"微信好友", "微信朋友圈"};

    private String platform;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** Shows the panel of platforms (or goes straight to the one set); sharing fails, as WeChat is not installed. */
    public void show(final Context context) {
        if (platform != null) {
            fail(context);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("分享")
                .setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fail(context);
                    }
                })
                .show();
    }

    private static void fail(Context context) {
        Toast.makeText(context, "分享失败，请先安装微信客户端", Toast.LENGTH_SHORT).show();
    }
}
