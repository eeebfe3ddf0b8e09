/*
 * An abstract ranked list of scores, best first: subclasses supply storage and staleness through
 * the abstract accessors and putScore, while this base class works out where a new score would
 * rank and tells registered listeners whether a refresh succeeded or failed. The size cap is one
 * static value shared by every list.
 */
package com.welronix.highscores;

import com.welronix.util.IterableVector;

public abstract class ScoreList
{
    /**
     * Static, so setMaxScoreCount changes the cap for every list at once.
     */
    private static int maximumScoresPerList = 10;
    
    protected String listName;
    protected int importance;
    
    private IterableVector<ScoreListListener> listeners = new IterableVector<ScoreListListener>();
    
    protected ScoreList(String listName, int importance)
    {
        this.listName = listName;
        this.importance = importance;
    }
    
    public static void setMaxScoreCount(int n)
    {
        maximumScoresPerList = n;
    }
    
    public void addListener(ScoreListListener listener)
    {
        synchronized (listeners)
        {
            listeners.addElement(listener);
        }
    }
    
    protected void fireDataRefreshed()
    {
        // Both fire methods hold the listeners lock for the whole loop, so adding or removing a
        // listener waits until notification ends.
        synchronized (listeners)
        {
            listeners.beginIteration();
            int count = listeners.size();
            for (int n = 0; n < count; n++)
            {
                listeners.elementAt(n).dataRefreshed(this);
            }
            listeners.finishIteration();
        }
    }
    
    protected void fireRefreshFailed()
    {
        synchronized (listeners)
        {
            listeners.beginIteration();
            int count = listeners.size();
            for (int n = 0; n < count; n++)
            {
                listeners.elementAt(n).refreshFailed(this);
            }
            listeners.finishIteration();
        }
    }

    public int getImportance()
    {
        return importance;
    }
    
    public abstract Score getScoreAt(int index);

    public abstract int getScoreCount();
    
    public String getListName()
    {
        return listName;
    }
    
    public int getMaxScoreCount()
    {
        return maximumScoresPerList;
    }
    
    /**
     * Scans upward from the last entry, so the stored scores must already be in descending order.
     * Example: [100, 80, 50] with a new 80 stops at index 1 and returns 2, which ranks a tie below
     * the existing entry. An empty list returns 0.
     */
    public int getPlaceForScore(Score newScore)
    {
        long score = newScore.getScore();
        int oldCount = getScoreCount();
        int newPlace = oldCount - 1; // N.B. returns -1 if beyond the last place
        Score oldScore;
        // An entry equal to the new score is also passed over, so a score already in the list gets
        // its own index back.
        while (newPlace >= 0 && (score > (oldScore = getScoreAt(newPlace)).getScore() || oldScore.equals(newScore)))
        {
            newPlace--;
        }
        
        newPlace++;
        
        // A place at or beyond the cap, such as 10 when the cap is 10, returns -1.
        if (newPlace >= getMaxScoreCount())
        {
            newPlace = -1;
        }
        
        return newPlace;
    }
    
    public abstract boolean isStale();
    
    protected abstract int putScore(Score score);
    
    public void removeListener(Object listener)
    {
        synchronized (listeners)
        {
            listeners.removeElement(listener);
        }
    }
}
