/*
 * Sets up the base tip dialog with one section of fixed title and body text, shows the check row
 * already checked, shows the cancel button, and replaces both button handlers. Confirming
 * dismisses the dialog and then reports the check state to the ResultCallback. Cancelling only
 * dismisses and reports nothing.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

/**
 * 好友消息提示弹窗
 *
 */
public final class FriendTipDialog extends TipDialog {
    public FriendTipDialog(Context context, final ResultCallback callback) {
        super(context);
        //标题
        super.addItem("温馨提示", "将优先向TA的助手/玩友发免费消息，若TA不在线则发邀请短信，通信费由运营商收取。");
       
        // Wraps the caller's callback so that the check state is read when the button is clicked,
        // not at construction; with a null callback, confirming only closes the dialog.
        final ConfirmCallback confirmListener = new ConfirmCallback() {	
        	@Override
 			public void onConfirm() {
        		if(callback != null){
        			callback.onResult(isChecked());
        		}
 			}
 		};
        
        // 确认VISIBLE
        if (TextUtils.isEmpty("确定")) {
            super.confirmButton.setVisibility(View.GONE);
        } else {
            super.confirmButton.setText("确定");
            super.confirmButton.setVisibility(View.VISIBLE);
            // Replaces the base confirm listener, so this one repeats clearing dismissEnabled and
            // dismissing before it reports the result.
            super.confirmButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                	
                	FriendTipDialog.super.dismissEnabled = false;
                    if (FriendTipDialog.super.isShowing()) {
                    	FriendTipDialog.super.dismiss();
                    }

                    if (confirmListener != null) {
                    	confirmListener.onConfirm();
                    }
                }
            });
        }

        //checkbox部分是否为默认隐藏
        if (TextUtils.isEmpty("下次不再提示")) {
            super.checkBox.setVisibility(View.GONE);
        } else {
            super.checkBoxText.setText("下次不再提示");
            super.checkBox.setVisibility(View.VISIBLE);
           
            // Starts checked, so confirming without touching the row reports true to onResult.
            super.setChecked(true);
        }
        
        //取消按钮VISIBLE
        if (TextUtils.isEmpty("取消")) {
        	super.cancelButton.setVisibility(View.GONE);
        } else {
        	super.cancelButton.setText("取消");
        	super.cancelButton.setVisibility(View.VISIBLE);
        	final ConfirmCallback cancelCallback = null;
        	// Replaces the base cancel listener; it closes the dialog without calling the
        	// ResultCallback.
        	super.cancelButton.setOnClickListener(new View.OnClickListener() {
        		public final void onClick(View v) {
        			if (FriendTipDialog.super.isShowing()) {
        				FriendTipDialog.super.dismiss();
        			}
        			if (cancelCallback != null) {
        				cancelCallback.onConfirm();
        			}
        		}
        	});
        }
    }
    
    /**
     * 
     * Callback when the confirm button of the dialog is clicked.
     * 
     */
    public interface ResultCallback
    {
    	/**
    	 * 
    	 * @param isChecked whether the CheckBox is checked when the confirm button is clicked.
    	 */
        void onResult(boolean isChecked);
    }
}
