package com.welronix.highscores;

import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;

import java.util.Vector;

/**
 * Manages a table of ScoreLists.
 */
public abstract class ScoreTables implements Savable
{
    /**
     * Guarded by its own monitor in every method that reads or changes it.
     */
    private Vector<ScoreList> scoreLists = new Vector<ScoreList>();
    
    public static final String SCORE_LIST_PERSONAL = "personal";
    public static final String SCORE_LIST_DAILY = "daily";
    public static final String SCORE_LIST_WEEKLY = "weekly";
    public static final String SCORE_LIST_ALL_TIME = "overall";
    
    protected ScoreTables()
    {
        // This runs createScoreList, which may be overridden, before any subclass constructor
        // body.
        getScoreList(SCORE_LIST_PERSONAL); // This will create the personal score list if necessary
    }
    
    /**
     * Inserts the score into every known list. Reports the most important list that accepted it;
     * if none did, the listener gets (null, 0, 0). A null listener means insert only.
     */
    private void doManualPlace(Score score, ScoreResultListener proxyListener)
    {
        // Get personal list so that it's included in the loop below
        getScoreList(SCORE_LIST_PERSONAL);

        int bestPlace = 0;
        int bestListImportance = Integer.MIN_VALUE;
        String bestListName = null;
        
        synchronized (scoreLists)
        {
            int count = scoreLists.size();
            for (int n = 0; n < count; n++)
            {
                ScoreList list = scoreLists.elementAt(n);
                int place = list.putScore(score);
                // Strictly greater, so on equal importance the list found first in scoreLists
                // wins.
                if (place != -1 && list.getImportance() > bestListImportance)
                {
                    bestListImportance = list.getImportance();
                    bestListName = list.getListName();
                    bestPlace = place;
                }
            }
        }

        if (proxyListener != null)
        {
            proxyListener.resultsReturned(bestListName, bestPlace, 0);
        }
    }
    
