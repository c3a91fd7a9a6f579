package numbers;

// SKELETON: to be written by the coloring engine work.
public class NumberProgress implements Comparable<NumberProgress> {
    public NumberProgress(int number, int color, int totalCount) {
    }

    public void setFilledCount(int filledCount) {
    }

    @Override
    public int compareTo(NumberProgress o) {
        return 0;
    }
}
