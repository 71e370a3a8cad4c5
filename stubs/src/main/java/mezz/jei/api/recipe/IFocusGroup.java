// Stand-in for JEI: what the player is looking up (the loader lays out with no focus).
package mezz.jei.api.recipe;

public interface IFocusGroup {
    boolean isEmpty();
}
