package base;

/**
 * A fragment that the activity hands back presses and earned rewards to while it is on top.
 */
public interface BackPressAware {
    /** Returns true when the press was consumed. */
    boolean onBackPressed();

    /** Returns true when the reward was taken. */
    boolean onRewardEarned();
}
