/*
 * Notified when the user cancels a progress-dialog toast.
 */
package com.dorvotra.powerapp.service.toast;

/**
 * 用户取消提示框时回调
 */
public interface ToastCancelCallback {
    void onCloseToast();
}
