/*
 * Shows a popup that takes no touch or focus, with a status text, a source image and an image
 * painted by a VolumeDrawable. start swaps the text for the volume image and starts the drawable.
 * endRecord stops it, drops pending handler work and shows the text again. The window is the
 * drawable's callback, so its invalidations redraw the image and its scheduled frames run on a
 * main-looper handler that holds the window weakly.
 */
package com.evnotec.speechrecognizer.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnotec.speechrecognizer.R;

import java.lang.ref.WeakReference;
import java.util.Random;

public class VoicePopWindow extends PopupWindow implements Drawable.Callback {
    private ImageView sourceImage;
    private ImageView voiceImage;
    private VolumeDrawable volumeDrawable;
    private TextView statusText;
    /**
     * Runs both the drawable's scheduled runnables and message 1 volume updates on the main
     * thread.
     */
    private UIHandler uiHandler;

    public VoicePopWindow(Context context) {
        super( context);

        this.setTouchable( false);
        this.setFocusable( false);
        this.setClippingEnabled( false);
        this.setOutsideTouchable( false);
        this.setInputMethodMode( PopupWindow.INPUT_METHOD_NOT_NEEDED);

        this.setBackgroundDrawable( new ColorDrawable( context.getResources().getColor( android.R.color.black)));

        this.uiHandler = new UIHandler( this);

        View rootView = LayoutInflater.from( context).inflate( R.layout.layout, null);
        this.voiceImage = rootView.findViewById( R.id.id_imageview);
        this.statusText = rootView.findViewById( R.id.id_textview);
        this.sourceImage = rootView.findViewById( R.id.image_from);

        this.statusText.setText( "正在解析");

        this.volumeDrawable = new VolumeDrawable();
        this.volumeDrawable.setMinHeight( 3);
        this.volumeDrawable.setStepWidth( 8);
        this.volumeDrawable.setLineWidth( 3);
        this.volumeDrawable.setMode( 1);
        // Routes the drawable's invalidate, schedule and unschedule calls to this window's
        // overrides.
        this.volumeDrawable.setCallback( this);
        this.voiceImage.setBackgroundDrawable( this.volumeDrawable);

        this.setContentView(rootView);
    }

    /**
     * The window is reachable only through a WeakReference, so it can be collected while messages
     * are queued; messages handled after that do nothing.
     */
    protected static class UIHandler extends Handler{
        private WeakReference<VoicePopWindow> windowRef;

        public UIHandler(VoicePopWindow window) {
            super( Looper.getMainLooper());

            this.windowRef = new WeakReference<>( window);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage( msg);

            VoicePopWindow window = this.windowRef.get();
            if( window == null){
                return;
            }

            window.onUpdateMessage( msg);
        }
    }

    public void endRecord(){
        this.stop();
        // A null token removes every pending runnable and message, which ends both the drawable's
        // scheduled frames and the updateVolume loop.
        this.uiHandler.removeCallbacksAndMessages( null);

        this.statusText.setVisibility( View.VISIBLE);
        this.voiceImage.setVisibility( View.GONE);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Redraws only the region covered by the drawable's bounds.
        this.voiceImage.invalidate( drawable.getBounds());
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        // The time is on the uptime clock, which postAtTime also uses.
        this.uiHandler.postAtTime( runnable,  when);
    }

    public void setTechnologyFromVisibility(int visibility) {
        this.sourceImage.setVisibility( visibility);
    }

    public void setVolume(int volume) {
        this.volumeDrawable.setVolume( volume);
    }

    public void start() {
        this.statusText.setVisibility( View.GONE);
        this.voiceImage.setVisibility( View.VISIBLE);

        this.volumeDrawable.start();
    }

    public void stop() {
        this.volumeDrawable.stop();
    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        this.uiHandler.removeCallbacks( runnable);
    }

    /**
     * Only what 1 is handled; other messages are ignored.
     */
    private void onUpdateMessage(Message msg){
        switch( msg.what){
            case 1:
                this.updateVolume();
                break;
        }
    }

    /**
     * Each pass sets a random volume, redraws and queues message 1 after 200 ms, so the loop
     * repeats about five times a second until endRecord clears it.
     */
    private void updateVolume(){
        this.volumeDrawable.setVolume( this.randomVolume());

        this.voiceImage.invalidate();

        this.uiHandler.sendEmptyMessageDelayed( 1, 200);
    }

    private int randomVolume(){
        Random random = new Random();
        // Yields 0 to 99 inclusive.
        return random.nextInt( 100);
    }

}
