package com.welronix.system;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Provides a means to play sounds.  Can also be used to cause the device to vibrate. */
public class Sound {

    /**
     * One cached Sound per name. It is created by initStatics, so every method that locks on it
     * needs initStatics to have run first.
     */
    private static Hashtable<String, Sound> soundTable;

    private static boolean masterSoundsEnabled = false;

    private static boolean vibrateEnabled = true;

    private static float masterVolume;

    /**
     * The sound most recently handed to playSound. Starting a different sound stops this one
     * first.
     */
    private static Sound lastSound;

    /** Returns the master volume for all sound play in the application. */
    public static float getMasterVolume() {
        return masterVolume;
    }

    /** Returns the Sound that is currently playing, or null if no Sound is currently playing. */
    public static Sound getPlayingSound() {
        // Gives null once the most recently started sound has finished, even though lastSound
        // still refers to it.
        return lastSound != null && lastSound.isPlaying() ? lastSound
                : null;
    }

    /** Returns the sound with the given name.  If the sound has never been used before, a new Sound will be created with that name. */
    public static Sound getSoundNamed(String name) {
        // Lookup and insert share one lock, so two threads asking for the same name get the same
        // Sound.
        synchronized(soundTable) {
            Sound ret = soundTable.get(name);
            if (ret == null) {
                ret = new Sound(name);
                soundTable.put(name, ret);
            }
            return ret;
        }
    }

    /** Returns whether sounds are enabled or not. */
    public static boolean getSoundsEnabled() {
        return masterSoundsEnabled;
    }

    /** Returns whether vibrating is enabled or not. */
    public static boolean getVibrateEnabled() {
        return vibrateEnabled;
    }

    /** Initializes static sound data.  Must be called before using the Sound class.
     */
    public static void initStatics() {
        soundTable = new Hashtable<String, Sound>();
        masterSoundsEnabled = false;
        vibrateEnabled = true;
        masterVolume = 0.0f;
        lastSound = null;

        Preferences prefs = Preferences.getSharedPreferences();
        // The default only matters when no volume has been stored yet.
        prefs.setDefault("soundVolume", 0.8d);
        // Preferences hold "disabled" flags. The enabled states are their negation.
        masterSoundsEnabled = !prefs.getBoolean("soundDisabled");
        vibrateEnabled = !prefs.getBoolean("vibrateDisabled");
        masterVolume = (float)prefs.getDouble("soundVolume");

        // The static fields are already set when this throws. Resources and the vibrator service
        // are reached through this application instance later.
        if(ConcreteApplication.getConcreteApplication() == null)
            throw new RuntimeException("Must initialize ConcreteApplication instance prior to use of Sound class.");
    }

    /** Returns true if a sound is playing. */
    public static boolean isSoundPlaying() {
        if (lastSound == null) {
            return false;
        }
        return lastSound.isPlaying();
    }

    /** Sets the master volume for all sound play in the application.
     *
     * @param volume the volume, from 0.0f to 1.0f.
     */
    public static void setMasterVolume(float volume) {
        masterVolume = volume;
        // The volume is saved right away. Only the last started sound is adjusted now; the others
        // pick it up on their next play.
        Preferences.getSharedPreferences().set("soundVolume", volume);
        if (lastSound != null) {
            lastSound.resetVolume();
        }
    }

    /** Sets whether sounds are enabled or not. */
    public static void setSoundsEnabled(boolean enabled) {
        // An unchanged state does nothing and writes no preference.
        if (enabled != masterSoundsEnabled) {
            synchronized(soundTable) {
                masterSoundsEnabled = enabled;
                // Disabling stops every cached sound, not just the last one. Enabling starts
                // nothing.
                if (!enabled) {
                    Enumeration<Sound> e = soundTable.elements();
                    while (e.hasMoreElements()) {
                        e.nextElement().stop();
                    }
                }
            }
            Preferences.getSharedPreferences().set("soundDisabled", !enabled);
        }
    }

