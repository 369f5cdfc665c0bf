package com.ralvavan.dp.reader.model;

import com.google.gson.JsonObject;

/**
 * One score of a game with the name of its player; the natural order puts the best (highest) score
 * first.
 */
public class Highscore implements Comparable<Highscore>
{
    private final String _name;
    private final long _score;

    public Highscore(String name, long score)
    {
        _name = name;
        _score = score;
    }

    public String getName()
    {
        return _name;
    }

    public long getScore()
    {
        return _score;
    }

    /**
     * @return the persisted form, {"name": ..., "score": ...}, as ReaderPersistance reads it back
     */
    public JsonObject toJson()
    {
        JsonObject json = new JsonObject();
        json.addProperty("name", _name);
        json.addProperty("score", _score);
        return json;
    }

    @Override
    public int compareTo(Highscore another)
    {
        // Arguments swapped so higher scores come first: 500 against 200 is negative, so 500 sorts
        // first. Long.compare avoids overflowing a subtraction.
        return Long.compare(another._score, _score);
    }
}
