package com.calldorado.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/** Stand-in for the caller-ID SDK's app attributes: the app's icon as PNG bytes. */
public class XMLAttributes {
    private final Context context;

    private XMLAttributes(Context context) {
        this.context = context;
    }

    public static XMLAttributes getInstance(Context context) {
        return new XMLAttributes(context);
    }

    public byte[] getIcon() {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        int size = Math.max(1, Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
