// Stand-in for the pinch-to-zoom image touch handler: pinching scales and dragging moves an ImageView's image matrix.
package zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PinchZoomTouchListener implements View.OnTouchListener {
    private static final float MAX_ZOOM = 5f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private ImageView imageView;
    private float zoom = 1f;
    private float lastX, lastY;

    public PinchZoomTouchListener(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom stays between the image's first fit (1) and MAX_ZOOM times it.
                float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof ImageView)) {
            return false;
        }
        imageView = (ImageView) v;
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            // Start from the matrix of the current scale type, so the image does not jump.
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        // The drag follows the pointer that stays down last.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        float x = event.getX(index), y = event.getY(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    imageView.setImageMatrix(matrix);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
