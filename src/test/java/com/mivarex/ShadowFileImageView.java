package com.mivarex;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/** Robolectric's legacy graphics can't decode a picture file through ImageDecoder: decode it as a device does. */
@Implements(ImageView.class)
public class ShadowFileImageView extends ShadowView {
    @RealObject
    private ImageView view;

    @Implementation
    protected void setImageURI(Uri uri) {
        // Only file URIs decode here; a path that can't be decoded gives null, which clears the
        // image.
        view.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
    }
}
