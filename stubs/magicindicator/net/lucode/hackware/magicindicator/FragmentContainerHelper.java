// Replaces MagicIndicator's net.lucode.hackware.magicindicator.FragmentContainerHelper: moves an indicator to a page
// chosen without a pager (e.g. when fragments or lists are swapped).
package net.lucode.hackware.magicindicator;

/**
 * Jumps to the page at once, where the library animates the switch.
 */
public class FragmentContainerHelper {
    private final MagicIndicator indicator;

    public FragmentContainerHelper(MagicIndicator indicator) {
        this.indicator = indicator;
    }

    public void handlePageSelected(int selectedIndex) {
        indicator.onPageSelected(selectedIndex);
        indicator.onPageScrolled(selectedIndex, 0f, 0);
    }
}
