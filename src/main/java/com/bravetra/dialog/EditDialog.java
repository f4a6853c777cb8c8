/*
 * Shows a full-width panel at the bottom of the screen with three buttons (select all, share and
 * delete) and passes each tap to the listener given through setCallBack. onCreateView inflates the
 * layout, and onViewCreated wires the buttons. onStart styles the window each time the dialog
 * starts: no dimming, no cancel on outside taps, and touches outside still reach the screen
 * behind. The select button flips selectedAll and reports the new value. setCallBack must be
 * called before any button is tapped, since each listener calls callBack directly.
 */
package com.bravetra.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravetra.R;

/**
 * 修改界面
 */
public class EditDialog extends DialogFragment {

    private Window window;

    /**
     * Tracks the select button's state: true shows the selected icon. The value is reported to the
     * callback on every tap.
     */
    private boolean selectedAll = false;
    private ImageButton selectBtn;
    private ImageButton shareBtn;
    private ImageButton deleteBtn;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_media_edit,null,false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset here so a dialog shown again starts with the unselected icon, which matches the
        // false state.
        selectedAll = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectBtn = view.findViewById(R.id.select_btn); //全选按钮
        shareBtn = view.findViewById(R.id.share_btn);   //分享按钮
        deleteBtn = view.findViewById(R.id.delete_btn); //删除按钮

        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flip first, then update the icon and report the new value, so the first tap
                // sends true and the second sends false.
                selectedAll = !selectedAll;
                if (selectedAll){
                    selectBtn.setImageResource(R.drawable.ic_media_selected);
                }else{
                    selectBtn.setImageResource(R.drawable.ic_media_select);
                }
                callBack.onSelectedAll(selectedAll);
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onShare();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onDelete();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied here rather than at creation because the dialog's window
        // exists by now, and they are applied again on every start.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //转场动画
        window.setWindowAnimations(R.style.edit_dialog_anim);
        //背景不变暗
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Taps outside do not close the dialog, but back still does because it stays cancelable.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(true);
        // Without this flag the window would take every touch; with it, touches outside the panel
        // reach the screen behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        //设置弹窗大小
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        // Pinned to the bottom at the screen's full pixel width.
        int width = getResources().getDisplayMetrics().widthPixels;
        attributes.width = width;
        window.setAttributes(attributes);
    }

    private EditDialog.onCallBack callBack;
    public void setCallBack(EditDialog.onCallBack callBack) {
        this.callBack = callBack;
    }

    public interface onCallBack{
        //删除
        void onDelete();
        //分享
        void onShare();
        //是否全选
        void onSelectedAll(boolean allChecked);
    }
}
