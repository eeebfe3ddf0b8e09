/*
 * Caches one Sound per resource file name and plays it either through a shared SoundPool, for
 * clips under five seconds, or through its own MediaPlayer, for longer ones. getSoundNamed picks
 * the subclass by measuring the clip with a MediaPlayer and stores the result in a static table.
 * The master enable, the master volume and the pause and resume hooks all walk that table. A
 * sound's effective level is its own volume times the master volume, and resetVolume reapplies it
 * whenever either changes. The static initializer reads saved preferences and registers
 * application hooks that pause the sounds playing when the app pauses, then resume those same
 * sounds on the main thread.
 */
package com.welronix.pba2_demobuynow.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class Sound
{
    /**
     * Maps the full file name, extension included, to its Sound. getSoundNamed and
     * setSoundsEnabled also use it as their lock.
     */
    private static Hashtable soundTable = new Hashtable();
    private static boolean masterSoundsEnabled = false;
    private static float masterVolume;
    
    protected String soundName;
    protected float volume = 1.0f;
    
    protected int priority;
    protected boolean loops;
    
    public static interface Listener
    {
        public void soundStopped(Sound sound);
    }
    
    
    protected Sound(String name)
    {
        soundName = name;
    }
    
    /**
     * The name must contain a dot, and the part before the last dot is the raw resource name, so
     * "click.ogg" looks up raw "click". Without a dot, lastIndexOf returns -1 and substring
     * throws. An unknown resource throws a RuntimeException. A load failure is logged and null is
     * returned without caching, so a later call tries again.
     */
    public static Sound getSoundNamed(String name)
    {
        synchronized (soundTable) {
            Sound sound = (Sound) soundTable.get(name);
            if (sound == null) {
                String uniqueName = name.substring(0, name.lastIndexOf('.'));
                ConcreteApplication app = ConcreteApplication.getConcreteApplication();
                Context context = app.getApplicationContext();
                Resources r = context.getResources();
                int id = r.getIdentifier(uniqueName, "raw", app.getPackage());
                if (id == 0) {
                    throw new RuntimeException("Couldn't find sound file named " + name);
                }
                try {
                    // MediaPlayer.create returns null on failure, so getDuration then throws, and
                    // the catch below logs it.
                    MediaPlayer player = MediaPlayer.create(context, id);
                    int duration = player.getDuration();
                    // getDuration is in milliseconds. A short clip keeps only its measured length
                    // and releases this player, because SoundEffect loads the file into the
                    // SoundPool itself. A longer clip keeps the player for LongSound.
                    if (duration < 5000) {
                        sound = new SoundEffect(name, duration);
                        player.release();
                    } else
                        sound = new LongSound(name, player);
                    
                    soundTable.put(name, sound);
                } catch (Exception e) {
                    System.err.println("Error loading sound " + name);
                    e.printStackTrace();
                }
            }
            
            return sound;
        }
    }

    /**
     * Acts only when the value changes, and disabling stops every cached sound. The setting is
     * stored inverted as "soundDisabled", so an unset flag means sounds are on.
     */
    public static void setSoundsEnabled(boolean enabled)
    {
        if (enabled != masterSoundsEnabled) {
            synchronized (soundTable) {
                masterSoundsEnabled = enabled;
                if (!enabled) {
                    for (Enumeration e = soundTable.elements(); e.hasMoreElements();) {
                        Sound sound = (Sound) e.nextElement();
                        sound.stop();
                    }
                }
            }
            Preferences.getSharedPreferences().set("soundDisabled", !enabled);
        }
    }
    
    public static boolean getSoundsEnabled()
    {
        return masterSoundsEnabled;
    }
    
    public static float getMasterVolume()
    {
        return masterVolume;
    }
    
    /**
     * Unlike setVolume, this does not clamp the value. Every cached sound reapplies its product
     * volume, and this loop does not take the soundTable lock.
     */
    public static void setMasterVolume(float vol)
    {
        masterVolume = vol;
        Preferences.getSharedPreferences().set("soundVolume", vol);
        
        for (Enumeration e = soundTable.elements(); e.hasMoreElements();) {
            Sound sound = (Sound) e.nextElement();
            sound.resetVolume();
        }
    }
    

    private static boolean vibrateEnabled = true;
    private static Vibrator vibrator;

    public static void vibrate()
    {
        vibrate(400);
    }
    
    /**
     * Duration is in milliseconds. The Vibrator service is fetched on first use and kept.
     */
    public static void vibrate(int duration)
    {
        if (vibrateEnabled) {
            if (vibrator == null)
                vibrator = (Vibrator) ConcreteApplication.getConcreteApplication().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(duration);
        }
    }
    
    public static boolean getVibrateEnabled()
    {
        return vibrateEnabled;
    }
    
    public static void setVibrateEnabled(boolean enabled)
    {
        vibrateEnabled = enabled;
        Preferences.getSharedPreferences().set("vibrateDisabled", !enabled);
    }


    public abstract void play();
    
    public abstract void stop();
    
    public abstract void pause();
    
    public abstract void resume();
    
    public abstract boolean isPlaying();
    
    public abstract boolean isPaused();

    public abstract float getDuration();
    
    /**
     * For example, a volume of 0.5 with a master volume of 0.8 plays at 0.4.
     */
    protected float getPlayVolume()
    {
        return volume * masterVolume;
    }

    protected abstract void resetVolume();
    
    public void setPriority(int priority)
    {
        this.priority = priority;
    }
    
    public int getPriority()
    {
        return priority;
    }
    
    public boolean getLoops()
    {
        return loops;
    }
    
    public void setLoops(boolean loop)
    {
        this.loops = loop;
    }
    
    public void load()
    {
        
    }
    
    /**
     * Clamps to the range 0 to 1, so 1.3 becomes 1.0 and -0.2 becomes 0.0. resetVolume runs only
     * when the stored value actually changes.
     */
    public void setVolume(float volume)
    {
        if (volume > 1.0f) volume = 1.0f;
        else if (volume < 0.0f) volume = 0.0f;
        
        if (this.volume != volume) {
            this.volume = volume;
            resetVolume();
        }
    }
    
    public float getVolume()
    {
        return volume;
    }
    
    public String toString()
    {
        return soundName;
    }
    
    static {
        Preferences prefs = Preferences.getSharedPreferences();
        
        // Sets defaults for the volume keys before the reads below. musicVolume is not read in
        // this class.
        prefs.setDefault("soundVolume", .8); 
        prefs.setDefault("musicVolume", 1); 
        
        // The preferences store disabled flags, so they are negated here.
        masterSoundsEnabled = !prefs.getBoolean("soundDisabled");
        vibrateEnabled = !prefs.getBoolean("vibrateDisabled");
        masterVolume = (float) prefs.getDouble("soundVolume");
        
        // pause whatever is playing before the application pauses and resume it afterwards
        ConcreteApplication.getConcreteApplication().runBeforePause(new Runnable() {
            public void run() {
                // A second pause without a resume in between keeps the first list, so the sounds
                // paused first are still the ones resumed.
                if (resumeOnResume == null) {
                    resumeOnResume = Sound.getPlayingSounds();
                    
                    if (resumeOnResume != null) {
                        int len = resumeOnResume.size();
                        for (int i = 0; i < len; i++) {
                            Sound sound = (Sound) resumeOnResume.elementAt(i);
                            sound.pause();
                        }
                    }
                }
            }
        });
        
        ConcreteApplication.getConcreteApplication().runBeforeResume(new Runnable() {
            public void run() {
                // Resume is posted to the main thread. The list is cleared afterwards, so the next
                // pause captures a fresh set.
                Director.runOnMainThread(new Runnable() {
                    public void run() {
                        if (resumeOnResume != null) {
                            int len = resumeOnResume.size();
                            for (int i = 0; i < len; i++) {
                                Sound sound = (Sound) resumeOnResume.elementAt(i);
                                sound.resume();
                            }
                        }
                        resumeOnResume = null;
                    }
                });
            }
        });
    }
    private static Vector resumeOnResume;
    /**
     * Always returns a new, possibly empty Vector. Calling isPlaying on a SoundEffect may clear an
     * expired stream as a side effect.
     */
    public static Vector getPlayingSounds()
    {
        Vector playingSounds = new Vector();
        for (Enumeration e = soundTable.elements(); e.hasMoreElements();) {
            Sound sound = (Sound) e.nextElement();
            
            if (sound.isPlaying()) {
                playingSounds.addElement(sound);
            }
        }
        
        return playingSounds;
    }
    
    /**
     * All instances share one static SoundPool. soundID is this clip's sample id in the pool, and
     * playingStream is the current stream id, or -1 when none. The playing state comes from
     * startTime and duration, not from the pool.
     */
    static class SoundEffect extends Sound
    {
        int soundID = -1;
        int playingStream = -1;
        int duration;
        private boolean paused;
        long pauseTime;
        long startTime;

        boolean loaded;

        private static SoundPool pool;
        /**
         * soundAssignments maps sample ids to effects so the load listener can mark them loaded.
         * streamAssignments maps stream ids to the effect that last started on them.
         */
        private static Hashtable<Integer, SoundEffect> soundAssignments;
        private static Hashtable<Integer, SoundEffect> streamAssignments;
        
        
        private static Method setOnLoadCompleteListener;

        static {
            try {
                // Looked up by reflection and left null when absent. Null selects the polling path
                // in play and makes load return without waiting.
                setOnLoadCompleteListener = SoundPool.class.getMethod("setOnLoadCompleteListener", Class.forName("android.media.SoundPool$OnLoadCompleteListener"));
            } catch (Throwable e) {
                System.err.println("Sound: On load complete listener not available (expected on < 2.2). Using wait workaround.");
            }
        }
        
        protected SoundEffect(String soundName, int duration)
        {
            super(soundName);
            this.duration = duration;
        }

        @Override
        public void play()
        {
            if (masterSoundsEnabled) {
                if (!loaded)
                    load();
                float volume = getPlayVolume();
                // Lower priority values win. A negative priority maps to Integer.MAX_VALUE,
                // priority 0 also maps to MAX_VALUE, and priority 10 maps to MAX_VALUE - 10. A
                // loop count of -1 repeats forever, 0 plays once, and the rate is 1.
                int playPriority = 0;
                if (priority < 0)
                    playPriority = Integer.MAX_VALUE;
                else
                    playPriority = Integer.MAX_VALUE - priority;
                playingStream = pool.play(soundID, volume, volume, playPriority, (loops ? -1 : 0), 1);
                // without a load listener, retry until the sound has finished loading
                while (setOnLoadCompleteListener == null && playingStream == 0) {
                    try {
                        Thread.sleep(15);
                    } catch (InterruptedException e) {
                    }
                    playingStream = pool.play(soundID, volume, volume, playPriority, (loops ? -1 : 0), 1);
                }
                // isPlaying measures the clip's length from this start time.
                startTime = System.currentTimeMillis();
                
                // The pool can hand out a stream id that another effect still holds. That effect's
                // id is cleared so its stop or pause cannot touch this sound's stream.
                SoundEffect stream = streamAssignments.get(playingStream);

                if (stream != this && stream != null)
                    stream.playingStream = -1;
                
                streamAssignments.put(playingStream, this);
            }
        }

        @Override
        public void stop()
        {
            // Acts only while a stream is held. isPlaying may clear an expired stream first.
            if (isPlaying() || isPaused()) {
                pool.stop(playingStream);
                playingStream = -1;
            }
        }

        @Override
        public boolean isPlaying()
        {
            // A sound that does not loop counts as playing only until startTime + duration. After
            // that the stream is forgotten.
            if (paused || playingStream == -1)
                return false;
            else if (loops || System.currentTimeMillis() < startTime + duration)
                return true;
            
            // For example, with startTime 1000 and duration 300, a check at 1350 returns false and
            // forgets the stream.
            playingStream = -1;
            return false;
        }
        
        @Override
        public boolean isPaused()
        {
            // A paused flag left on a cleared stream is dropped here.
            if (paused) {
                if (playingStream == -1)
                    paused = false;
                else
                    return true;
            }
            return false;
        }

        @Override
        public void pause()
        {
            if (isPlaying()) {
                pool.pause(playingStream);
                // Records when the pause began so resume can shift startTime.
                pauseTime = System.currentTimeMillis();
                paused = true;
            }
            
        }

        @Override
        public void resume()
        {
            if (paused && playingStream != -1) {
                paused = false;
                pool.resume(playingStream);
                
                // For example, a clip started at 1000, paused at 1100 and resumed at 1600 gets
                // startTime 1500. A 300 ms clip then counts as playing until 1800, so the 200 ms
                // left before the pause are kept.
                startTime += (System.currentTimeMillis() - pauseTime);
            }
            
        }

        @Override
        public float getDuration()
        {
            // Converts milliseconds to seconds, so 1500 becomes 1.5.
            return duration * 0.001f;
        }

        @Override
        protected void resetVolume()
        {
            // Only a held stream can have its volume set.
            if (isPlaying() || isPaused()) {
                float volume = getPlayVolume();
                pool.setVolume(playingStream, volume, volume);
            }
        }

        @Override
        public synchronized void load()
        {
            if (soundID == -1) {
                ConcreteApplication app = ConcreteApplication.getConcreteApplication();
                Context context = app.getApplicationContext();
                
                if (pool == null) {
                    // Allows at most five simultaneous streams on the music audio stream.
                    pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
                    soundAssignments = new Hashtable<Integer, SoundEffect>();
                    streamAssignments = new Hashtable<Integer, SoundEffect>();
                    
                    if (setOnLoadCompleteListener != null) {
                        try {
                            // The listener class is loaded by name, so code that refers to
                            // OnLoadCompleteListener is touched only when that API exists.
                            Class<?> cls = Class.forName("com.welronix.pba2_demobuynow.util.SoundLoadListener");
                            SoundLoadListenerInterface listener = (SoundLoadListenerInterface) cls.newInstance();
                            listener.setSoundAssignments(soundAssignments);
                            setOnLoadCompleteListener.invoke(pool, listener);
                            
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }

                String uniqueName = soundName.substring(0, soundName.lastIndexOf('.'));

                // Loads and registers the id while holding the same lock the listener uses. A
                // callback for this id therefore waits until the id is in the table.
                synchronized (soundAssignments) {
                    soundID = pool.load(context, context.getResources().getIdentifier(uniqueName, "raw", app.getPackage()), 1);
                    soundAssignments.put(soundID, this);
                }

                if (setOnLoadCompleteListener == null) {
                    loaded = true;
                } else {
                    // The loop repeats on spurious wakeups and interrupts until the listener sets
                    // loaded.
                    while (!loaded) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }
        
        /**
         * Implemented by the listener that SoundPool.setOnLoadCompleteListener is given
         * through reflection when that method is available. The listener marks sounds as
         * loaded so that load can wait for them. Without it, load returns at once and
         * play retries until the sound is ready.
         */
        static interface SoundLoadListenerInterface {
            public void setSoundAssignments(Hashtable<Integer, SoundEffect> soundAssignments);
        }
    }
    
    /**
     * Wraps the MediaPlayer created in getSoundNamed, one player per sound.
     */
    private static class LongSound extends Sound
    {
        private MediaPlayer player;

        private boolean paused;

        protected LongSound(String name, MediaPlayer player)
        {
            super(name);
            this.player = player;
        }

        @Override
        public void play()
        {
            // Each play seeks to zero, so it restarts from the beginning.
            if (masterSoundsEnabled) {
                float volume = getPlayVolume();
                try {
                    player.setVolume(volume, volume);
                    player.seekTo(0);
                    player.start();
                } catch (IllegalStateException e) {
                    System.out.println("Failed to play sound: " + soundName);
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void stop()
        {
            try {
                paused = false;
                player.stop();
                // A stopped MediaPlayer must be prepared again before start, so it is prepared
                // here to make the next play work.
                player.prepare();
            } catch (Exception e) {
                System.out.println("Failed to stop sound: " + soundName);
                e.printStackTrace();
            }
        }

        @Override
        public void pause()
        {
            try {
                player.pause();
                paused  = true;
            } catch (IllegalStateException e) {
                System.out.println("Failed to pause sound: " + soundName);
                e.printStackTrace();
            }
        }

        @Override
        public void resume()
        {
            // While sounds are disabled, the player stays paused, but the flag is still cleared
            // below, so that pause is forgotten.
            if (masterSoundsEnabled) {
                try {
                    if (paused)
                        player.start();
                } catch (IllegalStateException e) {
                    System.out.println("Failed to resume sound: " + soundName);
                    e.printStackTrace();
                }
            }
            paused = false;
        }

        @Override
        public boolean isPlaying()
        {
            // Playing state comes straight from the player, unlike SoundEffect's timing.
            return player.isPlaying();
        }

        @Override
        public boolean isPaused()
        {
            return paused;
        }

        @Override
        public float getDuration()
        {
            // Milliseconds as reported by MediaPlayer, to seconds as for SoundEffect.
            return player.getDuration() * 0.001f;
        }

        @Override
        protected void resetVolume()
        {
            float volume = getPlayVolume();
            player.setVolume(volume, volume);
        }
    }
}
