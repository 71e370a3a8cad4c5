// Stand-in for AE2: whether a storage operation happens or is only simulated.
package appeng.api.config;

public enum Actionable { MODULATE, SIMULATE }
