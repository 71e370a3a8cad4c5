// Stand-in for AE2: keeps registered settings, tells its listener of changes, saves and loads them.
package appeng.util;

import appeng.api.config.Setting;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigManagerBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public final class ConfigManager implements IConfigManager, IConfigManagerBuilder {
    private final Map<Setting<?>, Enum<?>> values = new LinkedHashMap<>();
    private final Runnable listener;

    public ConfigManager(Runnable listener) { this.listener = listener; }

    @Override
    public <T extends Enum<T>> IConfigManagerBuilder registerSetting(Setting<T> setting, T defaultValue) {
        values.put(setting, defaultValue);
        return this;
    }

    @Override public IConfigManager build() { return this; }

    @Override
    public <T extends Enum<T>> T getSetting(Setting<T> setting) {
        if (!values.containsKey(setting)) throw new IllegalStateException("Setting not registered: " + setting.name());
        return setting.enumClass().cast(values.get(setting));
    }

    @Override
    public <T extends Enum<T>> void putSetting(Setting<T> setting, T value) {
        if (!values.containsKey(setting)) throw new IllegalStateException("Setting not registered: " + setting.name());
        values.put(setting, value);
        listener.run();
    }

    @Override
    public void writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
        values.forEach((s, v) -> tag.putString(s.name(), v.name()));
    }

    @Override
    public boolean readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        boolean read = false;
        for (Setting<?> s : values.keySet())
            if (tag.contains(s.name())) { load(s, tag.getString(s.name())); read = true; }
        return read;
    }

    /**
     * A saved value that names no constant of the setting's enum makes Enum.valueOf throw here, so
     * the load fails, unlike AE2, which skips such a value and reads the rest.
     */
    private <T extends Enum<T>> void load(Setting<T> s, String name) { values.put(s, Enum.valueOf(s.enumClass(), name)); }
}
