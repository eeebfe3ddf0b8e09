package com.welronix.highscores;

import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;

import java.util.Date;

/**
 * A named score with a timestamp. Equality and hashing use the name, the score and the date
 * together.
 */
public class Score implements Savable
{
    private String name;
    private long score;
    private Date date;

    /**
     * Used only by the creator below. The fields stay null until loadState fills them.
     */
    private Score()
    {
    }
    
    /**
     * Create a score with a date of now.
     * @param name the name.
     * @param score the score.
     */
    public Score(String name, long score)
    {
        this.name = name;
        this.score = score;
        date = new Date();
        // Keep only whole seconds, dropping any millisecond part
        date.setTime((date.getTime() / 1000) * 1000);
    }
    
    /**
     * Create a score.
     * @param name the name.
     * @param score the score.
     * @param time the time in POSIX time
     */
    public Score(String name, long score, long time)
    {
        this.name = name;
        this.score = score;
        // time is in whole seconds, for example 1700 becomes 1700000 ms. Like the other
        // constructor, this gives dates with no millisecond part.
        this.date = new Date(time * 1000); // java uses milliseconds
    }
    
    /**
     * Rebuilds Score objects when a saved vector of scores is loaded, as
     * PersonalScoreList.loadState does.
     */
    public static StateSaver.ObjectCreator getScoreCreator()
    {
        return new StateSaver.ObjectCreator() {
            public Savable createObject(StateSaver saver) {
                return new Score();
            }
        };
    }

    public boolean equals(Object other)
    {
        boolean result = false;
        if (other != null && other instanceof Score)
        {
            Score o = (Score)other;
            // Requires non-null name and date on this object. A Score from the creator that has
            // not yet been loaded throws here.
            result = score == o.score && date.equals(o.date) && name.equals(o.name);
        }
        return result;
    }

    public Date getDate()
    {
        return date;
    }
    
    /**
     * @return The name.
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * @return The score.
     */
    public long getScore()
    {
        return score;
    }
    
    public int hashCode()
    {
        // Folds both halves of the 64-bit score into an int. It uses the same fields as equals, so
        // equal scores hash equally.
        return (int)score ^ (int)(score >>> 32) ^ name.hashCode() ^ date.hashCode();
    }

    public void loadState(StateSaver state)
    {
        name = state.getString("name");
        score = state.getLong("score");
        date = state.getDate("date");
    }

    public void saveState(StateSaver state)
    {
        state.set("name", name);
        state.set("score", score);
        state.set("date", date);
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
}
