/*
 * Reads the pointer id and the x and y of one pointer index directly from the MotionEvent; all
 * other behaviour comes from SDK4.
 */
package mojo;

public class SDK5 extends SDK4 {
    @Override
    public final int getPointerId(android.view.MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    @Override
    public final float getPointerX(android.view.MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public final float getPointerY(android.view.MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
