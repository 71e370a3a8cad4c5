// Stand-in for AE2: terminal sort order.
package appeng.api.config;

public enum SortOrder { NAME, AMOUNT, MOD }
