/*
 * Keeps an ordered list of answers of type T with no duplicates. Whether two answers count as
 * equal is decided by the subclass through the two-argument equals. It also inherits the free-text
 * "other" choice.
 */
package com.telmelix.android.kiosk.forms.answer;

import java.util.ArrayList;

public abstract class BaseMultipleAnswer<T> extends BaseOtherTextAnswer
{
    public ArrayList<T> listAnswer = new ArrayList<>();

    public void add (T answer)
    {
        // Null answers are ignored, as is any answer the subclass equals already matches in the
        // list. Insertion order is kept.
        if (answer == null || contains(answer)) return;
        listAnswer.add(answer);
    }

    public void remove (T answer)
    {
        if (answer == null || !contains(answer)) return;
        listAnswer.remove(answer);
    }

    public boolean contains (T answer)
    {
        for (T item : listAnswer)
        {
            if (equals(answer, item)) return true;
        }

        return false;
    }

    public void clear ()
    {
        listAnswer.clear();
    }

    /**
     * Package-private, so only subclasses in this package can define what counts as the same
     * answer.
     */
    abstract boolean equals (T answer1, T answer2);
}
