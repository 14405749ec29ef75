package gt.com.cs.comollego.global;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageUtil {

    /**
     * Shows the image at strUrl through Universal Image Loader, which SplashActivity initializes.
     */
    public static void displayImage(ImageView imageView, String strUrl, ImageLoadingListener listener) {
        // The loader must be initialized before this call; screens reached without SplashActivity
        // need their own init, as the tests do.
        ImageLoader.getInstance().displayImage(strUrl, imageView, listener);
    }
}
