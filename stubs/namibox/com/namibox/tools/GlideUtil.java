/* Stand-in for the maker's common library (com.namibox), written from its callers in this app. */
package com.namibox.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class GlideUtil {

    /**
     * Downloads the image off the UI thread and shows it in the view.
     */
    public static void loadImage(Context context, final String url, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    LoggerUtil.e("loadImage failed: " + url + " " + e);
                }
            }
        }).start();
    }
}
