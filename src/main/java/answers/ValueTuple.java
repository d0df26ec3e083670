package answers;

/**
 * This holds four public fields. The constructor stores its arguments as given, nulls included.
 */
public class ValueTuple {
    public String key;
    public Integer index;
    public String text;
    public String extra;

    /**
     * Creates a new ValueTuple object.
     *
     * @param k The String key.
     * @param i The Integer identifier.
     * @param t The String text.
     * @param a The extra String value.
     */
    public ValueTuple(String k, Integer i, String t, String a) {
        key = k;
        index = i;
        text = t;
        extra = a;
    }
}
