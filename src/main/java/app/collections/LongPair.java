/*
 * Immutable pair of two longs compared by value, so it can serve as a hash key; equals and
 * hashCode both use exactly the two fields.
 */
package app.collections;

public class LongPair {

    public final long first;
    public final long second;

    public LongPair(long first, long second){
        this.first = first;
        this.second = second;
    }

    public long getSecond() {
        return second;
    }

    public long getFirst() {
        return first;
    }


    @Override
    public boolean equals(Object o) {

        if (o == null ) {
            return false;
        }

        if (this == o) {
            return true;
        }
        if(!(o instanceof LongPair)){
            return false;
        }
        LongPair pairo = (LongPair) o;
        return this.first == pairo.first && this.second == pairo.second;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR of its two halves, then combines them as 31*a+b; for
        // (1, 2) this gives 31*1+2 = 33.
        int result = (int) (first ^ (first >>> 32));
        result = 31 * result + (int) (second ^ (second >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return this.first+"/"+this.second;
    }
}
