/*
 * SurfaceView that ties a Camera's preview to the life of its surface. Preview starts only once
 * both a camera and a live surface exist, whichever arrives second. It stops when the surface is
 * destroyed or the camera is replaced, and starts again from surfaceCreated.
 */
package photo.video.safegallerylock.gallery.image.imagelocker;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview surface of CameraPreviewActivity. setCamera starts the preview of the given
 * camera once the surface exists; setCamera(null) stops the current one before it is released.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    /**
     * Set by the surface callbacks; it guards setPreviewDisplay, which needs a surface that has
     * been created.
     */
    private boolean hasSurface;

    public Preview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setCamera(Camera camera) {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        mCamera = camera;
        startPreview();
    }

    /**
     * A camera given before the surface exists is started from surfaceCreated instead.
     */
    private void startPreview() {
        if (mCamera != null && hasSurface) {
            try {
                mCamera.setPreviewDisplay(getHolder());
                mCamera.startPreview();
            } catch (IOException e) {
                // A failed attach is only logged. The camera stays set, and the next
                // surfaceCreated or setCamera tries again.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
