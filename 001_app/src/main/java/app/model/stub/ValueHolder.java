/*
 * Holds two public int values, a primary and a secondary.
 */
package app.model.stub;

public class ValueHolder {
    public int primaryValue;
    public int secondaryValue;

    public int setScale(float f) {
        throw null;
    }

    public final void reset() {
        throw null;
    }
}
