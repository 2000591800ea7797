/*
 * Maps form field kinds to the string keys they are known by, and maps a key back to its constant.
 */
package com.telmelix.android.kiosk.forms;

public enum FormInputType {

    SHORT_TEXT("short.text"),
    LONG_TEXT("long.text"),
    NUMBER("number"),
    EMAIL("email"),
    PHONE("phone"),
    VERIFICATION("verification"),
    PAYMENT("payment"),
    CAMERA("camera"),
    WEB_URL("website"),
    DATE("date"),
    TIME("time"),
    MULTIPLE_CHOICE("multiple.choice"),
    CHECKBOX("checkbox"),
    DROPDOWN("dropdown"),
    LINEAR_SCALE("linear.scale"),
    MULTIPLE_CHOICE_GRID("multiple.choice.grid"),
    CHECKBOX_GRID("checkbox.grid"),
    NONE("none");

    private final String name;

    FormInputType(String name){
        this.name = name;
    }

    /**
     * Searches all constants one by one with exact, case-sensitive matching; a null, unknown or
     * differently cased key yields NONE.
     */
    public static FormInputType getByName(String name){
        for (FormInputType it: FormInputType.values()){
            if(it.name.equals(name)){
                return it;
            }
        }

        return NONE;
    }

    public String getName() {
        return name;
    }
}
