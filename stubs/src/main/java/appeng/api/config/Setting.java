// Stand-in for AE2: a named setting whose values are an enum.
package appeng.api.config;

public record Setting<T extends Enum<T>>(String name, Class<T> enumClass) {}
