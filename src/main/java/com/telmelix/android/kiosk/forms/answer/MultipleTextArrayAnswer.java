/*
 * Stores the texts chosen for each row, keyed by row number starting at 1. The TreeMap keeps the
 * rows in ascending order. A textArrayLen of 1 makes each row a single choice, and any other value
 * lets a row hold several distinct texts. It is never invalid and prints nothing.
 */
package com.telmelix.android.kiosk.forms.answer;

import android.text.TextUtils;

import com.telmelix.android.kiosk.model.ui.print.PrintData;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MultipleTextArrayAnswer extends FormAnswer
{
    public int                        textArrayLen;
    /**
     * A null value marks a row with no choice yet. Rows emptied by remove are dropped from the map
     * instead.
     */
    public TreeMap<Integer, ArrayList<String>> mapTextList = new TreeMap<>();

    /**
     * Rows that already exist keep their lists. With rowCount 3 and row 2 already set, rows 1 and
     * 3 get null and row 2 is left alone. add also works on rows that init never created.
     */
    public void init (int textArrayLen, int rowCount)
    {
        this.textArrayLen = textArrayLen;

        // Add empty entries for rows 1..rowCount that are missing
        for (int i = 0; i < rowCount; i++)
        {
            if (!mapTextList.containsKey(i + 1))
            {
                mapTextList.put(i + 1, null);
            }
        }
    }

    public void add (int index, String text)
    {
        if (text == null) return;

        ArrayList<String> listText = mapTextList.get(index);
        if (listText == null)
        {
            listText = new ArrayList<>(textArrayLen);
            listText.add(text);

            mapTextList.put(index, listText);

            return;
        }

        // Single choice per row: with row 1 holding ["A"], add(1, "B") leaves ["B"].
        if (textArrayLen == 1)
        {
            listText.clear();
            listText.add(text);

            return;
        }

        // Otherwise duplicates are skipped. An empty string is never found by contains, so it is
        // added again on every call.
        if (!contains(listText, text))
        {
            listText.add(text);
        }
    }

    public void remove (int index, String text)
    {
        if (text == null) return;

        ArrayList<String> listText = mapTextList.get(index);
        if (listText != null)
        {
            if (!contains(listText, text)) return;

            listText.remove(text);

            // A row left empty is removed, so it no longer appears in the map at all, unlike the
            // null rows init creates.
            if (listText.isEmpty())
            {
                mapTextList.remove(index);
            }
        }
    }

    /**
     * Returns false for a missing row, a null list or an empty text.
     */
    public boolean contains (int index, String text)
    {
        ArrayList<String> listText = mapTextList.get(index);
        return contains(listText, text);
    }

    public static MultipleTextArrayAnswer getAnswer (FormAnswer answer)
    {
        if (answer instanceof MultipleTextArrayAnswer)
        {
            return (MultipleTextArrayAnswer) answer;
        }

        return null;
    }

    @Override
    public boolean invalidAnswer ()
    {
        return false;
    }

    @Override
    public void addPrintContent (List<PrintData.BasePrintContent> printContents)
    {

    }

    /**
     * Uses String.equals, so the match is case-sensitive.
     */
    private boolean contains (ArrayList<String> list, String text)
    {
        if (list == null || list.isEmpty() || TextUtils.isEmpty(text)) return false;

        for (String str : list)
        {
            if (str.equals(text))
            {
                return true;
            }
        }

        return false;
    }
}
