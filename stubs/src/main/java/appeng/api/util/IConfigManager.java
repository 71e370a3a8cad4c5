// Stand-in for AE2: settings a host keeps and saves.
package appeng.api.util;

import appeng.api.config.Setting;
import appeng.util.ConfigManager;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * AE2's IConfigManager also declares getSettings, which lists the registered settings; this stub
 * leaves it out.
 */
public interface IConfigManager {
    <T extends Enum<T>> T getSetting(Setting<T> setting);

    <T extends Enum<T>> void putSetting(Setting<T> setting, T value);

    void writeToNBT(CompoundTag tag, HolderLookup.Provider registries);

    boolean readFromNBT(CompoundTag tag, HolderLookup.Provider registries);

    static IConfigManagerBuilder builder(Runnable changeListener) { return new ConfigManager(changeListener); }
}
