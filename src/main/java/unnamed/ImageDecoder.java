package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class ImageDecoder
{
    /**
     * Decodes at a reduced sample size, then scales so the result fits inside width x height and
     * keeps its aspect ratio. Example: 4000x3000 into 1000x1000 samples by 4 to 1000x750, ratio
     * 1.0, output 1000x750.
     */
    public static Bitmap decodeSampled(byte[] data, int width, int height)
    {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // Calculate inSampleSize
        options.inJustDecodeBounds = false;
        // Both sizes must be positive, because a zero makes this integer division throw. The
        // sample size is never below 1.
        options.inSampleSize = Math.max(Math.max(options.outWidth / width, options.outHeight / height), 1);

        // Decode bitmap with inSampleSize set
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // Scale factor that fits the decoded bitmap into the requested size
        float ratio = Math.max(options.outWidth / (float) width, options.outHeight / (float) height);

        return Bitmap.createScaledBitmap(bitmap, (int) (options.outWidth / ratio),
                (int) (options.outHeight / ratio), false);

    }

    /**
     * A missing image (no logo) gives null.
     */
    public static BitmapDrawable toDrawable(Context context, byte[] data, int width, int height)
    {
        if (data == null)
            return null;
        return new BitmapDrawable(context.getResources(), decodeSampled(data, width, height));
    }
}
