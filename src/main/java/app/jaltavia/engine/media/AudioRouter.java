package app.jaltavia.engine.media;

import android.content.Context;
import android.media.AudioManager;

/**
 * Routes call audio to the speaker or the earpiece.
 */
public class AudioRouter {
    public AudioManager audioManager;

    public AudioRouter(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setSpeakerphone(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }
}
