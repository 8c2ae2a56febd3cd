/*
 * Builds a confirmation dialog for clearing the image cache; confirming deletes the cache folder
 * through DeviceUtil and rewrites the given TextView with the cache size measured afterwards.
 */
package com.ralrolix.goodboy.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ralrolix.goodboy.MyUrl;

public class AlertDialogUtil
{


    public static AlertDialog setClearDialog(Context context,TextView nowCacheText)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // setCancelable(false) stops back presses and outside touches from closing the dialog, so
        // only the two buttons dismiss it; the negative button has no listener and simply closes
        // it.
        builder.setTitle("提示")
                .setMessage("确定要清除缓存吗")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //清除当前的缓存
                        DeviceUtil.deleteFolderFile(MyUrl.IMAGE_CACHE,true);
                        nowCacheText.setText("当前缓存："+ DeviceUtil.getFormatSize(DeviceUtil.getFolderSize( MyUrl.getCacheFile())));
                    }
                }).setNegativeButton("取消", null);


        // The dialog is only created here, so the caller must call show() on it.
        return builder.create();
    }




}
