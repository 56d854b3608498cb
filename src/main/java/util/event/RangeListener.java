/*
 * Base class whose two callbacks are empty; subclasses override either.
 */
package util.event;

public abstract class RangeListener {

    public void onRangeChanged(int posLeft, int posRight){

    }

    public void onRangeReset(int lower, int upper){

    }

}
