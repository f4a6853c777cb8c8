/*
 * Shows photos full-screen in a ViewPager over the list that RemotePhotoFragment.getAlbumBeans()
 * returns, starting at the index passed to show(). nowIndex and nowAlbumBean follow the visible
 * page, and the download and delete buttons act on them. Each action takes the USB path when
 * BaseApplication reports a USB connection and the FTP path otherwise. On success it updates the
 * shared bean list and the fragment, then redraws the "n/total" title and the download icon. The
 * adapter sits in a static field, reachable through getAdapter(), from onCreate until onDestroy
 * clears it.
 */
package com.bravetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.bravetra.R;
import com.bravetra.adapter.ShowPhotoAdapter;
import com.bravetra.dialog.DownloadDialog;
import com.bravetra.entity.AlbumBean;
import com.bravetra.fragment.RemotePhotoFragment;
import com.bravetra.ftp.BaseFtpClient;
import com.bravetra.ftp.PhotoFtpClient;
import com.bravetra.listener.OnUsbDownloadListener;
import com.bravetra.usb.UsbAlbumManager;
import com.bravetra.usb.UsbAlbumPhoto;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;

/**
 * 图片展示页面
 */

public class RemoteShowPhotoActivity extends BaseActivity {
    /** viewpager */
    private ViewPager contentVp;
    /** title textview */
    private TextView titleTv;
    private ImageButton backBtn;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private ImageButton downloadBtn;
    private ImageButton deleteBtn;
    /** 下载对话框 */
    private DownloadDialog downloadDialog;
    /** 当前list index */
    private int nowIndex;
    /** 当前照片bean */
    private AlbumBean nowAlbumBean;
    /**
     * Static, so other code can reach the pager's adapter through getAdapter(); it is assigned in
     * onCreate and set to null in onDestroy.
     */
    private static ShowPhotoAdapter adapter;
    /**
     * Taken from the UsbAlbumManager singleton in onCreate and used only in the USB branches of
     * download and delete; onDestroy checks it for null before use.
     */
    private UsbAlbumPhoto mUsbAlbumPhoto;

    /**
     * 显示图片页面
     *
     * @param activity activity
     * @param currentPosition currentPosition
     */
    public static void show(Context activity, int currentPosition) {
        // currentPosition must be a valid index into RemotePhotoFragment.getAlbumBeans(), because
        // onCreate reads the bean at that index without a range check.
        Intent intent = new Intent(activity, RemoteShowPhotoActivity.class);
        intent.putExtra("NOW_INDEX", currentPosition);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_show_photo);

