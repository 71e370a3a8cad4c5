// Stand-in for AE2: a menu opened from a host's main menu.
package appeng.menu;

public interface ISubMenu {}
