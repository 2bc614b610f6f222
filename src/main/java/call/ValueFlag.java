/*
 * Pairs a string value with a boolean flag; both are set in the constructor and have no setters.
 */
package call;

public class ValueFlag {

   private String value;
    private boolean flag;

    public ValueFlag(String value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public String getValue() {
        return value;
    }

    public boolean getFlag() {
        return flag;
    }
}
