/*
 * Shows the cached photo and, on leaving, slides the screen out to the right.
 */
package net.prisario.camera.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.Selfie.Photo.R;

import net.prisario.core.camera.BitmapCache;

/**
 * Shows the photo just taken, which CameraActivity leaves in BitmapCache under "bitmap"; the
 * intent's "filePath" names its saved file, or is null when none was written.
 */
public class ShowImgActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When nothing is cached under "bitmap", the image view stays empty.
        setContentView(R.layout.activity_show_img);
        ((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(BitmapCache.get("bitmap"));
    }

    @Override
    public void finish() {
        super.finish();
        // Has to come right after finish, so that this animation replaces the default closing one.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
