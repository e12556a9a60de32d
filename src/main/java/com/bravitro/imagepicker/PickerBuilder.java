package com.bravitro.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

/**
 * Picks an image from the camera (type 1) or the gallery (type 0). The picture is copied into a
 * file of the app's own and handed back as a file:// Uri, so its path can be uploaded as it is.
 */
public class PickerBuilder {
    public static final int SELECT_FROM_GALLERY = 0;
    public static final int SELECT_FROM_CAMERA = 1;

    public interface onImageReceivedListener {
        void onImageReceived(Uri imageUri);
    }

    public interface onPermissionRefusedListener {
        void onPermissionRefused();
    }

    private final Activity activity;
    final int type;
    private String imageName = "image";
    private boolean withTimeStamp = true;
    onImageReceivedListener imageReceivedListener;
    private onPermissionRefusedListener permissionRefusedListener;

    public PickerBuilder(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public PickerBuilder setOnImageReceivedListener(onImageReceivedListener listener) {
        imageReceivedListener = listener;
        return this;
    }

    public PickerBuilder setOnPermissionRefusedListener(onPermissionRefusedListener listener) {
        permissionRefusedListener = listener;
        return this;
    }

    public PickerBuilder setImageName(String imageName) {
        this.imageName = imageName;
        return this;
    }

    public PickerBuilder withTimeStamp(boolean withTimeStamp) {
        this.withTimeStamp = withTimeStamp;
        return this;
    }

    /** Opens the camera or the gallery through TempActivity, which calls the listener back. */
    public void start() {
        String permission = type == SELECT_FROM_CAMERA
                ? Manifest.permission.CAMERA : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (permissionRefusedListener != null) permissionRefusedListener.onPermissionRefused();
            return;
        }
        TempActivity.pending = this;
        activity.startActivity(new Intent(activity, TempActivity.class));
    }

    String fileName() {
        return withTimeStamp ? imageName + "_" + System.currentTimeMillis() + ".jpg" : imageName + ".jpg";
    }
}
