/*
 * Shows the videos in the list held by RemoteVideoFragment in a full-screen pager, starting at the
 * index passed in the intent, and lets the user play, download or delete the current one. Each
 * download or delete checks BaseApplication's USB connection flag. With USB it goes through
 * UsbAlbumVideo by page index, otherwise through VideoFtpClient by the item's FTP name. nowIndex
 * and nowAlbumBean track the visible page and are refreshed on page change, after a download and
 * after a delete. Deletions go through RemoteVideoFragment.removeData, after which the pager
 * adapter is told to redraw. The pager adapter is kept in a static field that other code can read
 * through getAdapter.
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
import com.bravetra.adapter.ShowVideoAdapter;
import com.bravetra.adapter.VideoAdapter;
import com.bravetra.dialog.DownloadDialog;
import com.bravetra.entity.AlbumBean;
import com.bravetra.fragment.RemoteVideoFragment;
import com.bravetra.ftp.BaseFtpClient;
import com.bravetra.ftp.VideoFtpClient;
import com.bravetra.listener.OnUsbDownloadListener;
import com.bravetra.usb.UsbAlbumManager;
import com.bravetra.usb.UsbAlbumVideo;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;

public class RemoteShowVideoActivity extends BaseActivity {

    /**
     * NOW_INDEX must be a valid position in RemoteVideoFragment.getAlbumBeans(), because onCreate
     * calls get(nowIndex) with no range check. When the extra is absent, the index defaults to 0.
     */
    public static void show(Context c, int nowIndex) {
        Intent i = new Intent(c, RemoteShowVideoActivity.class);
        i.putExtra("NOW_INDEX", nowIndex);
        c.startActivity(i);
    }

    private ViewPager contentVp;
    private TextView titleTv;
    private ImageButton backBtn;
    private ImageButton downloadBtn;
    private ImageButton deleteBtn;

    private int nowIndex;
    private AlbumBean nowAlbumBean;
    /**
     * Static so that getAdapter can hand it out without an activity reference. It is replaced by
     * each onCreate and set to null in onDestroy, so readers must handle null.
     */
    private static ShowVideoAdapter adapter;
    /**
     * Supplies the USB download and delete operations. It is only used when BaseApplication
     * reports a USB connection.
     */
    private UsbAlbumVideo mUsbAlbumVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_show_video);

        contentVp = (ViewPager) findViewById(R.id.content_vp);
        titleTv = (TextView) findViewById(R.id.title_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        downloadBtn = (ImageButton) findViewById(R.id.download_btn);
        deleteBtn = (ImageButton) findViewById(R.id.delete_btn);

        nowIndex = getIntent().getIntExtra("NOW_INDEX", 0);
        mUsbAlbumVideo = UsbAlbumManager.getInstance().getUsbAlbumVideo();

        // The adapter must exist before initListener runs, since initListener registers the item
        // listener on it.
        adapter = new ShowVideoAdapter(RemoteVideoFragment.getAlbumBeans());
        contentVp.setAdapter(adapter);

        initListener();

        // The title and download icon are set directly below rather than left to the page-change
        // callback. For example, nowIndex 2 in a list of 5 shows the title "3/5".
        contentVp.setCurrentItem(nowIndex);
        nowAlbumBean = RemoteVideoFragment.getAlbumBeans().get(nowIndex);
        titleTv.setText(String.format("%s/%s", nowIndex + 1, RemoteVideoFragment.getAlbumBeans().size()));
        // The download button's icon mirrors the item's download flag: a "downloaded" icon when a
        // local copy exists, the plain download icon otherwise.
        if (nowAlbumBean.isDownload()) {
            downloadBtn.setImageResource(R.drawable.ic_remote_downloaded);
        } else {
            downloadBtn.setImageResource(R.drawable.ic_remote_download);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static field stops getAdapter from returning this destroyed activity's
        // adapter. Any USB transfer still running is interrupted. mUsbAlbumVideo is null-checked
        // because the manager may have returned none.
        super.onDestroy();
        adapter = null;
        if (null != mUsbAlbumVideo) {
            mUsbAlbumVideo.interruptDownload();
        }

    }

    private void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item that is already downloaded only shows the success toast. Otherwise the
                // dialog is created and shown before download starts, because the progress
                // callbacks write straight to downloadDialog.
                if (nowAlbumBean.isDownload()) {
                    showDownloadSuccessToast();
                } else {
                    downloadDialog = new DownloadDialog(RemoteShowVideoActivity.this);
                    downloadDialog.show();
                    download(nowAlbumBean);
                }
            }
        });
        // Nothing is deleted until the user confirms. The negative button has a null listener, so
        // it just closes the dialog.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(RemoteShowVideoActivity.this);
                mBuilder.setTitle(R.string.albumlibrary_delete_dialog_title);
                mBuilder.setMessage(R.string.albumlibrary_delete_dialog_message);
                mBuilder.setPositiveButton(R.string.albumlibrary_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFile();
                    }
                });
                mBuilder.setNegativeButton(R.string.albumlibrary_cancel, null);
                mBuilder.show();

            }
        });
        contentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // These two fields are what download, delete and onPlay act on, so they must
                // follow every page change.
                nowIndex = position;
                nowAlbumBean = RemoteVideoFragment.getAlbumBeans().get(position);
                titleTv.setText(String.format("%s/%s", position + 1, RemoteVideoFragment.getAlbumBeans().size()));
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
        // Item clicks are ignored, and only the play request is handled.
        adapter.setOnItemClickListener(new ShowVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

            }

            @Override
            public void onPlay(View v, File file) {
                // The check uses nowAlbumBean, the current page's item, not the file passed in. An
                // item that is not downloaded offers to download it first instead of playing.
                if (nowAlbumBean.isDownload()) {
                    VideoAdapter.openVideoFile(RemoteShowVideoActivity.this, file);
                } else {
                    new AlertDialog.Builder(RemoteShowVideoActivity.this)
                            .setTitle(R.string.albumlibrary_download_dialog_title)
                            .setMessage(R.string.albumlibrary_download_dialog_message)
                            .setPositiveButton(R.string.albumlibrary_download_dialog_primary, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    downloadDialog = new DownloadDialog(RemoteShowVideoActivity.this);
                                    downloadDialog.show();
                                    download(nowAlbumBean);
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Builds a toast from a custom layout, centred on screen, shown both after a successful
     * download and when downloading an item that is already local.
     */
    private void showDownloadSuccessToast() {
        Toast toast = new Toast(RemoteShowVideoActivity.this);
        toast.setView(LayoutInflater.from(RemoteShowVideoActivity.this).inflate(R.layout.toast_download_success, null));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The USB branch runs in line: it removes the item on the device by index, deletes the local
     * copy and thumbnail if present, then drops the bean from the shared list. nowIndex is kept,
     * so it now points at the item that followed. For example, deleting index 2 of 5 leaves 4
     * items, index 2 is the former fourth video, and the title reads "3/4".
     */
    private void deleteFile() {
        if (BaseApplication.getInstance().isUsbConnection()) {
            mUsbAlbumVideo.deleteFile(nowIndex);
            if (null != nowAlbumBean.getFile()) {
                nowAlbumBean.getFile().delete();
            }
            if (null != nowAlbumBean.getThumbnail()) {
                nowAlbumBean.getThumbnail().delete();
            }
            RemoteVideoFragment.removeData(nowAlbumBean);
            // With no items left there is no page to show, so the activity closes.
            if (RemoteVideoFragment.getAlbumBeans().isEmpty()) {
                finish();
            } else {
                adapter.notifyDataSetChanged();
                this.nowAlbumBean = RemoteVideoFragment.getAlbumBeans().get(nowIndex);
                titleTv.setText(String.format("%s/%s", nowIndex + 1, RemoteVideoFragment.getAlbumBeans().size()));
                if (nowAlbumBean.isDownload()) {
                    downloadBtn.setImageResource(R.drawable.ic_remote_downloaded);
                } else {
                    downloadBtn.setImageResource(R.drawable.ic_remote_download);
                }
            }
        } else {
            // Captured in a final local so the asynchronous callback removes the bean that was
            // current when the delete was confirmed, even if the user has since swiped. The
            // follow-up refresh still reads nowIndex as it is at callback time.
            final AlbumBean deletedBean = nowAlbumBean;
            VideoFtpClient.deleteFile(deletedBean.getFtpName(), new BaseFtpClient.OnDeleteListener() {
                @Override
                public void onSuccess() {
                    if (null != deletedBean.getFile()) {
                        deletedBean.getFile().delete();
                    }
                    if (null != deletedBean.getThumbnail()) {
                        deletedBean.getThumbnail().delete();
                    }
                    RemoteVideoFragment.removeData(deletedBean);
                    if (RemoteVideoFragment.getAlbumBeans().isEmpty()) {
                        finish();
                    } else {
                        adapter.notifyDataSetChanged();
                        RemoteShowVideoActivity.this.nowAlbumBean = RemoteVideoFragment.getAlbumBeans().get(nowIndex);
                        titleTv.setText(String.format("%s/%s", nowIndex + 1, RemoteVideoFragment.getAlbumBeans().size()));
                        if (nowAlbumBean.isDownload()) {
                            downloadBtn.setImageResource(R.drawable.ic_remote_downloaded);
                        } else {
                            downloadBtn.setImageResource(R.drawable.ic_remote_download);
                        }
                    }
                }

                @Override
                public void onFail() {
                    // On failure the list and the pager are left unchanged; only a toast is shown.
                    showToast(R.string.albumlibrary_delete_fail);
                }
            });
        }
    }

    /**
     * Created and shown by the click handlers before download is called, and set back to null once
     * a download succeeds or fails. The progress callbacks use it without a null check, so it must
     * be set while a transfer is running.
     */
    private DownloadDialog downloadDialog;

    /**
     * The USB branch identifies the item by nowIndex and ignores data. The FTP branch uses data's
     * FTP name. In the USB branch the listener is attached after the download call, so callbacks
     * depend on UsbAlbumVideo delivering them after that point.
     */
    private void download(AlbumBean data) {
        if (BaseApplication.getInstance().isUsbConnection()) {
            mUsbAlbumVideo.downloadSourceFile(nowIndex);
            mUsbAlbumVideo.setOnUsbDownloadListener(new OnUsbDownloadListener() {
                @Override
                public void onProgress(int progress) {
                    downloadDialog.setProgress(progress);
                }

                @Override
                public void onSuccess(File file) {
                    LogUtils.i("DOWNLOAD_COMPLETE");
                    // The bean records the local file and its downloaded state, so later onPlay
                    // calls open it directly and the fragment's list redraws with the new state.
                    nowAlbumBean.setFile(file);
                    nowAlbumBean.setDownload(true);
                    if (null != downloadDialog)
                        downloadDialog.dismiss();
                    downloadDialog = null;
                    if (nowAlbumBean.isDownload()) {
                        downloadBtn.setImageResource(R.drawable.ic_remote_downloaded);
                    } else {
                        downloadBtn.setImageResource(R.drawable.ic_remote_download);
                    }
                    showDownloadSuccessToast();
                    RemoteVideoFragment.notifyDataSetChanged();
                    // Passes the new file's path to FileUtils.refreshDatabase. This reads
                    // getFile() right after it was set from the callback's file.
                    FileUtils.refreshDatabase(nowAlbumBean.getFile().getPath());
                }

                @Override
                public void onFail() {
                    LogUtils.i("DOWNLOAD_FAIL");
                    if (null != downloadDialog)
                        downloadDialog.dismiss();
                    downloadDialog = null;
                    showToast(R.string.albumlibrary_download_fail);
                }
            });
        } else {
            // FTP progress and results arrive through this listener in the same order as in the
            // USB branch: progress updates, then one of success or failure.
            VideoFtpClient.downloadSourceFile(data.getFtpName(),
                    new BaseFtpClient.OnDownloadListener() {
                        @Override
                        public void onProgress(int progress) {
                            downloadDialog.setProgress(progress);
                        }

                        @Override
                        public void onSuccess(File file) {
                            LogUtils.i("DOWNLOAD_COMPLETE");
                            nowAlbumBean.setFile(file);
                            nowAlbumBean.setDownload(true);
                            if (null != downloadDialog)
                                downloadDialog.dismiss();
                            downloadDialog = null;
                            // The icon is set to "downloaded" unconditionally, since the download
                            // flag was just set to true.
                            downloadBtn.setImageResource(R.drawable.ic_remote_downloaded);
                            showDownloadSuccessToast();
                            RemoteVideoFragment.notifyDataSetChanged();
                            FileUtils.refreshDatabase(nowAlbumBean.getFile().getPath());
                        }

                        @Override
                        public void onFail() {
                            LogUtils.i("DOWNLOAD_FAIL");
                            if (null != downloadDialog)
                                downloadDialog.dismiss();
                            downloadDialog = null;
                            showToast(R.string.albumlibrary_download_fail);
                        }
                    });
        }
    }

    /**
     * Returns null before any instance has been created and after onDestroy.
     */
    public static ShowVideoAdapter getAdapter() {
        return adapter;
    }


}
