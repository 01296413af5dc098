/*
 * Downloads a new APK from a URL given by JavaScript and starts its installation, exposed to React
 * Native as a native module. update hops to the UI thread, showUpdateDialog builds a progress
 * dialog and calls download, which validates the URL, checks the network, prepares the target file
 * and either starts downloadFromServer on a worker thread or installs an already finished file.
 * The worker posts progress to the dialog views and reports the outcome to the handler, which
 * dismisses the dialog and either installs or shows an error toast. installProcess may first send
 * the user to the unknown-sources settings screen, and the activity listener resumes installation
 * when that screen returns. The fields context, dialog and apkFile are shared across these steps,
 * so showUpdateDialog must run before any of the others.
 */
package com.ixrebex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ixrebex.MainApplication;
import com.ixrebex.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApk extends ReactContextBaseJavaModule {

    /**
     * Set only by showUpdateDialog; installProcess, startInstallPermissionSettingActivity and
     * installAPK all read it, so they rely on showUpdateDialog having run first.
     */
    private Context context;
    /**
     * Starts true and is set to false by every message the handler receives, success or failure.
     */
    private boolean isCreateForCheckUpgrade = true;

    /**
     * Error codes are carried in Message.arg1 with what set to 0; the handler switch maps each one
     * to a toast, so the values only need to be distinct.
     */
    private final int CREATE_APK_FILE_ERROR = 10;
    private final int NEW_VERSION_APK_FILE_FORMART_ERROR = 20;
    private final int NETWORK_NOT_CONNECTED = 30;
    private final int DOWNLOAD_APK_FILE_ERROR = 40;

    /**
     * The dialog and its progress views are rebuilt on every showUpdateDialog call; the download
     * thread updates the views only through mProgress.post.
     */
    private AlertDialog dialog;
    private ProgressBar mProgress;
    private TextView mTvProgress;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("aaa", "handler receive message is : " + msg.what);
            // Every outcome dismisses the dialog first, so the dialog must already have been
            // created by showUpdateDialog before any message is sent.
            dialog.dismiss();
            // A what of 1 is sent only after the download loop finishes without an exception, with
            // the written File in obj.
            if (msg.what == 1) {
                isCreateForCheckUpgrade = false;
                Log.i("aaa", "handler receive message install ============");

                // Marking the download finished lets a later download call with the same file name
                // skip the network and install straight away.
                UserInfo.setDownloadApkFinish(true);
                Toast.makeText(MainApplication.getsInstance(), "下载安装包成功, 立即安装",
                        Toast.LENGTH_SHORT).show();
                // The file in obj is the same one download assigned, so this keeps apkFile
                // pointing at the completed file for installProcess and for the later activity
                // result.
                apkFile = (File) msg.obj;
                installProcess();
            } else {

                // arg1 selects the toast; a code not listed here shows nothing, and the dialog is
                // still dismissed.
                switch (msg.arg1) {

                    case CREATE_APK_FILE_ERROR:

                        Toast.makeText(MainApplication.getsInstance(), "创建安装包文件失败",
                                Toast.LENGTH_SHORT).show();
                        break;

                    case NEW_VERSION_APK_FILE_FORMART_ERROR:

                        Toast.makeText(MainApplication.getsInstance(), "新版本安装包文件格式不正确",
                                Toast.LENGTH_SHORT).show();
                        break;

                    case NETWORK_NOT_CONNECTED:

                        Toast.makeText(MainApplication.getsInstance(),
                                "网络连接已断开，请检查网络", Toast.LENGTH_SHORT).show();
                        break;

                    case DOWNLOAD_APK_FILE_ERROR:

                        Toast.makeText(MainApplication.getsInstance(), "下载安装包失败",
                                Toast.LENGTH_SHORT).show();
                        break;
                }

                if (isCreateForCheckUpgrade) {

                }
                isCreateForCheckUpgrade = false;
            }
        }

    };

    /**
     * Registering the listener here routes the result of the settings screen opened by
     * startInstallPermissionSettingActivity back into onActivityResult.
     */
    public UpdateApk(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name in the native modules table.
        return "UpdateApk";
    }

    @ReactMethod
    public void update(final String url) {
        final Activity activity = getCurrentActivity();
        // Building the AlertDialog and inflating its layout must happen on the UI thread; the
        // actual network work is moved to a separate thread later in downloadFromServer.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUpdateDialog(activity, url);
            }
        });
    }


    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            //从权限设置界面返回后重新执行安装流程
            if (resultCode == Activity.RESULT_OK && requestCode == 10086) {
                installProcess();
                Log.e("UpdateApk", "再次执行安装流程");
            } else {
                Log.e("UpdateApk", "else再次执行安装流程");
            }
            Log.e("UpdateApk", "执行安装流程");
        }
    };

    /**
     * The dialog is created here but not shown; downloadFromServer shows it, so early failures in
     * download only produce a toast.
     */
    public void showUpdateDialog(Context context, String url) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        // Both settings keep the user from closing the dialog while a download is running; only
        // the handler dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(
                R.layout.update_dialog, null);
        mProgress = view.findViewById(R.id.progress);
        // A range of 0 to 100 lets the worker set the computed percentage directly.
        mProgress.setMax(100);
        mProgress.setProgress(0);
        mTvProgress = view.findViewById(R.id.tv_progress);
        mTvProgress.setText("0%");
        dialog.setView(view);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        download(context, url);
    }

    /**
     * 从服务器下载新版本的安装包
     */
    File apkFile;

    /**
     * Checks run in order: URL format, then network, then directory, then whether a download is
     * needed. Every failure goes through the handler with what 0 and an arg1 code instead of
     * throwing.
     */
    private void download(Context context, final String downloadUrl) {
        // An empty URL or one not ending in the lowercase ".apk" suffix is rejected before the
        // network is touched, so a URL ending in ".APK" also fails here.
        if (TextUtils.isEmpty(downloadUrl) || !downloadUrl.endsWith(".apk")) {
            Message message = Message.obtain();
            message.what = 0;
            message.arg1 = NEW_VERSION_APK_FILE_FORMART_ERROR;
            handler.sendMessage(message);
        } else {
            if (NetUtil.getNetWorkState() == NetUtil.NETWORK_HAVE) {
                // 取apk文件名字
                String fileName = downloadUrl.substring(downloadUrl
                        .lastIndexOf("/") + 1);
                Log.e("aaa", "save apk file name is :" + fileName);
                // The directory sits directly under the external storage root, and mkdir creates
                // only that one level.
                File dir = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/apkFile");
                Log.i("aaa", "save apk file dir is : " + dir.getAbsolutePath());
                if (!dir.exists()) {
                    boolean success = dir.mkdir();
                    if (!success) {
                        // 创建失败
                        Message message = Message.obtain();
                        message.what = 0;
                        message.arg1 = CREATE_APK_FILE_ERROR;
                        handler.sendMessage(message);
                        return;
                    }
                }
                apkFile = new File(dir, fileName);
                Log.i("aaa",
                        "save apk file path is : " + apkFile.getAbsolutePath());
                // The condition reduces to "flag false or file missing". If an earlier download
                // was started but not finished, the flag is false and the file is fetched again.
                // If the flag is true and the file exists, the file is installed without
                // downloading. The flag defaults to true when it was never stored, so on a first
                // run only the missing file triggers the download.
                if (!UserInfo.isDownloadApkFinish()
                        || (UserInfo.isDownloadApkFinish() && !apkFile.exists())) {
                    boolean success = true;
                    try {
                        // Every file in the directory is deleted before a download, including an
                        // earlier APK with a different name and any partial copy of this one, so
                        // at most one APK is kept.
                        if (dir.listFiles() != null
                                && dir.listFiles().length > 0) {
                            for (File tmp : dir.listFiles()) {
                                Log.i("aaa", "deleted apk file path is : "
                                        + tmp.getAbsolutePath());
                                tmp.delete();
                            }
                        }

                        // Only createNewFile and the directory listing can raise the IOException
                        // caught here; downloadFromServer just starts a thread, so network
                        // failures arrive later as DOWNLOAD_APK_FILE_ERROR.
                        apkFile.createNewFile();
                        downloadFromServer(downloadUrl, apkFile);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        success = false;
                    }
                    if (!success) {
                        // 创建失败
                        Message message = Message.obtain();
                        message.what = 0;
                        message.arg1 = CREATE_APK_FILE_ERROR;
                        handler.sendMessage(message);
                    }

                } else {
                    // Reached only when the flag says finished and the file exists, so
                    // installation starts without the dialog or any network access.
                    Toast.makeText(context, "安装包已下载完成，立刻安装", Toast.LENGTH_SHORT)
                            .show();
                    installProcess();
                }
            } else {
                Message message = Message.obtain();
                message.what = 0;
                message.arg1 = NETWORK_NOT_CONNECTED;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Clearing the flag before the thread starts means a download that is interrupted leaves it
     * false, which makes the next download call fetch the file again.
     */
    private void downloadFromServer(final String url, final File file) {
        UserInfo.setDownloadApkFinish(false);
        // show runs on the calling thread, which is the UI thread when entered through update,
        // before the worker thread begins.
        dialog.show();
        new Thread(new Runnable() {
            public void run() {
                URL myURL = null;
                {
                    BufferedInputStream bis = null;
                    FileOutputStream fos = null;
                    try {
                        myURL = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) myURL
                                .openConnection();
                        conn.setRequestProperty("Charset", "UTF-8");
                        // getContentLength returns -1 when the server gives no length, for example
                        // with a chunked response.
                        int fileLength = conn.getContentLength();
                        System.out.println("下载文件大小是-------> " + fileLength + "%\n");

                        bis = new BufferedInputStream(conn.getInputStream());
                        fos = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int length = 0;

                        long len = 0;
                        while ((length = bis.read(buf)) != -1) {
                            Log.e("TAG", "Size : " + length);
                            len = len + length;
                            fos.write(buf, 0, length);
                            System.out.println("下载了-------> " + 100L * len
                                    / fileLength + "%\n");
                            // The anonymous Runnable can only capture an effectively final value,
                            // so the running total is copied for each posted update.
                            final long finalLen = len;
                            // without a content length (-1 when chunked) there is no percentage to show
                            if (fileLength > 0) mProgress.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The multiplication is done in long, so large files do not
                                    // overflow; 512000 bytes of 2048000 gives 51200000 / 2048000 =
                                    // 25 percent.
                                    mProgress.setProgress((int) (finalLen * 100 / fileLength));
                                    mTvProgress.setText((int) (finalLen * 100 / fileLength) + "%");
                                }
                            });

                        }
                        // The success message carries the file in obj with what 1, and the handler
                        // installs it from there.
                        fos.flush();
                        System.out.println("success ==" + file.length());
                        Message message = Message.obtain();
                        message.obj = file;
                        message.what = 1;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        System.out.println("fail ==" + e.getMessage());
                        Message message = Message.obtain();
                        message.what = 0;
                        message.arg1 = DOWNLOAD_APK_FILE_ERROR;
                        handler.sendMessage(message);
                    } finally {
                        // Both streams are closed on success and on failure; a failure while
                        // closing is only printed, after the result message has already been sent.
                        try {
                            if (bis != null) {
                                bis.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }

                        } catch (IOException ioe) {
                            System.out.println("fail");
                            ioe.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * 跳转到安装界面
     */
    private void installProcess() {
        // From Android O the app needs the user's permission to install unknown apps. Without it a
        // prompt is shown and the method returns, so installation continues only when the settings
        // screen comes back with an OK result. On earlier versions the APK is installed directly.
        boolean haveInstallPermission;
        //兼容8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //先获取是否有安装未知来源应用的权限
            haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {//没有权限
                //弹框提示用户手动打开
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("温馨提示")//设置标题
                        .setMessage("安装应用需要允许安装权限，请允许开启权限")//设置内容
                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //此方法需要API>=26才能使用
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startInstallPermissionSettingActivity();//跳转到设置开启界面
                                }
                            }
                        }).create().show();
                return;
            }
        }
        //有权限，开始安装应用程序
        installAPK(apkFile);
    }

    /**
     * 开启设置安装未知来源应用权限界面
     */

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        //此方法需要API>=26才能使用
        Uri packageURI = Uri.parse("package:" + context.getPackageName());

        // Opens the unknown-sources setting for this package alone; the request code used below is
        // the one onActivityResult checks before calling installProcess again.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        //此为设置完成后返回到获取界面
        getCurrentActivity().startActivityForResult(intent, 10086);
    }


    /**
     * 安装应用
     */
    private void installAPK(File file) {
        // Clears any messages still queued on the handler before installing, so no late result
        // toast or second install follows; a missing file is only logged.
        handler.removeCallbacksAndMessages(null);
        if (!file.exists()) {
            Log.e("UpdateApk", "不存在文件");
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            // From Android N a plain file URI cannot be handed to another app, so a FileProvider
            // content URI is used instead. Its authority must match the provider declared in the
            // manifest, and the read grant lets the installer open the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //参数1 上下文, 参数2 在AndroidManifest中的android:authorities值, 参数3  共享的文件
                Uri apkUri =
                        FileProvider.getUriForFile(context, "com.ixrebex.provider", file);
                // NEW_TASK allows startActivity to launch the installer from a Context that is not
                // an Activity.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            Log.e("UpdateApk", "安装");
            context.startActivity(install);
        }
    }

}