    /** Sets whether vibrating is enabled or not. */
    public static void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
        Preferences.getSharedPreferences().set("vibrateDisabled", !enabled);
    }

    /** Makes the device vibrate for 400 milliseconds.  If vibrateEnabled is false, the call is a no-op. */
    public static void vibrate() {
        vibrate(400);
    }

    /** Makes the device vibrate for the given number of milliseconds.  If vibrateEnabled is false, the call is a no-op. */
    public static void vibrate(int ms) {
        if(vibrateEnabled) {
            Vibrator buzz = (Vibrator)(ConcreteApplication.getConcreteApplication().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE));
            buzz.vibrate(ms);
        }
    }

    private MediaPlayer player;
    private float volume = 1.0f;
    private boolean loaded;
    private String soundName;
    private Vector<Listener> listeners;

    /** Creates a new Sound with the given name.
     */
    protected Sound(String name) {
        soundName = name;
    }

    /** Returns the volume of this sound. */
    public float getVolume() {
        return volume;
    }

    /** Returns true if this sound is currently playing. */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Loads once, on first play. The raw resource name is the sound name without its last
     * extension, so "click.wav" becomes "click". A name with no dot makes substring throw. A load
     * that throws, or that gives no player, leaves loaded false, so the next play tries again.
     */
    private boolean loadSound() {
        synchronized(this) {
            if(!loaded) {
                String resName = soundName.substring(0, soundName.lastIndexOf('.'));
                int resId = ConcreteApplication.getConcreteApplication().getApplicationContext().
                        getResources().getIdentifier(resName, "raw", ConcreteApplication.getConcreteApplication().getPackage());
                try {
                    player = MediaPlayer.create(ConcreteApplication.getConcreteApplication().getApplicationContext(), resId);
                    loaded = player != null;
                } catch(Exception e) {
                    System.err.println("Error loading sound " + soundName);
                    e.printStackTrace();
                }
            }
        }
        return loaded;
    }

    /**
     * Locking on the class serialises switching between sounds. The previous player is stopped and
     * then prepared so it can be started again later. seekTo(0) makes a replay begin at the start.
     */
    private static void playSound(Sound s) {
        synchronized(Sound.class) {
            try {
                if(lastSound != null && lastSound != s) {
                    lastSound.player.stop();
                    lastSound.player.prepare();
                }
                lastSound = s;
                s.resetVolume();
                s.player.seekTo(0);
                s.player.start();
            } catch(Exception e) {
                System.err.println("Error starting sound (" + s + "): " + e);
            }
        }
    }

    private void resetVolume() {
        if (player != null) {
            player.setVolume(masterVolume * volume, masterVolume * volume);
        }
    }

    /** Starts the sound playing, unless it is currently playing, in which case it does nothing.
     */
    public void play() {
        play(false, null);
    }

    public void play(Listener l) {
        play(false, l);
    }

    /** Starts the sound playing, unless it is currently playing, in which case it does nothing.
     *
     * @param loop if true, the sound will loop; in this case, you need to call stop() to end the sound, or isPlaying() will continue to return true.
     */
    public void play(boolean loop) {
        play(loop, null);
    }

    /**
     * Does nothing while sounds are disabled or this sound is already playing, and the listener is
     * not registered then. The completion callback is installed only when the listener list is
     * first created.
     */
    public void play(boolean loop, Listener l) {
        if (masterSoundsEnabled && (loaded || loadSound())) {
            if (!player.isPlaying()) {
                if(l != null) {
                    if(listeners == null) {
                        listeners = new Vector<Listener>();
                        player.setOnCompletionListener(new SoundPlayerListener());
                    }
                    listeners.addElement(l);
                }
                // The same player is reused for every play, so looping and volume are set each
                // time.
                player.setLooping(loop);
                resetVolume();
                playSound(this);
            }
        }
    }

    /** Sets the volume of this sound.  This does not affect the master volume setting for the application.
     *
     * @param volume the volume, from 0.0f to 1.0f.
     */
    public void setVolume(float volume) {
        // Clamps to 0..1, so 1.5 becomes 1.0. A change reaches the player now only while playing;
        // otherwise it applies at the next play.
        if (volume > 1.0f) {
            volume = 1.0f;
        } else if (volume < 0.0f) {
            volume = 0.0f;
        }
        if (this.volume != volume) {
            this.volume = volume;
            if (isPlaying()) {
                resetVolume();
            }
        }
    }

    /** Stops the sound from playing, if it is currently playing. */
    public void stop() {
        // Preparing after stop leaves the player ready to play again. Failures are logged, not
        // thrown.
        try {
            if (player != null) {
                player.stop();
                player.prepare();
            }
        } catch(Exception e) {
            System.err.println("Error stopping sound " + this + ": " + e);
        }
    }

    public interface Listener {
        public void soundStopped(Sound s);
    }

    /**
     * Listeners are one-shot. The list is cleared before notifying, so a listener that calls
     * play(l) registers for the next completion only.
     */
    private class SoundPlayerListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // With no listeners the callback detaches itself. The next play with a listener
            // installs it again because the list is null.
            if(listeners == null) {
                player.setOnCompletionListener(null);
                return;
            }

            Vector<Listener> l = listeners;
            listeners = null;
            int size = l.size();
            for(int i = 0; i < size; i++) {
                l.elementAt(i).soundStopped(Sound.this);
            }
        }
    }

    @Override public String toString() {
        return soundName;
    }

}
