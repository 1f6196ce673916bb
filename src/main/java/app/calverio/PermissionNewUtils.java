/*
 * Asks for one runtime permission, chosen by request code, and reports what happened to the
 * caller's Handler. It only does this on API 23 and above; on older versions it posts nothing. The
 * message's what field is set to the code when a request is about to start, and to the code plus 1
 * when the permission is already held. Its obj field carries the activity. The user's actual
 * answer is not seen here. It reaches the activity's onRequestPermissionsResult, with the same
 * code as the requestCode. settingAllPermission instead offers a dialog that opens this app's
 * system settings page.
 */
package app.calverio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

/**
 * 权限申请工具类
 */
public class PermissionNewUtils {
    /**
     * The codes are spaced ten apart, so a code and its "granted" value (code + 1) never collide,
     * e.g. 10/11, 20/21, 30/31.
     */
    public static final int code_permission_RECORD_AUDIO=10;//录音权限对应的值
    public static final int code_permission_READ_EXTERNAL_STORAGE=20;//读权限对应的值
    public static final int code_permission_WRITE_EXTERNAL_STORAGE=30;//写权限对应的值

    //code_permission 如上；rehandler 为传回处理事件
    public static void settingPermissionNew(Activity activity,int code_permission,Handler rehandler)
    {
        //6.0以上的时候要申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            String my_permission="";
            if (code_permission== code_permission_RECORD_AUDIO)
            {
                my_permission=Manifest.permission.RECORD_AUDIO;
            }else if (code_permission== code_permission_READ_EXTERNAL_STORAGE)
            {
                my_permission= Manifest.permission.READ_EXTERNAL_STORAGE;
            }else if (code_permission== code_permission_WRITE_EXTERNAL_STORAGE)
            {
                my_permission= Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            if (ActivityCompat.checkSelfPermission(activity,my_permission) != PackageManager.PERMISSION_GRANTED) {
                Message myMsg=new Message();
                // The "asking" message is posted before requestPermissions, so the handler runs
                // ahead of the system dialog's result.
                myMsg.what=0+code_permission;
                myMsg.obj=activity;
                rehandler.sendMessage(myMsg);
                ActivityCompat.requestPermissions(activity, new String[]{my_permission}, code_permission);
            } else {
                //已经获取到权限,通知处理
                Message myMsg=new Message();
                // The already-granted case posts code + 1, e.g. 21 for read storage, and makes no
                // request.
                myMsg.what=1+code_permission;
                myMsg.obj=activity;
                rehandler.sendMessage(myMsg);
            }

        }
    }

    /**
     * Does not check which permissions are held; it only offers a way to the settings screen.
     */
    public static void settingAllPermission(Activity activity)
    {
        //6.0以上的时候要申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            new AlertDialog.Builder(activity).setMessage("对应用需要的权限进行管理，请点开【权限】进行设置。")
                    .setPositiveButton("打开权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package" URI with this app's name makes the details screen open
                            // for this app rather than a generic list.
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    }).setNegativeButton("取消", null).create().show();
        }
    }
}
