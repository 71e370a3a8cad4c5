// Stand-in for AE2: the terminal settings.
package appeng.api.config;

/**
 * Only three terminal settings exist here; AE2's Settings declares many more.
 */
public final class Settings {
    public static final Setting<SortOrder> SORT_BY = new Setting<>("sort_by", SortOrder.class);
    public static final Setting<ViewItems> VIEW_MODE = new Setting<>("view_mode", ViewItems.class);
    public static final Setting<SortDir> SORT_DIRECTION = new Setting<>("sort_direction", SortDir.class);

    private Settings() {}
}
