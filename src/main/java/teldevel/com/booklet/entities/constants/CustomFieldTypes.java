/*
 * String codes for custom field kinds, plus a lookup that turns a code into a readable name.
 */
package teldevel.com.booklet.entities.constants;

public class CustomFieldTypes {
    public static final String FreeText = "1";
    public static final String Date = "2";
    public static final String Location = "3";

    /**
     * Maps "1", "2" and "3" to "FreeText", "Date" and "Location"; any other code, such as "9",
     * comes back unchanged. A null Id throws NullPointerException, since a String switch cannot
     * take null.
     */
    public static String getStringTypeValue(String Id) {
        String stringTypeValue = Id;
        switch (Id) {
            case FreeText:
                stringTypeValue = "FreeText";
                break;
            case Date:
                stringTypeValue = "Date";
                break;
            case Location:
                stringTypeValue = "Location";
                break;

        }
        return stringTypeValue;
    }
}
