/*
 * Hosts the album screen with four tabs: the phone's photos and videos, and the photos and videos
 * on the device's card. Each tab is a fragment that is added the first time its tab is shown, then
 * only shown or hidden. Edit mode is a shared flag in EditListenerUtils. The activity listens to
 * it to mark the edit button and to open or close an EditDialog, and it forwards that dialog's
 * select-all, share and delete callbacks to the phone tab in front. The save folder from the
 * starting intent goes into the static Setting.savePath, which the lists and the FTP client read.
 */
package com.bravetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bravetra.R;
import com.bravetra.dialog.EditDialog;
import com.bravetra.entity.Setting;
import com.bravetra.fragment.PhotoFragment;
import com.bravetra.fragment.RemotePhotoFragment;
import com.bravetra.fragment.RemoteVideoFragment;
import com.bravetra.fragment.VideoFragment;
import com.bravetra.usb.UsbAlbumManager;
import com.bravetra.utils.EditListenerUtils;
import com.valdelix.baselibrary.base.BaseActivity;

/**
 * The album: tabs of the photos and videos in the save folder and of those on the drone's card.
 * The edit button puts a phone tab into edit mode with its bar (select all, share, delete).
 * Opened from a control screen, leaving it goes back to that screen.
 */
public class MediaActivity extends BaseActivity implements EditListenerUtils.OnEditListener, EditDialog.onCallBack {
    /**
     * Intent extra keys, read back in onCreate and onBackPressed.
     */
    private static final String SAVE_PATH = "save_path";
    private static final String BACK_CLASS = "back_class";
    /**
     * Tab button ids, in the same order as fragments, so index i of one matches index i of the
     * other.
     */
    private static final int[] TABS = {R.id.tab_photo, R.id.tab_video, R.id.tab_remote_photo, R.id.tab_remote_video};

    /**
     * Kept as typed fields so the edit callbacks can reach the phone lists; onCreate repoints them
     * when the fragment manager restores its own instances.
     */
    private PhotoFragment photoFragment = new PhotoFragment();
    private VideoFragment videoFragment = new VideoFragment();
    /**
     * The array is final but its elements are not: onCreate may replace them with restored
     * fragments.
     */
    private final Fragment[] fragments = {photoFragment, videoFragment, new RemotePhotoFragment(), new RemoteVideoFragment()};
    /**
     * Index into TABS and fragments of the tab in front; 0 and 1 are the phone's photos and
     * videos.
     */
    private int currentTab;
    private View editBtn;
    /**
     * The open edit bar, or null when not editing.
     */
    private EditDialog editDialog;

    public static Intent intent(Context context, String savePath) {
        return new Intent(context, MediaActivity.class).putExtra(SAVE_PATH, savePath);
    }

    /**
     * A Class is Serializable, so it travels as an extra; onBackPressed starts it on leaving.
     */
    public static Intent intent(Context context, Class<?> backClass, String savePath) {
        return intent(context, savePath).putExtra(BACK_CLASS, backClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        // Static, so every list and the FTP client see this folder; a later MediaActivity
        // overwrites it.
        Setting.savePath = getIntent().getStringExtra(SAVE_PATH);
        EditListenerUtils.addListener(this);
        editBtn = findViewById(R.id.edit_btn);
        for (int i = 0; i < TABS.length; i++) {
            // A copy for the lambda, which needs an effectively final value that the loop counter
            // is not.
            final int tab = i;
            findViewById(TABS[i]).setOnClickListener(v -> showTab(tab));
        }
        findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
        // Toggles edit mode for the tab in front; the change comes back to this activity through
        // onEdit.
        editBtn.setOnClickListener(v -> EditListenerUtils.setEdit(currentTab, !EditListenerUtils.EDIT));
        // After a recreation the fragment manager already holds fragments tagged "tab0" to "tab3";
        // using them instead of the new ones keeps showTab from adding a second copy.
        for (int i = 0; i < TABS.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                fragments[i] = restored;
            }
        }
        // Repoints the typed fields at the fragments now in the array, else share and delete would
        // reach instances that are never added.
        photoFragment = (PhotoFragment) fragments[0];
        videoFragment = (VideoFragment) fragments[1];
        // Showing tab 0 adds only the photo list; the other three are made when their tab is first
        // tapped.
        showTab(0);
    }

    /**
     * Shows a tab's list. A list is made the first time its tab is shown, so the two lists of the
     * device do not ask the device at the same time.
     */
    private void showTab(int tab) {
        // Leaving edit mode first clears the old tab's selection and closes the edit bar before
        // the switch.
        if (EditListenerUtils.EDIT) {
            EditListenerUtils.setEdit(currentTab, false);
        }
        currentTab = tab;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setSelected(i == tab);
            // On first show a fragment is added under the tag "tab"+i, the tag onCreate looks up
            // after a recreation.
            if (i == tab && !fragments[i].isAdded()) {
                transaction.add(R.id.content_layout, fragments[i], "tab" + i);
            } else if (i == tab) {
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
        }
        // commitNow applies the change before returning, so isAdded is current on the next call.
        transaction.commitNow();
        // only the phone's files are edited here
        editBtn.setVisibility(tab < 2 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onEdit(int tab, boolean edit) {
        // Called for a change on any tab; the button's selected state mirrors edit mode.
        editBtn.setSelected(edit);
        if (edit) {
            editDialog = new EditDialog();
            editDialog.setCallBack(this);
            editDialog.show(getSupportFragmentManager(), "edit");
        } else if (editDialog != null) {
            // AllowingStateLoss lets the bar close even after the activity's state has been saved.
            editDialog.dismissAllowingStateLoss();
            editDialog = null;
        }
    }

    @Override
    public void onRefresh(int tab) {
    }

    @Override
    public void onSelectedAll(boolean allChecked) {
        // Any tab other than 0 is treated as the video tab; the edit button that starts edit mode
        // is shown only on tabs 0 and 1.
        if (currentTab == 0) {
            photoFragment.onSelectAll(allChecked);
        } else {
            videoFragment.onSelectAll(allChecked);
        }
    }

    @Override
    public void onShare() {
        if (currentTab == 0) {
            photoFragment.onShare();
        } else {
            videoFragment.onShare();
        }
    }

    @Override
    public void onDelete() {
        if (currentTab == 0) {
            photoFragment.onDelete();
        } else {
            videoFragment.onDelete();
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the first back press only leaves edit mode.
        if (EditListenerUtils.EDIT) {
            EditListenerUtils.setEdit(currentTab, false);
            return;
        }
        // Null when the screen was opened with the two-argument intent(); then this screen just
        // finishes.
        Class<?> backClass = (Class<?>) getIntent().getSerializableExtra(BACK_CLASS);
        if (backClass != null) {
            startActivity(new Intent(this, backClass));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EditListenerUtils.removeListener(this);
        // Resets the static flag so the next album screen starts out of edit mode.
        EditListenerUtils.EDIT = false;
        // Frees the shared UsbAlbumManager when the album closes.
        UsbAlbumManager.getInstance().release();
    }
}
