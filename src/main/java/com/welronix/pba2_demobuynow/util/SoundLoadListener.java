/*
 * Receives SoundPool load-complete callbacks and marks the matching SoundEffect as loaded, waking
 * the thread blocked in its load. setSoundAssignments must be called before callbacks arrive, and
 * SoundEffect.load does this right after creating the pool.
 */
package com.welronix.pba2_demobuynow.util;

import android.media.SoundPool;

import java.util.Hashtable;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener, Sound.SoundEffect.SoundLoadListenerInterface
{
    
    Hashtable<Integer, Sound.SoundEffect> soundAssignments;
    
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
    {
        Sound.SoundEffect sound;
        
        synchronized (soundAssignments) {
            sound = soundAssignments.get(sampleId);
        }
        if (sound == null)
            System.err.println("Unable to get sound id: " + sampleId);
        else {
            // Locks the effect itself because that is the monitor load waits on.
            synchronized (sound) {
                sound.loaded = true;
                sound.notifyAll();
            }
        }
    }

    public void setSoundAssignments(Hashtable<Integer, Sound.SoundEffect> soundAssignments)
    {
        this.soundAssignments = soundAssignments;
    }
}