    /**
     * Checks into what list of scores, if any, the given score
     * will fall.  This function only checks if the score
     * is good enough to put into a table, it doesn't actually do that.
     * 
     * @param score the score to check.
     * @param timeout the amount of time, in seconds, that we're willing to wait
     *          for the remote check.
     * @param listener will be notified when the check is complete.
     */
    public void checkPlaceForScore(final Score score, final double timeout, final ScoreResultListener listener)
    {
        // With a positive timeout the work and the listener call happen on a new thread. Otherwise
        // they happen on the caller's thread with a local check only.
        if (timeout > 0)
        {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    checkPlaceForScoreSync(score, timeout, listener);
                }
            });
            thread.start();
        }
        else
        {
            checkPlaceForScoreSync(score, timeout, listener);
        }
    }
    
    /**
     * Like checkPlaceForScore, but runs synchronously.
     * 
     * @param score the score to check.
     * @param timeout the amount of time to wait.
     * @param listener will be notified when done.  If the timeout occurs, error will be -1.
     */
    public void checkPlaceForScoreSync(Score score, double timeout, ScoreResultListener listener)
    {
        ProxyListener proxyListener = new ProxyListener();
        
        // The lock is taken before the remote check starts. A reply from another thread then
        // blocks in resultsReturned until wait releases the monitor, so its notify cannot be lost.
        synchronized (proxyListener)
        {
            if (timeout > 0)
            {
                doRemoteCheckForScore(score, timeout, proxyListener);
                // Wait for the timeout amount of time
                long timeoutMilliseconds = (long)(timeout * 1000);
                try
                {
                    // Returns on notify, on timeout or on interruption, which is ignored.
                    proxyListener.wait(timeoutMilliseconds);
                }
                catch (InterruptedException e)
                {
                }
            }
            // No reply in time means the error is reported as -1, even if the local check below
            // finds a place.
            boolean timeoutFinished = !proxyListener.finished;

            // If no remote list accepted the score, or no reply came, the personal list decides.
            if (proxyListener.listName == null)
            {
                doLocalCheckPlaceForScore(score, proxyListener);
            }
            
            listener.resultsReturned(proxyListener.listName, proxyListener.place, timeoutFinished ? -1 : proxyListener.error);
        }
    }
    
    /**
     * Only "personal" is known here. For any other name this returns null and nothing is cached.
     */
    protected ScoreList createScoreList(String listName)
    {
        if (listName.equals(SCORE_LIST_PERSONAL))
        {
            return new PersonalScoreList();
        }
        
        return null;
    }
    
    public void doLocalCheckPlaceForScore(Score score, ScoreResultListener listener)
    {
        ScoreList personalList = getScoreList(SCORE_LIST_PERSONAL); 
        int place = personalList.getPlaceForScore(score);
        
        // A score that does not qualify gives (null, -1, 0).
        listener.resultsReturned(place >= 0 ? SCORE_LIST_PERSONAL : null, place, 0);
    }
    
    protected abstract void doRemoteCheckForScore(Score score, double timeout, ScoreResultListener listener);

    protected abstract void doRemotePutScore(Score score, ScoreResultListener listener);

    protected void fireRefreshFailed()
    {
        synchronized (scoreLists)
        {
            int count = scoreLists.size();
            for (int n = 0; n < count; n++)
            {
                scoreLists.elementAt(n).fireRefreshFailed();
            }
        }
    }
    
    public ScoreList getScoreList(String listName)
    {
        ScoreList scoreList = getScoreListWithoutRefreshing(listName);

        // scoreList must be non-null here, so listName must be one createScoreList accepts.
        if (scoreList.isStale())
        {
            refresh();
        }

        return scoreList;
    }
    
    /**
     * Get a score list; this will create a new one when necessary.
     * Be wary of doing this; it is up to you to test to see if the
     * data in the list is still valid (use isStale()) and also it
     * is up to you to refresh the data (with refresh()).
     * 
     * @param listName the name of the list.
     * @return the list, or null if there's an error.
     */
    public ScoreList getScoreListWithoutRefreshing(String listName)
    {
        synchronized (scoreLists)
        {
            int count = scoreLists.size();
            
            for (int n = 0; n < count; n++)
            {
                ScoreList list = scoreLists.elementAt(n);
                if (list.getListName().equals(listName))
                {
                    return list;
                }
            }
    
            // Nothing found, create a new list.
            ScoreList list = createScoreList(listName);
            if (list != null)
            {
                scoreLists.addElement(list);
            }
            
            return list;
        }
    }
    
    public boolean isLocalHighScore(Score score)
    {
        return getScoreList(SCORE_LIST_PERSONAL).getPlaceForScore(score) >= 0;
    }
    
    /**
     * With only the personal list, which is never stale, or none at all, the tables count as
     * stale.
     */
    public boolean isStale()
    {
        synchronized (scoreLists)
        {
            int count = scoreLists.size();
            
            if (count > 1)
            {
                for (int n = 0; n < count; n++)
                {
                    ScoreList list = scoreLists.elementAt(n);
                    if (list.isStale())
                    {
                        return true;
                    }
                }
                
                return false;
            }
            
            return true;
        }
    }
    
    public void loadState(StateSaver d)
    {
        // getScoreList creates the personal score list if necessary
        PersonalScoreList personalList = (PersonalScoreList)getScoreList(SCORE_LIST_PERSONAL);
        d.getObject("personalScores", personalList);
    }
    
    protected void putScoreCompleted(Score score, String listName, int place, ScoreResultListener listener)
    {
        // With a null listener nothing happens, not even the local insert.
        if (listener != null)
        {
            // The remote answer wins for the listener, but the score is still placed in the local
            // lists.
            if (listName != null)
            {
                doManualPlace(score, null);
                listener.resultsReturned(listName, place, 0);
            }
            else
            {
                doManualPlace(score, listener);
            }
        }
    }

    protected void putScoreFailed(Score score, ScoreResultListener listener, int error)
    {
        // listener must be non-null.
        listener.resultsReturned(null, -1, error);
    }
    
    public void putScoreOffline(Score score, ScoreResultListener listener)
    {
        ScoreList personalList = getScoreList(SCORE_LIST_PERSONAL); 
        // Only the personal list is touched, and the error is always 0.
        int place = personalList.putScore(score);

        if (place >= 0)
        {
            listener.resultsReturned(SCORE_LIST_PERSONAL, place, 0);
        }
        else
        {
            listener.resultsReturned(null, -1, 0);
        }
    }
    
    /**
     * Attempts to put a score online.
     * 
     * @param score the score to put in.
     * @param timeout the timeout for the attempt to put in online.
     * @param listener will be called when the operation finishes; its listName
     *      parameter will name the list the score was added to, or null
     *      if it wasn't added.
     */
    public void putScoreOnline(final Score score, final double timeout, final ScoreResultListener listener)
    {
        if (timeout > 0)
        {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    putScoreOnlineSync(score, timeout, listener);
                }
            });
            thread.start();
        }
        else
        {
            putScoreOnlineSync(score, timeout, listener);
        }
    }    

    /**
     * Like putScoreOnline, but runs synchronously.
     */
    public void putScoreOnlineSync(Score score, double timeout, ScoreResultListener listener)
    {
        if (timeout > 0)
        {
            ProxyListener proxyListener = new ProxyListener();
            // Started before the lock is taken, so the reply may already be in. The finished check
            // below covers that case.
            doRemotePutScore(score, proxyListener);
            synchronized (proxyListener)
            {
                try
                {
                    if (!proxyListener.finished)
                    {
                        proxyListener.wait((long)(timeout * 1000));
                    }
                } 
                catch (InterruptedException e)
                {
                }
                
                if (!proxyListener.finished)
                {
                    // A reply arriving later still lands in proxyListener, but it is never read.
                    proxyListener.finished = true;
                    putScoreFailed(score, listener, -1);
                }
                else
                {
                    listener.resultsReturned(proxyListener.listName, proxyListener.place, proxyListener.error);
                }
            }
        }
        else
        {
            // Without a timeout the remote put is started unobserved, and the caller is told at
            // once that it failed with -1.
            doRemotePutScore(score, null);
            putScoreFailed(score, listener, -1);
        }
    }
    
    public abstract void refresh();
    
    public void saveState(StateSaver d)
    {
        PersonalScoreList personalList = (PersonalScoreList)getScoreList(SCORE_LIST_PERSONAL);
        d.set("personalScores", personalList);
    }
    
    /**
     * Stored locally, importance 0, never stale.
     */
    protected static class PersonalScoreList extends ScoreList implements Savable
    {
        private Vector<Object> scores = new Vector<Object>();
        
        public PersonalScoreList()
        {
            super(SCORE_LIST_PERSONAL, 0);
        }

        public Score getScoreAt(int index)
        {
            return (Score)scores.elementAt(index);
        }

        public int getScoreCount()
        {
            return scores.size();
        }

        public boolean isStale()
        {
            return false;
        }
    
        public void loadState(StateSaver state)
        {
            scores = state.getVector("scores", Score.getScoreCreator());
        }
        
        protected int putScore(Score score)
        {
            int newPlace = getPlaceForScore(score);
            
            // A place equal to the size means append. An identical entry already at the place is
            // not inserted twice, and its place is still returned.
            if (newPlace >= 0 && newPlace < scores.size())
            {
                if (!scores.elementAt(newPlace).equals(score))
                {
                    scores.insertElementAt(score, newPlace);
                }
            }
            else if (newPlace >= 0)
            {
                scores.addElement(score);
            }
            
            // Example: 10 entries, max 10, new score at place 3 gives 11 entries, and the last is
            // dropped.
            if (scores.size() > getMaxScoreCount())
            {
                scores.setSize(getMaxScoreCount());
            }
            
            return newPlace;
        }

        public void saveState(StateSaver state)
        {
            state.set("scores", scores);
        }
    }
    
    /**
     * Keeps the first result that has a non-null list name. Results with a null name are stored
     * but a later call can overwrite them.
     */
    private static class ProxyListener implements ScoreResultListener
    {
        public String listName;
        public int place;
        public int error;
        public boolean finished;
        
        public void resultsReturned(String listName, int place, int error)
        {
            synchronized (this)
            {
                if (this.listName == null)
                {
                    this.listName = listName;
                    this.place = place;
                    this.error = error;
                    finished = true;
                    // Wakes the thread waiting in a Sync method.
                    notify();
                }
            }
        }
    }
}
