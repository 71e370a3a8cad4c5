// Stand-in for JEI: a laid-out slot as seen by callbacks.
package mezz.jei.api.gui.ingredient;

import java.util.List;
import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotView {
    RecipeIngredientRole getRole();

    List<Object> getAllIngredients();
}
