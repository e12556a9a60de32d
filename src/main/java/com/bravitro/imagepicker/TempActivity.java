/*
 * Connects a PickerBuilder to the system camera or gallery. The builder parks itself in the static
 * pending field, onCreate takes it and launches the picker, and onActivityResult copies the
 * picture into a file under getFilesDir and then calls the builder's listener. The activity
 * finishes on every path; when there is no builder, no app to handle the intent, a cancelled pick
 * or a failed copy, the listener is not called.
 */
package com.bravitro.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Invisible activity that asks the camera or the gallery for a picture on behalf of a
 * PickerBuilder, stores it in the app's files and hands the file back.
 */
public class TempActivity extends Activity {
    private static final int REQUEST_IMAGE = 7;
    static PickerBuilder pending;
    private PickerBuilder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking and clearing pending together means a later launch can't reuse an old builder; a
        // recreated instance finds pending null and simply finishes.
        builder = pending;
        pending = null;
        if (builder == null) {
            finish();
            return;
        }
        Intent intent = builder.type == PickerBuilder.SELECT_FROM_CAMERA
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_IMAGE);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            // With timestamps on, each pick gets its own name such as image_<millis>.jpg, so
            // earlier files are not overwritten.
            File file = new File(getFilesDir(), builder.fileName());
            try (OutputStream out = new FileOutputStream(file)) {
                if (builder.type == PickerBuilder.SELECT_FROM_CAMERA) {
                    // The capture intent carries no output Uri, so the camera sends back only a
                    // small bitmap in the data extra, which is written as JPEG at quality 90.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Missing extras, a missing bitmap or a null stream surface here as a
                // RuntimeException and end the pick without calling the listener.
                finish();
                return;
            }
            if (builder.imageReceivedListener != null) builder.imageReceivedListener.onImageReceived(Uri.fromFile(file));
        }
        finish();
    }
}
