/*
 * Holds chosen package items plus an optional typed amount. It totals their price and quantity and
 * prints only the total price.
 */
package com.telmelix.android.kiosk.forms.answer;

import android.text.TextUtils;

import com.telmelix.android.kiosk.forms.model.FormPackageItem;
import com.telmelix.android.kiosk.model.ui.print.PrintData;

import java.util.List;

public class PaymentAnswer extends BaseMultipleAnswer<FormPackageItem>
{
    @Override
    boolean equals (FormPackageItem answer1, FormPackageItem answer2)
    {
        // Items with the same title count as one, so adding a second item with that title is
        // ignored even if its price or quantity differs.
        return answer1.title.equals(answer2.title);
    }

    public double getTotalPrice ()
    {
        // Items with quantity 2 at price 5.0 and quantity 1 at 3.5, plus "other" text "10"
        // selected, give 10.0 + 3.5 + 10.0 = 23.5. "Other" text that is not a number is logged and
        // adds nothing.
        double total = 0f;
        if (listAnswer != null && !listAnswer.isEmpty())
        {
            for (FormPackageItem packageData : listAnswer)
            {
                total += packageData.quantity * packageData.price;
            }
        }

        if (isOtherSelected)
        {
            try
            {
                total += Double.parseDouble(other);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }

        return total;
    }

    public int getTotalQuantity ()
    {
        int total = 0;
        if (listAnswer != null && !listAnswer.isEmpty())
        {
            for (FormPackageItem item : listAnswer)
            {
                total += item.quantity;
            }
        }

        // A non-empty "other" amount counts as one unit, whatever the amount is.
        if (isOtherSelected && !TextUtils.isEmpty(other))
        {
            total++;
        }

        return total;
    }

    @Override
    public boolean invalidAnswer ()
    {
        return false;
    }

    @Override
    public void addPrintContent (List<PrintData.BasePrintContent> printContents)
    {
        // Printed through String.valueOf(double), so 23.5 prints as "23.5" and 10 prints as
        // "10.0".
        PrintData.addPrintTextContent(printContents, String.valueOf(getTotalPrice()));
    }
}
