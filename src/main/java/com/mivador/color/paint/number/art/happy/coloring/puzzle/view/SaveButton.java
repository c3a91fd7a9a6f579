/*
 * A button that copies the image at a configured path into the device photo album on a background
 * thread and reports each stage through a callback. configure supplies the path and callback
 * before save is called. save checks the storage permission on releases before Q, sends onStart,
 * runs FileUtils.saveToAlbum on the io scheduler, and delivers the result on the main thread; a
 * failed save also shows a toast with the error message.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.view;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.R;
import androidx.appcompat.widget.AppCompatButton;

import util.FileUtils;
import util.PermissionUtils;
import util.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 儲存按鈕視圖
 */

public class SaveButton extends AppCompatButton {

    public static final String TAG = SaveButton.class
            .getSimpleName();

    public String imagePath;

    public SaveCallback callback;

    public SaveButton(Context context, AttributeSet attrs) {
        // Passes the appcompat button style attribute so an inflated button keeps the theme's
        // button styling.
        this(context, attrs, R.attr.buttonStyle);
    }

    public SaveButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 處理儲存成功與否的結果
     */
    private void onSaveResult(Boolean success) throws Exception {
        // Only true arrives here, because a false result from saveToAlbum is thrown as an
        // exception and goes to onSaveError instead.
        if (success) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }

    }

    /**
     * 處理儲存時的異常
     */
    private void onSaveError(Throwable throwable) throws Exception {
        ToastUtils.show(getContext(), "save img fail:" + throwable.getMessage());
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * 將imagePath的圖片儲存到相冊中
     */
    public void save() {
        // From Q on, the save goes ahead without this check; below Q, a missing grant ends the
        // call after onNoPermission, and onStart is never sent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !PermissionUtils.hasPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //無寫入儲存許可權
            if (callback != null) {
                callback.onNoPermission();
            }
            return;
        }
        if (callback != null) {
            callback.onStart();
        }
        // The work runs on the io scheduler and results return on the main thread, where the toast
        // and the callbacks can touch the UI.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                boolean success = FileUtils.saveToAlbum(getContext(), imagePath);
                if (!success) {
                    throw new Exception("Fail save workBitmap to Album");
                }
                emitter.onSuccess(success);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSaveResult, this::onSaveError);
    }
    /**
     * Must be called before save, since imagePath is read on the background thread when the save
     * runs; callback may be null.
     */
    public void configure(String imagePath, SaveCallback callback) {
        this.imagePath = imagePath;
        this.callback = callback;
    }

    /**
     * onStart comes before exactly one of onSuccess or onFailure; onNoPermission is sent in place
     * of all three when the permission check fails.
     */
    public interface SaveCallback {
        void onSuccess();

        void onNoPermission();

        void onFailure();

        void onStart();
    }
}
