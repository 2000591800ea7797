/*
 * Holds what a camera question captured: files and one optional bitmap. Only the bitmap is
 * printed. Static helpers build the local file name and the response key for a form field.
 */
package com.telmelix.android.kiosk.forms.answer;

import android.graphics.Bitmap;

import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.ui.ConfigAlignment;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraAnswer extends FormAnswer
{
    /**
     * Starts with room for one file and grows as files are added. Null files are skipped.
     */
    public ArrayList<File> files  = new ArrayList<File>(1);
    public Bitmap bitmap;

    public void addFile (File file)
    {
        if (file != null) files.add(file);
    }

    /**
     * Casts only when the answer is a CameraAnswer and returns null for any other type.
     */
    public static CameraAnswer getAnswer (FormAnswer answer)
    {
        if (answer instanceof CameraAnswer)
        {
            return (CameraAnswer) answer;
        }

        return null;
    }

    /**
     * Joins the current time text, the form and field ids, a random UUID and the remaining count,
     * so two captures in the same second still get different names. For form 4, field 9 and count
     * 2 the result is "file_<time>_f_id_4_fqv_id_9_rid_<uuid>_2".
     */
    public static String localFileName (int formId, int formFieldId, int remainingCount)
    {
        return  "file_" +
                TimeUtils.getCurrentTimeAsText(TimeUtils.Pattern.PATTERN_9) +
                "_f_id_" + formId +
                "_fqv_id_" + formFieldId +
                "_rid_" + StringUtils.randomUUID() + "_" + remainingCount;
    }

    /**
     * For form 4 and field 9 this gives "file_4_9". Every capture for that field gets the same
     * key.
     */
    public static String fileNameAsResponseKey (int formId, int formFieldId)
    {
        return "file_" + formId + "_" + formFieldId;
    }


    @Override
    public void addPrintContent (List<PrintData.BasePrintContent> printContents)
    {
        // Nothing is printed until a bitmap has been set. The bitmap is printed left-aligned.
        if (bitmap == null) return;

        PrintData.PrintBitmapContent printContent = new PrintData.PrintBitmapContent(bitmap, 100);
        printContent.align = ConfigAlignment.LEFT;
        printContents.add(printContent);
    }

    @Override
    public boolean invalidAnswer ()
    {
        return false;
    }

    /**
     * Replaces any earlier bitmap. Only the last one set is printed.
     */
    public void addBitmap (Bitmap bmp)
    {
        this.bitmap = bmp;
    }
}
