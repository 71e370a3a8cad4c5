// Stand-in for AE2: registers the settings of a config manager.
package appeng.api.util;

import appeng.api.config.Setting;

public interface IConfigManagerBuilder {
    <T extends Enum<T>> IConfigManagerBuilder registerSetting(Setting<T> setting, T defaultValue);

    IConfigManager build();
}
