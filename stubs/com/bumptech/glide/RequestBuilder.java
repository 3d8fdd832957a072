// Stand-in for Glide's RequestBuilder (not served by the registries here): into(...) loads the
// image on a background thread and delivers it on the main thread. A URL is fetched with
// HttpURLConnection and decoded with BitmapFactory; a resource id is decoded from the context's
// resources, or drawn from its drawable when it is not a bitmap (e.g. a vector or adaptive icon).
// If a URL gives no image, an ImageView gets the error drawable. No caching, no resizing.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;

public class RequestBuilder {
    private final Context context;
    String url;
    private int resourceId;
    private int errorId;

    RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder load(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public RequestBuilder error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestBuilder fitCenter() {
        // The bitmap is handed over at its decoded size; an ImageView scales it itself.
        return this;
    }

    public void into(ImageView view) {
        run(bitmap -> {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(errorId);
            }
        });
    }

    public void into(SimpleTarget<Bitmap> target) {
        run(bitmap -> target.onResourceReady(bitmap, null));
    }

    private void run(Consumer<Bitmap> deliver) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = url != null ? fetch() : decodeResource();
            main.post(() -> deliver.accept(bitmap));
        }).start();
    }

    private Bitmap fetch() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decodeResource() {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (bitmap == null) {
            Drawable drawable = context.getDrawable(resourceId);
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
