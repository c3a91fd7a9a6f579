/*
 * Holds one number's colour and its total and filled area counts for the number panel. Ordering
 * compares the number alone, so sorting a list puts the numbers in ascending order.
 */
package numbers;

/**
 * One number of a page in the number panel: its colour, how many areas it has and how many are
 * filled. Sorted by number.
 */
public class NumberProgress implements Comparable<NumberProgress> {
    public int number;
    public int color;
    public int totalCount;
    public int filledCount;

    public NumberProgress(int number, int color, int totalCount) {
        this.number = number;
        this.color = color;
        this.totalCount = totalCount;
    }

    /**
     * Only the filled count changes after construction.
     */
    public void setFilledCount(int filledCount) {
        this.filledCount = filledCount;
    }

    @Override
    public int compareTo(NumberProgress o) {
        return Integer.compare(number, o.number);
    }
}