        contentVp = findViewById(R.id.content_vp);
        titleTv = findViewById(R.id.title_tv);
        backBtn = findViewById(R.id.back_btn);
        topLayout = findViewById(R.id.top_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        downloadBtn = findViewById(R.id.download_btn);
        deleteBtn = findViewById(R.id.delete_btn);

        // Falls back to the first photo when the extra is missing.
        nowIndex = getIntent().getIntExtra("NOW_INDEX", 0);
        mUsbAlbumPhoto = UsbAlbumManager.getInstance().getUsbAlbumPhoto();
        // The adapter reads the same list source as the fragment, so after
        // RemotePhotoFragment.removeData the pager only catches up once notifyDataSetChanged is
        // called.
        adapter = new ShowPhotoAdapter(RemotePhotoFragment.getAlbumBeans());
        contentVp.setAdapter(adapter);


        // The listener is registered before the jump to nowIndex. The lines after the jump still
        // set the bean, title and icon themselves, because for index 0 the pager is already on
        // that page and onPageSelected would not run.
        initListener();
        contentVp.setCurrentItem(nowIndex);
        nowAlbumBean = RemotePhotoFragment.getAlbumBeans().get(nowIndex);
        // Title is one-based against the list size; for example, index 2 in a list of 5 shows
        // "3/5".
        titleTv.setText(String.format("%s/%s", nowIndex + 1, RemotePhotoFragment.getAlbumBeans().size()));

        if (nowAlbumBean.isDownload()) {
            downloadBtn.setImageResource(R.drawable.ic_remote_downloaded);
        } else {
            downloadBtn.setImageResource(R.drawable.ic_remote_download);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so getAdapter() returns null once this screen is gone, and
        // stops any USB transfer that download() started.
        adapter = null;
        if (null != mUsbAlbumPhoto) {
            mUsbAlbumPhoto.interruptDownload();
        }
    }

    private void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A photo already marked downloaded only gets the success toast. Otherwise a new progress
        // dialog is created first, because the download callbacks report progress to and dismiss
        // whatever dialog this field holds.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowAlbumBean.isDownload()) {
                    showDownloadSuccessToast();
                } else {
                    downloadDialog = new DownloadDialog(RemoteShowPhotoActivity.this);
                    downloadDialog.show();
                    download();
                }
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.notifyDataSetChanged();
                // The photo is only deleted when the user confirms; the cancel button has no
                // listener, so it just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(RemoteShowPhotoActivity.this);
                builder.setTitle(R.string.albumlibrary_delete_dialog_title);
                builder.setMessage(R.string.albumlibrary_delete_dialog_message);
                builder.setPositiveButton(R.string.albumlibrary_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFile();
                    }
                });
                builder.setNegativeButton(R.string.albumlibrary_cancel, null);
                builder.show();
            }
        });
        contentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the current index and bean matched to the visible page, since download and
                // delete read these fields rather than asking the pager.
                nowIndex = position;
                nowAlbumBean = RemotePhotoFragment.getAlbumBeans().get(position);
                titleTv.setText(String.format("%s/%s", position + 1, RemotePhotoFragment.getAlbumBeans().size()));

                if (nowAlbumBean.isDownload()) {
                    downloadBtn.setImageResource(R.drawable.ic_remote_downloaded);
                } else {
                    downloadBtn.setImageResource(R.drawable.ic_remote_download);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showDownloadSuccessToast() {
        // A toast with a custom inflated layout, shown in the centre of the screen rather than at
        // the default position.
        Toast toast = new Toast(this);
        View view = LayoutInflater.from(this).inflate(R.layout.toast_download_success, null);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void deleteFile() {
        // USB branch: the photo is removed on the device by its list index, then any local file
        // and thumbnail are deleted, then the bean is dropped from the shared list.
        if (BaseApplication.getInstance().isUsbConnection()) {
            mUsbAlbumPhoto.deleteFile(nowIndex);
            if (nowAlbumBean.getFile() != null) {
                nowAlbumBean.getFile().delete();
            }
            if (nowAlbumBean.getThumbnail() != null) {
                nowAlbumBean.getThumbnail().delete();
            }
            RemotePhotoFragment.removeData(nowAlbumBean);
            // Closes the screen when no photos remain. Otherwise nowIndex is kept, so the next
            // photo slides into the current slot; for example, deleting index 2 of 5 leaves 4
            // photos, and the one formerly at index 3 becomes current with title "3/4".
            if (RemotePhotoFragment.getAlbumBeans().isEmpty()) {
                finish();
            } else {
                adapter.notifyDataSetChanged();
                nowAlbumBean = RemotePhotoFragment.getAlbumBeans().get(nowIndex);
                titleTv.setText(String.format("%s/%s", nowIndex + 1, RemotePhotoFragment.getAlbumBeans().size()));
                if (nowAlbumBean.isDownload()) {
                    downloadBtn.setImageResource(R.drawable.ic_remote_downloaded);
                } else {
                    downloadBtn.setImageResource(R.drawable.ic_remote_download);
                }
            }
        } else {
            // FTP deletion finishes in a callback, so the bean is captured here; the user may
            // swipe before the callback runs, and the local files and list entry that get removed
            // must be those of the photo that was asked for.
            final AlbumBean deletedBean = nowAlbumBean;
            // Deletes on the server by the bean's FTP name; local copies and the list entry are
            // removed only in onSuccess.
            PhotoFtpClient.deleteFile(deletedBean.getFtpName(), new BaseFtpClient.OnDeleteListener() {
                @Override
                public void onSuccess() {
                    if (deletedBean.getFile() != null) {
                        deletedBean.getFile().delete();
                    }
                    if (deletedBean.getThumbnail() != null) {
                        deletedBean.getThumbnail().delete();
                    }
                    RemotePhotoFragment.removeData(deletedBean);
                    if (RemotePhotoFragment.getAlbumBeans().isEmpty()) {
                        finish();
                    } else {
                        // Same refresh as the USB branch: nowIndex stays the same and picks up the
                        // photo that moved into that slot.
                        adapter.notifyDataSetChanged();
                        nowAlbumBean = RemotePhotoFragment.getAlbumBeans().get(nowIndex);
                        titleTv.setText(String.format("%s/%s", nowIndex + 1, RemotePhotoFragment.getAlbumBeans().size()));
                        if (nowAlbumBean.isDownload()) {
                            downloadBtn.setImageResource(R.drawable.ic_remote_downloaded);
                        } else {
                            downloadBtn.setImageResource(R.drawable.ic_remote_download);
                        }
                    }
                }

                @Override
                public void onFail() {
                    // On failure the list, local files and current photo are left unchanged; only
                    // a toast is shown.
                    showToast(R.string.albumlibrary_delete_fail);
                }
            });
        }
    }

    private void download() {
        if (BaseApplication.getInstance().isUsbConnection()) {
            LogUtils.d("nowIndex", nowIndex);
            mUsbAlbumPhoto.downloadSourceFile(nowIndex);
            // Progress is forwarded to the dialog that the download button created.
            mUsbAlbumPhoto.setOnUsbDownloadListener(new OnUsbDownloadListener() {
                @Override
                public void onProgress(int progress) {
                    downloadDialog.setProgress(progress);
                }

                @Override
                public void onSuccess(File file) {
                    LogUtils.i("DOWNLOAD_COMPLETE");
                    // Records where the downloaded file was saved and marks the bean downloaded,
                    // which makes a later tap on the download button only show the toast.
                    nowAlbumBean.setFile(file);
                    nowAlbumBean.setDownload(true);
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    // Cleared after dismissing, so a later download click creates a fresh dialog
                    // and a repeated callback does not dismiss it twice.
                    downloadDialog = null;
                    // The bean was marked downloaded just above, so this selects the downloaded
                    // icon.
                    if (nowAlbumBean.isDownload()) {
                        downloadBtn.setImageResource(R.drawable.ic_remote_downloaded);
                    } else {
                        downloadBtn.setImageResource(R.drawable.ic_remote_download);
                    }
                    showDownloadSuccessToast();
                    // Lets the fragment's list show the new downloaded state, then hands the saved
                    // file's path to FileUtils.refreshDatabase.
                    RemotePhotoFragment.notifyDataSetChanged();
                    FileUtils.refreshDatabase(nowAlbumBean.getFile().getPath());
                }

                @Override
                public void onFail() {
                    LogUtils.i("DOWNLOAD_FAIL");
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    downloadDialog = null;
                    // On failure the bean keeps its not-downloaded state, so the user can tap
                    // download again.
                    showToast(R.string.albumlibrary_download_fail);
                }
            });
        } else {
            // FTP branch: the source file is fetched by the bean's FTP name, and progress, success
            // and failure are handled the same way as on USB.
            PhotoFtpClient.downloadSourceFile(nowAlbumBean.getFtpName(), new BaseFtpClient.OnDownloadListener() {
                @Override
                public void onProgress(int progress) {
                    downloadDialog.setProgress(progress);
                }

                @Override
                public void onSuccess(File file) {
                    LogUtils.i("DOWNLOAD_COMPLETE");
                    nowAlbumBean.setFile(file);
                    nowAlbumBean.setDownload(true);
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    downloadDialog = null;
                    // Sets the downloaded icon directly instead of rechecking the flag that was
                    // just set.
                    downloadBtn.setImageResource(R.drawable.ic_remote_downloaded);
                    showDownloadSuccessToast();
                    RemotePhotoFragment.notifyDataSetChanged();
                    FileUtils.refreshDatabase(nowAlbumBean.getFile().getPath());
                }

                @Override
                public void onFail() {
                    LogUtils.i("DOWNLOAD_FAIL");
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    downloadDialog = null;
                    showToast(R.string.albumlibrary_download_fail);
                }
            });
        }
    }


    /**
     * Returns the pager adapter of the live screen, or null before the first onCreate or after
     * onDestroy.
     */
    public static ShowPhotoAdapter getAdapter() {
        return adapter;
    }
}
